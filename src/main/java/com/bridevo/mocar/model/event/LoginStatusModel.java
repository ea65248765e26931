package com.bridevo.mocar.model.event;

/**
 * 登录状态改变事件: type 1 logged in, 2 logged out (msg says why), 3 register progress changed.
 */
public class LoginStatusModel {
    private final int type;
    private final String msg;

    public LoginStatusModel(int type) {
        this(type, null);
    }

    public LoginStatusModel(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
