/*
 * Game-side account id and name; Serializable, so it can travel inside a ResultCode extra.
 */
package com.game.sdk.domain;

import java.io.Serializable;

/**
 * 
 * CLASS:游戏账号信息
 */
public class GameUserInfo implements Serializable {
    public String gameUserid;
    public String gameUsername;
}
