/*
 * LinearLayout that keeps only the standard constructors and adds no behaviour; its look comes
 * from the children and attributes its layout supplies.
 */
package com.bridevo.mocar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NetworkUnavailableView extends LinearLayout {

    public NetworkUnavailableView(Context context) {
        super(context);
    }

    public NetworkUnavailableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkUnavailableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
