/*
 * Callback the game passes to showLogin; LoginSuccess calls loginSuccess for each reported login.
 */
package com.game.sdk.domain;

/**
 * 
 * CLASS:游戏接收登录结果的监听
 */
public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallBack);
}
