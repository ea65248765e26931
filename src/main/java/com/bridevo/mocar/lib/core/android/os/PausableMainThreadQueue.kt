/*
 * Queues actions behind timed pauses. The queue mixes Long durations and actions: an action runs
 * at once while nothing is queued, and each pause holds every later action until its delay on the
 * main Handler ends.
 */
package com.bridevo.mocar.lib.core.android.os

import java.util.LinkedList
import java.util.Queue

class PausableMainThreadQueue {
    fun paused(): Boolean = _queue.isNotEmpty()
    private val _queue: Queue<Any> = LinkedList<Any>()
    /**
     * Calls must not nest: entering enqueue or pause while another is running throws.
     */
    private fun startProcessing() {
        if (isProcessing) {
            throw IllegalArgumentException("Not supported")
        }
        isProcessing = true
    }

    private fun stopProcessing() {
        isProcessing = false
    }

    private var isProcessing = false
    fun enqueue(action: () -> Unit) {
        startProcessing()
        if (_queue.isEmpty()) {
            action()
        } else {
            _queue.offer(action)
        }
        stopProcessing()
    }

    //this is a merged queue, if one is paused, later submitted action will be also paused
    fun pause(milliSec: Long) {
        startProcessing()
        val wasEmpty = _queue.isEmpty()
        // Example: pause(500), enqueue(a), pause(200), enqueue(b) runs a after about 500 ms and b
        // about 200 ms after that.
        _queue.offer(milliSec)
        if (wasEmpty) dequeue()
        stopProcessing()
    }

    private var currentPause: Runnable? = null
    private fun dequeue() {
        _queue.peek()?.let {
            if (it is Long) {
                currentPause = Runnable {
                    // The Long stays queued until its delay ends, so paused() is true for the
                    // whole pause.
                    _queue.poll()
                    dequeue()
                }
                postOnUiThread(currentPause!!, it)
            } else {
                (_queue.poll() as () -> Unit)()
                dequeue()
            }
        }
    }
}
