/*
 * Parsed server reply returned by every ApiClient request. parse requires code and leaves absent
 * fields null. Being Serializable lets LoginQuickResultActivity read it back from an Intent extra.
 */
package com.game.sdk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * CLASS:服务器返回结果
 */
public class ResultCode implements Serializable {
    public int code;
    public String message;
    public String latestVersion;
    public String method;
    public String url;
    public String memkey;
    public String status;
    public String acc;
    public String pwd;
    public YXFUserInfo yxfUserInfo;
    public List<GameUserInfo> gameUserList;
}
