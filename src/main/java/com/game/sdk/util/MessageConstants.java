/*
 * Shared toast texts; the tests also match them to recognise outcomes.
 */
package com.game.sdk.util;

/**
 * 
 * CLASS:提示文字
 */
public class MessageConstants {
    public static final String VERIFY_SUCCESS = "实名认证成功";
    public static final String REQUEST_FAILED_MSG = "请求失败，请检查网络";
}
