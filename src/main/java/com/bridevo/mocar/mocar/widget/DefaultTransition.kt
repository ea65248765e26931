package com.bridevo.mocar.mocar.widget

import android.support.transition.ChangeBounds
import android.support.transition.Fade
import android.support.transition.TransitionSet

/**
 * The transition the mocar screens animate their card changes with: leaving views fade out,
 * the others move and resize, new views fade in, all at once.
 */
class DefaultTransition : TransitionSet() {
    init {
        setOrdering(ORDERING_TOGETHER)
        addTransition(Fade(Fade.OUT))
                .addTransition(ChangeBounds())
                .addTransition(Fade(Fade.IN))
        setDuration(300)
    }
}
