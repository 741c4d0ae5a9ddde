// Part of the backend replacement: a stand-in for the app's lp-app server, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Account, profile, push id and messages, version, addresses, keys (carLink) and uploads. */
final class AccountApi {

    private AccountApi() {
    }

    static void register(Map<String, StubServer.Handler> routes, final Store s) {
        // ------------------------------------------------------------ account
        routes.put("appUser/sendCode", r -> {
            String phone = r.need("phone", "手机号");
            Store.checkPhone(phone);
            String flag = r.str("checkFlag");
            boolean registered = s.userByPhone(phone) != null;
            if ("0".equals(flag) && !registered) {
                throw ApiError.of("该手机号未注册");
            } else if ("1".equals(flag) && registered) {
                throw ApiError.of("该手机号已注册");
            } else if (!"0".equals(flag) && !"1".equals(flag)) {
                throw ApiError.of("参数错误");
            }
            s.newCode(phone);
            return new JSONObject();
        });
        routes.put("appUser/addUser", r -> {
            String phone = r.need("phone", "手机号");
            Store.checkPhone(phone);
            String password = r.need("password", "密码");
            if (password.length() < 4) {
                throw ApiError.of("密码长度不正确");
            }
            if (s.userByPhone(phone) != null) {
                throw ApiError.of("该手机号已注册");
            }
            String sharePhone = r.str("sharePhone");
            if (!sharePhone.isEmpty() && s.userByPhone(sharePhone) == null) {
                throw ApiError.of("推荐人不存在");
            }
            s.useCode(phone, r.need("msgCode", "验证码"));
            JSONObject u = new JSONObject(true);
            u.put("id", s.nextId());
            u.put("phone", phone);
            u.put("password", password);
            u.put("nickname", phone);
            u.put("avatar", "/img/avatar_default.png");
            u.put("identity", "1");
            u.put("city", "");
            u.put("province", "");
            u.put("shareName", sharePhone);
            u.put("accountId", "");
            u.put("accountType", "");
            u.put("pointsGW", s.defaultPointsGW);
            u.put("pointsTX", s.defaultPointsTX);
            u.put("points", 0);
            u.put("piecewage", "0.00");
            u.put("clientId", "");
            u.put("token", "");
            s.users.put(u.getString("id"), u);
            JSONObject out = new JSONObject(true);
            out.put("id", u.getString("id"));
            return out;
        });
        routes.put("appUser/userLoad", r -> {
            JSONObject u = s.userByPhone(r.need("phone", "手机号"));
            if (u == null || !u.getString("password").equals(r.str("password"))) {
                throw ApiError.of("手机号或密码错误");
            }
            return s.login(u);
        });
        routes.put("appUser/quickLoad", r -> {
            String phone = r.need("phone", "手机号");
            JSONObject u = s.userByPhone(phone);
            if (u == null) {
                throw ApiError.of("该手机号未注册");
            }
            s.useCode(phone, r.need("msgCode", "验证码"));
            return s.login(u);
        });
        routes.put("appUser/getInfo", r -> {
            JSONObject u = s.users.get(r.str("id"));
            if (u == null || r.str("token").isEmpty() || !r.str("token").equals(u.getString("token"))) {
                throw new ApiError("701", "登录已失效，请重新登录");
            }
            JSONObject out = new JSONObject(true);
            out.put("id", u.getString("id"));
            out.put("userId", u.getString("id"));
            out.put("username", u.getString("phone"));
            out.put("nickname", Store.str(u, "nickname"));
            out.put("avatar", s.abs(Store.str(u, "avatar")));
            out.put("identity", Store.str(u, "identity"));
            out.put("city", Store.str(u, "city"));
            out.put("province", Store.str(u, "province"));
            out.put("shareName", Store.str(u, "shareName"));
            out.put("accountId", Store.str(u, "accountId"));
            out.put("accountType", Store.str(u, "accountType"));
            out.put("pointsGW", Store.str(u, "pointsGW"));
            out.put("pointsTX", Store.str(u, "pointsTX"));
            return out;
        });
        routes.put("appUser/checkCode", r -> {
            String phone = r.need("phone", "手机号");
            if (s.userByPhone(phone) == null) {
                throw ApiError.of("该手机号未注册");
            }
            s.useCode(phone, r.need("msgCode", "验证码"));
            s.resetVerified.put(phone, System.currentTimeMillis() + Store.RESET_TTL);
            return new JSONObject();
        });
        routes.put("appUser/resetPassword", r -> {
            String phone = r.need("phone", "手机号");
            JSONObject u = s.userByPhone(phone);
            Long until = s.resetVerified.get(phone);
            if (u == null || until == null || until < System.currentTimeMillis()) {
                throw ApiError.of("请先验证手机号");
            }
            String password = r.need("newPassword", "新密码");
            if (password.length() < 4) {
                throw ApiError.of("密码长度不正确");
            }
            u.put("password", password);
            s.resetVerified.remove(phone);
            return new JSONObject();
        });

        // ------------------------------------------------------------ profile
        routes.put("personalInfo/editUserName", r -> {
            r.meById().put("nickname", r.need("nickName", "昵称"));
            return new JSONObject();
        });
        routes.put("personalInfo/editAvatar", r -> {
            r.meById().put("avatar", r.need("avatar", "头像"));
            return new JSONObject();
        });
        routes.put("personalInfo/editShare", r -> {
            JSONObject u = r.meById();
            String sharePhone = r.need("sharePhone", "推荐人手机号");
            if (!Store.str(u, "shareName").isEmpty()) {
                throw ApiError.of("已设置推荐人");
            }
            if (sharePhone.equals(u.getString("phone")) || s.userByPhone(sharePhone) == null) {
                throw ApiError.of("推荐人不存在");
            }
            u.put("shareName", sharePhone);
            return new JSONObject();
        });
        routes.put("personalInfo/editPhone", r -> {
            JSONObject u = r.meById();
            String phone = r.need("userName", "新手机号");
            Store.checkPhone(phone);
            if (s.userByPhone(phone) != null) {
                throw ApiError.of("该手机号已注册");
            }
            s.useCode(phone, r.need("code", "验证码"));
            u.put("phone", phone);
            return new JSONObject();
        });
        routes.put("personalInfo/editPwdO", r -> {
            JSONObject u = r.meById();
            if (!u.getString("password").equals(r.str("oPassWord"))) {
                throw ApiError.of("原密码错误");
            }
            u.put("password", r.need("passWord", "新密码"));
            return new JSONObject();
        });
        routes.put("personalInfo/editPwdM", r -> {
            JSONObject u = r.meById();
            String phone = r.need("userName", "手机号");
            if (!phone.equals(u.getString("phone"))) {
                throw ApiError.of("手机号不匹配");
            }
            s.useCode(phone, r.need("code", "验证码"));
            u.put("password", r.need("passWord", "新密码"));
            return new JSONObject();
        });
        routes.put("personalInfo/editAccount", r -> {
            JSONObject u = r.meById();
            String type = r.str("accountType");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw ApiError.of("账户类型错误");
            }
            u.put("accountType", type);
            u.put("accountId", r.need("accountId", "账户"));
            return new JSONObject();
        });

