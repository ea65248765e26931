/*
 * Keeps the clear icon in the end compound-drawable slot. updateClearButton compares the wanted
 * state (focus plus non-empty text) with whether that slot holds this exact drawable instance, and
 * changes only that slot, leaving the other three alone. Construction, text changes and focus
 * changes all call it. onTouchEvent treats an up event inside the icon's horizontal strip as a
 * clear tap and consumes it; every other touch goes to the normal EditText handling.
 */
package com.bridevo.mocar.ui.theme.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * EditText with a clear button at its end: the button shows while the field has focus and
 * text, and tapping it empties the field. Focus is followed through onFocusChanged, so a focus
 * listener set by the caller is kept.
 */
class ClearableEditText : AppCompatEditText {

    /**
     * Every constructor chains to the three-argument one with the platform edit text style, so
     * every path installs the watcher.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClearButton()
            }
        })
        updateClearButton()
    }

    /**
     * Built on first use and sized to 1.2 times the text size. Example: 20px text gives 24 by 24
     * bounds, which also sets the width of the tap zone.
     */
    private val clearDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)?.apply {
            val size = (textSize * 1.2f).toInt()
            setBounds(0, 0, size, size)
        }
    }

    /**
     * Compares identity with this instance, so an end drawable set by other code counts as not
     * shown; it is replaced when the button should show and left alone otherwise.
     */
    private val isClearButtonShown: Boolean
        get() = compoundDrawables[2] != null && compoundDrawables[2] === clearDrawable

    private fun updateClearButton() {
        val show = isFocused && !text.isNullOrEmpty()
        // Returning early on equal states avoids resetting the drawables on every keystroke.
        if (show == isClearButtonShown) return
        val d = compoundDrawables
        setCompoundDrawables(d[0], d[1], if (show) clearDrawable else null, d[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearButton()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clear = clearDrawable
        // Example: width 300, right padding 10 and an icon 24 wide mean an up event at x 266 or
        // more clears the field; the matching down and move events still reach the base class.
        if (isClearButtonShown && clear != null && event.action == MotionEvent.ACTION_UP
                && event.x >= width - paddingRight - clear.bounds.width()) {
            // Setting empty text fires the watcher, which hides the icon again.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
