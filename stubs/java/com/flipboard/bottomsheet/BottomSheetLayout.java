// Stand-in for com.flipboard:bottomsheet-core (BottomSheetLayout), which no registry serves.
// Only the members the app calls.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layout that shows a sheet view over its content, anchored to the bottom, above a dimmed
 * backdrop; a tap on the backdrop dismisses the sheet. The sheet shows at most
 * {@link #getMaxSheetTranslation()} pixels of its height.
 */
public class BottomSheetLayout extends FrameLayout {
    private View sheetView;
    private View dimView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public View getSheetView() {
        return sheetView;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /** How far the sheet may rise: its own height, or the whole layout for a full-height sheet. */
    public float getMaxSheetTranslation() {
        if (sheetView == null || sheetView.getHeight() >= getHeight() - getPaddingTop()) {
            return getHeight() - getPaddingTop();
        }
        return sheetView.getHeight();
    }

    public void showWithSheetView(View sheet) {
        if (sheetView != null) {
            dismissSheet();
        }
        if (sheet.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheet.getParent()).removeView(sheet);
        }
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sheetView = sheet;
        // The sheet appears at once and stays put: there is no slide-in, no backdrop fade and no
        // dragging of the sheet up or down, unlike the library, which animates the sheet in and
        // lets the user drag it.
        addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        // The sheet and the backdrop go at once, unlike the library's dismissSheet, which slides
        // the sheet down before removing it.
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
        dimView = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (sheetView != null) {
            sheetView.setTranslationY(Math.max(0, sheetView.getHeight() - getMaxSheetTranslation()));
        }
    }
}