        // ------------------------------------------------------------ push id, messages, version
        routes.put("appUser/editClientId", r -> {
            JSONObject u = r.meById();
            String clientId = r.need("clientId", "clientId");
            if (!r.str("token").equals(u.getString("token"))) {
                // The device pushed off by a newer login unbinds: the account's binding is already the new one.
                return new JSONObject();
            }
            String old = Store.str(u, "clientId");
            if (!"0".equals(clientId) && !old.isEmpty() && !"0".equals(old) && !old.equals(clientId)) {
                s.pushTo(old, "forceExit", "下线通知", "您的账号已在其他设备登录");
            }
            u.put("clientId", "0".equals(clientId) ? "" : clientId);
            return new JSONObject();
        });
        routes.put("message/getMessageList", r -> s.messages.getOrDefault(r.me().getString("id"), new ArrayList<>()));
        routes.put("comm/appVersion/checkUpdate", r -> {
            JSONObject out = new JSONObject(true);
            boolean newer = !s.latestVersion.isEmpty() && compareVersions(s.latestVersion, r.str("ver")) > 0;
            out.put("findNew", newer ? "yes" : "no");
            out.put("version", newer ? s.latestVersion : r.str("ver"));
            return out;
        });

        // ------------------------------------------------------------ addresses
        routes.put("shippingAddress/getAddressList", r -> {
            String me = r.me().getString("id");
            JSONArray out = new JSONArray();
            for (JSONObject a : s.addresses.values()) {
                if (me.equals(a.getString("userId"))) {
                    out.add(address(a));
                }
            }
            return out;
        });
        routes.put("shippingAddress/getDefaultAddress", r -> {
            String me = r.me().getString("id");
            for (JSONObject a : s.addresses.values()) {
                if (me.equals(a.getString("userId")) && "1".equals(a.getString("isDefault"))) {
                    return address(a);
                }
            }
            throw new ApiError("2", "没有收货地址");
        });
        routes.put("shippingAddress/addAddress", r -> {
            String me = r.me().getString("id");
            boolean first = true;
            for (JSONObject a : s.addresses.values()) {
                first &= !me.equals(a.getString("userId"));
            }
            JSONObject a = new JSONObject(true);
            a.put("id", s.nextId());
            a.put("userId", me);
            fillAddress(a, r);
            a.put("isDefault", first ? "1" : "0");
            s.addresses.put(a.getString("id"), a);
            return address(a);
        });
        routes.put("shippingAddress/editAddress", r -> {
            JSONObject a = ownAddress(s, r);
            fillAddress(a, r);
            return address(a);
        });
        routes.put("shippingAddress/deleteAddress", r -> {
            JSONObject a = ownAddress(s, r);
            s.addresses.remove(a.getString("id"));
            if ("1".equals(a.getString("isDefault"))) {
                for (JSONObject other : s.addresses.values()) {
                    if (other.getString("userId").equals(a.getString("userId"))) {
                        other.put("isDefault", "1");
                        break;
                    }
                }
            }
            return new JSONObject();
        });
        routes.put("shippingAddress/setDefaultAddress", r -> {
            JSONObject a = ownAddress(s, r);
            for (JSONObject other : s.addresses.values()) {
                if (other.getString("userId").equals(a.getString("userId"))) {
                    other.put("isDefault", other == a ? "1" : "0");
                }
            }
            return address(a);
        });

