package com.mivovel.counter.supervisor.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * The dispatcher the ViewModels switch to for I/O work.
 */
open class CoroutineContextProvider {
    open val io: CoroutineContext by lazy { Dispatchers.IO }
}
