/*
 * Plays a two-stage auto-login animation for the stored user, then reports login. onCreate fills
 * the first layout with the avatar and nickname, starts a spinning circle, and queues message 0
 * for 3.5 s later. Message 0 swaps to the second layout and queues message 1 for 1.5 s later.
 * Message 1 calls LoginSuccess with mode 1 and dismisses, so about 5 s pass in total. Tapping the
 * first layout cancels the sequence and opens the phone login screen instead. The static helpers
 * load an avatar from the memory cache, then the disk cache, then the network.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.util.ImageDiskCache;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.LruCacheUtils;
import com.game.sdk.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowLoginAnimDialog extends Dialog {
    Context context;
    Activity activity;
    RelativeLayout animLayoutFirst,animLayoutSecond;
    ImageView avatarView,circleView;
    TextView nameView1,nameView2;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the dialog, and the messages run on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    animLayoutFirst.setVisibility(View.GONE);
                    animLayoutSecond.setVisibility(View.VISIBLE);
                    // Message 1 is queued only here, so the login report always follows the swap
                    // to the second layout.
                    handler.sendEmptyMessageDelayed(1,1500);
                    break;
                case 1:
                    YXFSDKManager.getInstance(activity).LoginSuccess(activity,1,
                            SDKAppService.logincallBack);
                    dismiss();
                    break;
            }
        }
    };

    public ShowLoginAnimDialog(Context context) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    public ShowLoginAnimDialog(Context context, int themeResId, Activity activity) {
        super(context, themeResId);
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            LogUtil.getInstance("-----ShowLoginAnimDialog-----").d("登录动画-----ShowLoginAnimDialog========= ");
            return;
        }
        setContentView(ResourceUtil.getResId(context, "layout", "yxf_dialog_login_anim"));
        setCanceledOnTouchOutside(false);

        animLayoutFirst = findViewById(ResourceUtil.getResId(context, "id", "ll_login_anim1"));
        animLayoutSecond = findViewById(ResourceUtil.getResId(context, "id", "ll_login_anim2"));
        avatarView = findViewById(ResourceUtil.getResId(context, "id", "iv_img"));
        circleView = findViewById(ResourceUtil.getResId(context, "id", "iv_circle"));
        nameView1 = findViewById(ResourceUtil.getResId(context, "id", "tv_name1"));
        nameView2 = findViewById(ResourceUtil.getResId(context, "id", "tv_name2"));

        animLayoutFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only message 0 needs removing: message 1 is queued only after the first layout
                // is hidden and can no longer be tapped. Clearing isAutomatic marks the switch
                // away from automatic login before the phone login activity starts.
                handler.removeMessages(0);
                SDKAppService.isAutomatic = false;
                Intent intent = new Intent(context, LoginPhoneActivity.class);
                // NEW_TASK lets the activity start even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dismiss();
            }
        });

        // The avatar is fetched only for a non-null, non-empty headImg; otherwise the bundled
        // default icon is shown.
        if(SDKAppService.yxfUserInfo.headImg != null && !"".equals(SDKAppService.yxfUserInfo.headImg)){
            loadImageInto(avatarView, SDKAppService.yxfUserInfo.headImg,0);
        }else{
            avatarView.setImageResource(ResourceUtil.getResId(context, "drawable", "yxf_user_icon"));
        }

        nameView1.setText(SDKAppService.yxfUserInfo.nickname);
        nameView2.setText(SDKAppService.yxfUserInfo.nickname);
        circleView.startAnimation(createRotateAnimation());

        // Starts the 3500 ms wait before message 0.
        handler.sendEmptyMessageDelayed(0,3500);
    }

    /**
     * 创建一个无限循环的RotateAnimation
     */
    public static Animation createRotateAnimation()
    {
        // Rotates from 0 to 355 degrees around the view's centre, one pass every 888 ms at
        // constant speed, restarting forever until the view clears it.
        RotateAnimation mAnimation = new RotateAnimation(
                0f,
                355f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(888);
        mAnimation.setRepeatCount(Animation.INFINITE);//-1代表不断重复
        mAnimation.setStartOffset(0);
        mAnimation.setRepeatMode(Animation.RESTART);
        return mAnimation;
    }

    /**
     * A memory-cache hit is shown and ends the call. A disk-cache hit is shown at once, but the
     * network download still runs and replaces the image when it arrives. folder is passed through
     * to the disk cache when the downloaded image is saved.
     */
    public static void loadImageInto(final ImageView imageView, final String url, final int folder) {

        // Stays null when no view is given, and that null context is then passed to the disk
        // cache.
        Context context = null;
        if (imageView != null) {
            context = imageView.getContext();
        }

        Bitmap bitmap = LruCacheUtils.getInstance().get(url);
        if (bitmap != null) {

            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            return;
        }

        bitmap = new ImageDiskCache().load(url, context);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        /** 下载图片 */
        downloadBitmap(url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                // The callback arrives on the download thread, so the view update is posted to the
                // view's UI thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {

                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                            // Only a successful download fills the memory cache; a disk hit does
                            // not.
                            LruCacheUtils.getInstance().put(url, bitmap);
                        }
                    }
                });
            }
        }, context, folder);
    }

    /**
     * Receives a decoded bitmap on the download thread; it is invoked only with a non-null bitmap.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Each non-empty URL gets its own new thread. A null or empty URL does nothing and never calls
     * the callback. An IOException is printed and the callback is skipped.
     */
    public static void downloadBitmap(final String url, final BitmapCallback callback,
                                      final Context context, final int folder) {
        if (!TextUtils.isEmpty(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream in = null;
                    Bitmap bitmap = null;
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setUseCaches(true);
                        conn.setDoInput(true);
                        conn.connect();
                        in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        // The decoded result goes to the disk cache before the null check, then
                        // the callback fires only for a non-null bitmap.
                        new ImageDiskCache().save(url, bitmap, context, folder);
                        if (bitmap != null) {
                            callback.onBitmapLoaded(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block closes the stream first, then disconnects, whether
                        // decoding worked or not.
                        try {
                            if (in != null) in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (conn != null) conn.disconnect();
                    }
                }
            }).start();
        }
    }
}
