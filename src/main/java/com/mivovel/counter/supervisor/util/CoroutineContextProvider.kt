package com.mivovel.counter.supervisor.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the ViewModels switch to; the callers use both spellings of the IO one.
 */
open class CoroutineContextProvider {
    open val io: CoroutineContext by lazy { Dispatchers.IO }
    open val IO: CoroutineContext get() = io
}
