/*
 * Holds the SDK's login state in plain static fields: the manager and the login screens write the
 * user, game account, ids and flags here, and later steps read them back.
 */
package com.game.sdk;

import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.YXFUserInfo;

/**
 * 
 * CLASS:SDK全局状态
 */
public class SDKAppService {
    public static OnLoginListener logincallBack;
    public static YXFUserInfo yxfUserInfo;
    public static GameUserInfo gameUserInfo;
    public static String gameid;
    public static String agentid;
    public static boolean isAutomatic;
    public static int redNoticesCount;
}
