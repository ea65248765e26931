/*
 * Plays animators one after another in the order they were queued. play adds to the tail and
 * starts the head if it is not already running. A listener on the head removes it when it ends or
 * is cancelled and starts the next one, so the queue drains itself.
 */
package com.zallerex.android.view.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import java.util.LinkedList

class AnimationQueue {
    private val q = LinkedList<Animator>()
    fun play(anim: Animator) {
        q.add(anim)
        playFirst()
    }

    private fun playFirst() {
        if (!q.isEmpty()) {
            val first = q.peek()
            // If the head is still running, the new animator just waits in the queue until the
            // head's listener advances.
            if (!first.isRunning) {
                first.addListener(object : AnimatorListenerAdapter() {
                    // Cancelling an Animator fires both onAnimationCancel and onAnimationEnd, and
                    // this flag makes sure the head is removed only once.
                    var called = false
                    override fun onAnimationEnd(animation: Animator) {
                        if (!called) {
                            called = true
                            q.poll()
                            playFirst()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        onAnimationEnd(animation)
                    }
                })
                first.start()
            }
        }
    }

    fun clear() {
        // The queue is emptied before the head is cancelled, so its listener finds nothing left to
        // play.
        val head = q.peek()
        q.clear()
        head?.cancel()
    }
}
