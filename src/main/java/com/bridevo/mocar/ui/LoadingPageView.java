/*
 * Loading indicator that spins an image and animates trailing dots on a text label, shown by
 * startLoading and hidden by stopLoading. Its child views are looked up by id after inflation, so
 * it relies on a layout that supplies those children. setLoadingText and setLoadingTextColor
 * change the label.
 */
package com.bridevo.mocar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevo.mocar.R;

import net.frakbot.jumpingbeans.JumpingBeans;

public class LoadingPageView extends LinearLayout {

    private ImageView mRotateImage;

    private TextView mLoadingTextView;

    private Animation mRotateAnimation;

    private JumpingBeans mLoadingTextBeans;

    public LoadingPageView(Context context) {
        super(context);
    }

    public LoadingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRotateImage = (ImageView) findViewById(R.id.loading_page_img);
        mLoadingTextView = (TextView) findViewById(R.id.loading_text);

        // Loaded once here and reused by each startLoading.
        mRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);
    }

    public void setLoadingText(int textId) {
        // Text is set first because appendJumpingDots adds the dots to the text the view holds
        // when the beans are built.
        mLoadingTextView.setText(textId);
        mLoadingTextBeans = JumpingBeans.with(mLoadingTextView)
                .appendJumpingDots()
                .build();
    }

    public void startLoading() {
        if (null != mRotateImage)
            mRotateImage.startAnimation(mRotateAnimation);
        // A fresh JumpingBeans is built on each start, replacing the reference that stopLoading
        // will stop.
        mLoadingTextBeans = JumpingBeans.with(mLoadingTextView)
                .appendJumpingDots()
                .build();
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        if (null != mRotateImage)
            mRotateImage.clearAnimation();
        if (null != mLoadingTextBeans) {
            mLoadingTextBeans.stopJumping();
        }
        // GONE takes the view out of layout as well as out of sight.
        setVisibility(GONE);
    }

    public void setLoadingTextColor(int loadingTextColor) {
        mLoadingTextView.setTextColor(loadingTextColor);
    }
}
