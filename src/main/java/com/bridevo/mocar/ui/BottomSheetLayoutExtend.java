/*
 * Bottom sheet layout whose maximum translation can be set by a step count; zero keeps the
 * library's own limit.
 */
package com.bridevo.mocar.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.bridevo.mocar.lib.core.android.view.AndroidUiBasicsKt;
import com.flipboard.bottomsheet.BottomSheetLayout;

public class BottomSheetLayoutExtend extends BottomSheetLayout {
    /**
     * 0 means not set, so setManualExpandSize(0) has the same effect as resetManualExpandSize.
     */
    private int manualExpandSize = 0;

    public BottomSheetLayoutExtend(Context context) {
        super(context);
    }

    public BottomSheetLayoutExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayoutExtend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomSheetLayoutExtend(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setManualExpandSize(int manualExpandSize) {
        this.manualExpandSize = manualExpandSize;
    }

    public void resetManualExpandSize() {
        manualExpandSize = 0;
    }

    @Override
    public float getMaxSheetTranslation() {
        // Example: manualExpandSize 2 on a 300 px sheet inside a taller layout gives 300 +
        // getDp(120); a sheet as tall as the layout caps at height minus top padding.
        return
            manualExpandSize == 0 ? super.getMaxSheetTranslation() :
            hasFullHeightSheet() ? getHeight() - getPaddingTop() :
            getSheetView().getHeight() + AndroidUiBasicsKt.getDp(manualExpandSize * 60);
    }

    private boolean hasFullHeightSheet() {
        // The null check comes first, so a missing sheet view counts as full height and getHeight
        // is never called on null.
        return getSheetView() == null || getSheetView().getHeight() == getHeight();
    }
}
