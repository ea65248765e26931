/*
 * Holds a label and a callback; the secondary constructors only turn a string resource or a Java
 * Runnable into that pair.
 */
package com.bridevo.mocar.lib.core.android.app

import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import com.bridevo.mocar.lib.core.android.string

/**
 * A labelled choice of a modal UI (button or list item): [title] is shown, [action] runs when it is
 * picked. Without an action, picking it only closes the modal.
 */
class TitleAction(text: String, handler: () -> Unit = {}) {
    val title: String = text
    val action: () -> Unit = handler

    /**
     * Shown instead of the title where the modal has room only for an icon (its top-right corner).
     */
    var icon: Drawable? = null

    // string(text) is resolved once, when the object is built, so the title does not follow a
    // later locale change.
    constructor(@StringRes text: Int, handler: () -> Unit = {}) : this(string(text), handler)

    constructor(text: String, handler: Runnable) : this(text, { handler.run() })
}