        // ------------------------------------------------------------ keys
        routes.put("carLink/findCarLinkList", r -> {
            String me = r.me().getString("id");
            JSONArray out = new JSONArray();
            for (JSONObject k : s.keys.values()) {
                if (me.equals(k.getString("userId"))) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", k.getString("id"));
                    o.put("name", Store.str(k, "name"));
                    o.put("type", Store.str(k, "type"));
                    out.add(o);
                }
            }
            return out;
        });
        routes.put("carLink/findCarLinkById", r -> {
            JSONObject k = ownKey(s, r);
            JSONObject o = new JSONObject(true);
            o.put("id", k.getString("id"));
            o.put("name", Store.str(k, "name"));
            o.put("type", Store.str(k, "type"));
            JSONArray picList = new JSONArray();
            for (String id : Store.str(k, "picIds").split(";")) {
                if (s.pics.containsKey(id)) {
                    picList.add(s.pics.get(id));
                }
            }
            o.put("picList", picList);
            return o;
        });
        routes.put("carLink/addCarLink", r -> {
            JSONObject k = new JSONObject(true);
            k.put("id", s.nextId());
            k.put("userId", r.me().getString("id"));
            fillKey(k, r);
            s.keys.put(k.getString("id"), k);
            JSONObject out = new JSONObject(true);
            out.put("id", k.getString("id"));
            return out;
        });
        routes.put("carLink/editCarLink", r -> {
            fillKey(ownKey(s, r), r);
            return new JSONObject();
        });
        routes.put("carLink/deleteCarLinkById", r -> {
            s.keys.remove(ownKey(s, r).getString("id"));
            return new JSONObject();
        });

        // ------------------------------------------------------------ uploads
        routes.put("upload/uploadImg", r -> {
            JSONObject out = new JSONObject(true);
            out.put("url", s.abs(storeFile(s, r)));
            return out;
        });
        routes.put("upload/uploadPic", r -> {
            String path = storeFile(s, r);
            JSONObject p = new JSONObject(true);
            p.put("id", s.nextId());
            p.put("type", r.str("type"));
            p.put("picName", path.substring("/upload/".length()));
            p.put("picDic", path);
            p.put("userId", r.user.getString("id"));
            s.pics.put(p.getString("id"), p);
            String oldPicId = r.str("oldPicId");
            if (!oldPicId.isEmpty()) {
                removePic(s, r, oldPicId);
            }
            JSONObject out = Store.copy(p);
            out.remove("userId");
            return out;
        });
        routes.put("upload/deletePic", r -> {
            removePic(s, r, r.need("id", "id"));
            return new JSONObject();
        });
    }

    /** Compares dotted versions numerically ("2.1.10" > "2.1.6"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject address(JSONObject a) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "consignee", "consigneePhone", "consigneeAddress", "isDefault"}) {
            o.put(k, Store.str(a, k));
        }
        return o;
    }

    private static void fillAddress(JSONObject a, Req r) {
        a.put("consignee", r.need("consignee", "收货人"));
        a.put("consigneePhone", r.need("consigneePhone", "联系电话"));
        a.put("consigneeAddress", r.need("consigneeAddress", "收货地址"));
    }

    private static JSONObject ownAddress(Store s, Req r) {
        JSONObject a = s.addresses.get(r.str("id"));
        if (a == null || !a.getString("userId").equals(r.me().getString("id"))) {
            throw ApiError.of("地址不存在");
        }
        return a;
    }

    private static JSONObject ownKey(Store s, Req r) {
        JSONObject k = s.keys.get(r.str("id"));
        if (k == null || !k.getString("userId").equals(r.me().getString("id"))) {
            throw ApiError.of("钥匙不存在");
        }
        return k;
    }

    private static void fillKey(JSONObject k, Req r) {
        String type = r.str("type");
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
            throw ApiError.of("钥匙类型错误");
        }
        k.put("name", r.need("name", "名称"));
        k.put("type", type);
        k.put("picIds", r.str("picIds"));
    }

    /** Keeps the uploaded file and returns its path ("/upload/<name>"). */
    private static String storeFile(Store s, Req r) {
        if (r.fileBytes == null) {
            throw ApiError.of("没有上传文件");
        }
        String name = s.nextId() + "_" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        s.files.put(name, r.fileBytes);
        return "/upload/" + name;
    }

    private static void removePic(Store s, Req r, String id) {
        JSONObject p = s.pics.get(id);
        if (p == null || !p.getString("userId").equals(r.user.getString("id"))) {
            throw ApiError.of("图片不存在");
        }
        s.pics.remove(id);
        s.files.remove(p.getString("picName"));
        List<JSONObject> owned = new ArrayList<>(s.keys.values());
        for (JSONObject k : owned) {
            String ids = ";" + Store.str(k, "picIds") + ";";
            if (ids.contains(";" + id + ";")) {
                k.put("picIds", ids.replace(";" + id + ";", ";").replaceAll("^;|;$", ""));
            }
        }
    }
}
