/*
 * LinearLayout whose background is a pill: a drawable with corner radius half the view's height,
 * filled with a normal and a pressed colour. Colours come from two styleable attributes at
 * construction or from the setters. Each change, like each size change, rebuilds the drawable
 * through DrawableHelper and sets it as the background.
 */
package com.bridevo.mocar.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bridevo.mocar.R;

public class CapsuleBackgroundLinearLayout extends LinearLayout {

    /**
     * Defaults kept when the attributes are absent: opaque black normally, opaque white when
     * pressed.
     */
    private int mNormalColor = 0xFF000000;

    private int mPressedColor = 0xFFFFFFFF;

    public CapsuleBackgroundLinearLayout(Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public CapsuleBackgroundLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public CapsuleBackgroundLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CapsuleBackgroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt here because the radius depends on height; backgrounds made during construction,
        // before layout, use height 0 and are replaced once the real height is known.
        updateBackground();
    }

    private Drawable createDrawable() {
        // Example: height 48 gives radius(24f), which build copies to all four corners since it is
        // above 0; the two colours become the normal and selected fills.
        return new DrawableHelper.Builder().radius(getHeight() / 2f).solidColor(mNormalColor, mPressedColor).build().generateDrawable(getContext());
    }

    private void updateBackground() {
        DrawableHelper.bindView(createDrawable(), this);
    }

    public void setNormalColor(int color) {
        // An equal colour skips the rebuild, so repeating a value allocates no new drawable.
        if (mNormalColor != color) {
            mNormalColor = color;
            updateBackground();
        }
    }

    public void setPressedColor(int color) {
        if (mPressedColor != color) {
            mPressedColor = color;
            updateBackground();
        }
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CapsuleBackgroundLinearLayout);
        try {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                // Only attributes present in attrs are visited, so an absent one keeps its field
                // default.
                int attr = a.getIndex(i);
                // index 0: normal color, index 1: pressed color
                switch (attr) {
                    case 0:
                        setNormalColor(a.getColor(attr, mNormalColor));
                        break;
                    case 1:
                        setPressedColor(a.getColor(attr, mPressedColor));
                        break;
                }
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a colour lookup throws.
            a.recycle();
        }
    }
}
