/*
 * A CompoundButton with no added behaviour, so layouts get a checkable text widget under this
 * class name.
 */
package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

class CheckableTextView : CompoundButton {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context): super(context)
}
