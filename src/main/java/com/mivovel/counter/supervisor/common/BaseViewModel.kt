/*
 * Base view model that gives subclasses a coroutine exception handler and a way to announce an
 * invalid token on the default EventBus. A coroutine launched with handler in its context sends an
 * uncaught exception first to the subclass hook, then to EventBus subscribers.
 */
package com.mivovel.counter.supervisor.common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.mivovel.counter.supervisor.data.vo.TokenInvalidException
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import org.greenrobot.eventbus.EventBus

abstract class BaseViewModel(
    application: Application,
    val contextProvider: CoroutineContextProvider
) : AndroidViewModel(application) {

    /**
     * Built by hand from the handler key, so it can be added to a launch context like any other
     * context element.
     */
    protected val handler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // The subclass hook runs before the post, so its work is done before subscribers
                // see the exception.
                coroutineExceptionHandler(context, exception)
                EventBus.getDefault().post(exception)
            }
        }

    abstract fun coroutineExceptionHandler(context: CoroutineContext, exception: Throwable)


    fun postEventBusInvalidToken(message: String) {
        // For example, a message of "401" posts an exception with the text "token invalid: code:
        // 401".
        EventBus.getDefault().post(TokenInvalidException("token invalid: code: $message"))
    }
}
