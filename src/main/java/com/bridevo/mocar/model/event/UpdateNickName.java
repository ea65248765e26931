package com.bridevo.mocar.model.event;

/**
 * 昵称修改成功后触发
 */
public class UpdateNickName {
    private final String nickName;

    public UpdateNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
