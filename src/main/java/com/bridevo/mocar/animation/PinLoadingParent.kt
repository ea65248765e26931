/*
 * Wraps a single LoadingPinView in a FrameLayout and forwards a loading flag to it according to
 * the chosen PinLoadingType. Every constructor chains to the three-argument one, so the pin child
 * is always added first.
 */
package com.bridevo.mocar.animation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class PinLoadingParent : FrameLayout {
    private var pinLoadingType = PinLoadingType.CUSTOM_VIEW

    var loadingParam : String = ""

    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(LoadingPinView(context))
    }

    fun setTypeWithParams(type : PinLoadingType,param : String) {
        pinLoadingType = type
        loadingParam = param
    }

    var loading  = false
        set(isLoading) {
            // Only changes are forwarded, matching the pin's own guard.
            if (isLoading != field) {
                field = isLoading

                when(pinLoadingType){
                    PinLoadingType.CUSTOM_VIEW ->{
                        // Assumes the pin is child 0; adding another view in front of it would
                        // make this cast throw.
                        with( getChildAt(0) as LoadingPinView ){
                            visibility = View.VISIBLE
                            setLoading(isLoading)
                        }
                    }
                }
            }
        }
}
