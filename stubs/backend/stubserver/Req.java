// Part of the backend replacement: a stand-in for the app's lp-app server, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

/** One API call: its form (or multipart text) fields, its uploaded file and the caller. */
final class Req {

    final String path;
    final Map<String, String> params;
    String fileName;
    byte[] fileBytes;
    /** The user the token belongs to (null on token-free paths). */
    JSONObject user;

    Req(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
    }

    /** The field's trimmed value, "" when absent. */
    String str(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    String need(String key, String label) {
        String v = str(key);
        if (v.isEmpty()) {
            throw ApiError.of(label + "不能为空");
        }
        return v;
    }

    int integer(String key, int def) {
        String v = str(key);
        if (v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw ApiError.of("参数格式错误: " + key);
        }
    }

    BigDecimal decimal(String key) {
        try {
            return new BigDecimal(str(key));
        } catch (NumberFormatException e) {
            throw ApiError.of("金额格式错误");
        }
    }

    /** The caller; a non-empty "userId" field must name the caller. */
    JSONObject me() {
        String userId = str("userId");
        if (!userId.isEmpty() && !userId.equals(user.getString("id"))) {
            throw ApiError.of("用户不匹配");
        }
        return user;
    }

    /** The caller, for the personalInfo calls that send the user id as "id". */
    JSONObject meById() {
        if (!str("id").equals(user.getString("id"))) {
            throw ApiError.of("用户不匹配");
        }
        return user;
    }

    int start() {
        return Math.max(0, integer("startPosition", 0));
    }

    int max() {
        int max = integer("maxNumber", Integer.MAX_VALUE);
        return max <= 0 ? Integer.MAX_VALUE : max;
    }
}
