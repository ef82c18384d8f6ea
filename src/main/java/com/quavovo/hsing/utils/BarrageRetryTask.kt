/*
 * Re-issues the barrage request for the callback's chunk start, with the retry count one higher.
 */
package com.quavovo.hsing.utils

internal class BarrageRetryTask(private val task: BarrageFetchCallback) : Runnable {
    override fun run() {
        task.holder.requestBarrages(task.startSecond, task.retryCount + 1)
    }
}
