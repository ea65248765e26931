/*
 * Splash screen that shows a channel-specific logo and starts the base class's
 * permission-then-config flow on create and again on restart. When the base class asks to go home,
 * the override first refreshes account info if the user is logged in. It then calls the base
 * implementation, which starts home and finishes this screen. A result for the ad-click request
 * code takes the same route.
 */
package com.bridevo.mocar.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridevo.mocar.R;
import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.app.ModelApplicationKt;
import com.bridevo.utils.AccountManager;

@SuppressLint("CheckResult")
public class SplashActivity extends SplashActivityBase {

    /**
     * Request code checked in onActivityResult; any result for it, whatever the result code, sends
     * the user on to home.
     */
    public static final int REQUEST_CLICK_AD = 1105;
    @BindView(R.id.activity_splash_channel_img)
    ImageView channelImg;

    @BindView(R.id.viewstub_screen_ad)
    ViewStub mViewStubScreenAd;
    TextView txtJump;

    private boolean isAutoToMainTab = true;
    private int adDuration = -1;

    @Override
    public void preCreateView(Bundle sis) {
        super.preCreateView(sis);
        // The layout must be set before ButterKnife.bind, since binding looks up the annotated
        // views in it, and initSplashLogo then needs channelImg bound.
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        initSplashLogo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //请求权限
        tryGetLocationPermissionThenGetConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the flow started in onCreate when the screen comes back after being stopped.
        tryGetLocationPermissionThenGetConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 初始化区别渠道包的初始化的logo
     */
    private void initSplashLogo() {
        int channel = ModelApplicationKt.getModelApp().getUmengChannel();
        // Maps channel numbers to logo drawables; a channel not listed leaves channelImg as the
        // layout set it.
        SparseIntArray map = new SparseIntArray();
        map.put(3, R.drawable.logo_splash_360);
        map.put(6, R.drawable.logo_splash_baidu);
        map.put(8, R.drawable.logo_splash_huawei);
        map.put(2, R.drawable.logo_splash_wandou);
        //判断是否为本地支持配置的渠道商
        if (map.get(channel, -1) >= 0) {
            // The lookup's default of -1 marks an unmapped channel: channel 8 yields its mapped
            // drawable id, which passes the >= 0 check and is shown, while channel 5 yields -1 and
            // skips this block.
            channelImg.setVisibility(View.VISIBLE);
            channelImg.setImageResource(map.get(channel));
        }
    }

    @Override
    public void startHomeActivityAndFinishSelf() {
        // Overriding the base's go-home hook lets the login refresh run before leaving.
        startNext();
    }

    private void finishActivity() {
        startMainActivity();
    }

    /**
     * 检查是否登录
     */
    @Deprecated
    private void startNext() {
        //如果已登录，则刷新用户信息
        if (ApiKt.getApi().login.loggedIn()) {
            // Passes null, and finishActivity runs next in this method whatever the refresh does.
            AccountManager.getInstance().getAccountInfo(null);
        }
        this.finishActivity();
    }

    private void startMainActivity() {
        // This must name super explicitly: this class overrides startHomeActivityAndFinishSelf to
        // route to startNext, so an unqualified call would loop back here without end.
        super.startHomeActivityAndFinishSelf();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case REQUEST_CLICK_AD:
                this.finishActivity();
                break;

            default:
                // Any other request code is passed to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
