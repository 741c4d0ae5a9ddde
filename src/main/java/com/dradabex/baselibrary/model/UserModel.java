/*
 * Holds one user's profile and login state behind plain getters and setters, with no logic of its
 * own. Every field is a String, codes and amounts included, so callers compare values such as
 * identity or accountType with equals on strings like "2" rather than as numbers. Any field left
 * unset reads back as null.
 */
package com.dradabex.baselibrary.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * The logged-in user: appUser/getInfo's answer plus the credentials the app keeps with it
 * (userId, token, password are set by the app after login).
 */
public class UserModel extends BaseLibraryModel {
    private String userId;
    private String token;
    private String username;//手机号
    private String password;
    private String nickname;
    private String avatar;//头像地址
    private String identity;//2 修理店, 3 佣金用户, 其他 车主
    private String city;//地区编码
    private String province;//地区编码
    /**
     * A shareName that was never set is null rather than "", so a check for "no referrer" needs to
     * handle both.
     */
    private String shareName;//推荐人, "" 为没有
    private String accountId;//提现账号
    private String accountType;//1 支付宝, 2 微信
    /**
     * Held as text, so it must be parsed before any arithmetic, and it is null until set.
     */
    private String pointsGW;//购物时每个雷币抵多少元
    /**
     * Kept as a String like pointsGW and null until set.
     */
    private String pointsTX;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getPointsGW() {
        return pointsGW;
    }

    public void setPointsGW(String pointsGW) {
        this.pointsGW = pointsGW;
    }

    public String getPointsTX() {
        return pointsTX;
    }

    public void setPointsTX(String pointsTX) {
        this.pointsTX = pointsTX;
    }
}
