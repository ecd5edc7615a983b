/*
 * A plain holder for the logged-in user's id, name and phone number. The fields are reached only
 * through getters and setters, which do no validation.
 */
package com.brirevan.bigdata.collector.encapsulation.entity.attr;

/**
 * 登录用户信息，登录后随每条行为记录上报
 */
public class UserAttr {
    private String userId;
    private String userName;
    private String phoneNum;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
