/*
 * Choices from the code-verification dialogs; LoginPhoneActivity implements them to send SMS or
 * voice codes.
 */
package com.game.sdk.domain;

/**
 * 
 * CLASS:验证码发送方式的监听
 */
public interface SendVerifyListener {
    void clickSms();

    void clickVoice();

    void yesVoice();
}
