package com.bridevo.mocar.lib.core.android.view.traits

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.view.View

/**
 * Paints a nine-patch around a view, beyond its bounds: the nine-patch's padding says how far it
 * reaches out on each side (a shadow or a speech-bubble tail). The parent must not clip its
 * children for the outer part to show.
 */
object DrawOutside {
    /**
     * Takes the place of the real background of a view with an outside background: it draws
     * nothing, yet the view keeps a background and therefore still draws itself.
     */
    val solidTransparentHack: Drawable = ColorDrawable(Color.TRANSPARENT)

    /**
     * [padding] is the nine-patch's own padding; [alpha] runs from 0 to 255.
     */
    fun drawOutside(view: View, canvas: Canvas, drawable: NinePatchDrawable, padding: Rect, alpha: Int) {
        // The canvas is in content coordinates, so the view's scroll offset pins the drawing to
        // the view's frame.
        drawable.setBounds(
                view.scrollX - padding.left,
                view.scrollY - padding.top,
                view.scrollX + view.width + padding.right,
                view.scrollY + view.height + padding.bottom
        )
        drawable.alpha = alpha
        drawable.draw(canvas)
    }
}
