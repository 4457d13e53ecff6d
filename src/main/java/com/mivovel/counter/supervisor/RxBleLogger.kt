/*
 * Forwards RxAndroidBle log lines to Timber, keeping the library's tag and priority.
 */
package com.mivovel.counter.supervisor

import com.polidea.rxandroidble2.internal.RxBleLog
import timber.log.Timber

internal object RxBleLogger : RxBleLog.Logger {
    override fun log(priority: Int, tag: String?, msg: String?) {
        Timber.tag(tag).log(priority, msg)
    }
}
