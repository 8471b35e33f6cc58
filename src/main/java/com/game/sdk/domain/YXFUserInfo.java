/*
 * Platform account data; verified decides whether a manual login shows the identity dialog.
 */
package com.game.sdk.domain;

import java.io.Serializable;

/**
 * 
 * CLASS:平台用户信息
 */
public class YXFUserInfo implements Serializable {
    public String uid;
    public String nickname;
    public String headImg;
    public String memkey;
    public boolean verified;
}
