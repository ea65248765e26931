package com.bridevo.mocar.model.event;

/**
 * 更新个人中心头像时触发
 */

public class UserAvatarUpdateEvent {
}
