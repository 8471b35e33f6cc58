/*
 * Login result handed to the game: game user id, name, memkey and login type.
 */
package com.game.sdk.domain;

/**
 * 
 * CLASS:登录成功后回调给游戏的数据
 */
public class LogincallBack {
    public String userId;
    public String username;
    public String memkey;
    /** 1 自动登录, 2 手机登录 */
    public int type;
}
