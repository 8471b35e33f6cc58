/*
 * Shows the account and password from the Intent extras. On the enter button it restores the login
 * from the serialized ResultCode extra: the first game account becomes the current one and the
 * platform user is taken as is. saveLoginSuccessData then stores them as a type-2 login, and this
 * screen closes.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.ResourceUtil;

/**
 * 快速登录结果: 新注册的账号和密码
 */
public class LoginQuickResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_login_quick_result"));
        ((TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_acc")))
                .setText("账号: " + getIntent().getStringExtra("acc"));
        ((TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_pwd")))
                .setText("密码: " + getIntent().getStringExtra("pwd"));
        //进入游戏
        findViewById(ResourceUtil.getResId(this, "id", "btn_enter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultCode resultCode = (ResultCode) getIntent().getSerializableExtra("ResultCode");
                // Needs a non-empty gameUserList; only element 0 is used, and an empty list throws
                // here.
                SDKAppService.gameUserInfo = resultCode.gameUserList.get(0);
                SDKAppService.yxfUserInfo = resultCode.yxfUserInfo;
                // isAutomatic is not set here, so the branch saveLoginSuccessData takes depends on
                // its current value.
                YXFSDKManager.getInstance(LoginQuickResultActivity.this)
                        .saveLoginSuccessData(LoginQuickResultActivity.this, 2);
                finish();
            }
        });
    }
}
