/*
 * Loads all counters through the repository on the IO context and publishes the result as a
 * ViewState in LiveData. When the request succeeds, the list of counters is posted as Success. An
 * invalid-token reply is passed on with its code through the base class and posts nothing. A
 * thrown failure reaches coroutineExceptionHandler, which posts Fail.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.all

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.CounterResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.util.CoroutineContextProvider

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class AllCounterServiceViewModel(
    application: Application,
    contextProvider: CoroutineContextProvider,
    private val repository: CounterServiceRepository
) : BaseViewModel(application, contextProvider) {

    private val _observableCounterService =
        MutableLiveData<ViewState<List<CounterResponse>>>()
    val observableCounterService: LiveData<ViewState<List<CounterResponse>>>
        get() = _observableCounterService

    /**
     * Holds the running request so that the next call can cancel it.
     */
    private var jobRequest: Job? = null

    /**
     * Any failure, a missing host, a timeout or an unreadable reply, posts Fail, which stops the
     * spinner.
     */
    override fun coroutineExceptionHandler(
        coroutineContext: CoroutineContext,
        throwable: Throwable
    ) {
        Timber.e(throwable)
        _observableCounterService.value = ViewState.Fail()
    }

    fun requestAllCounterService() {
        // Only the latest request is kept running
        jobRequest?.cancel()
        // If the job is cancelled before withContext returns, no value is assigned, so a replaced
        // request never overwrites a newer result.
        jobRequest = viewModelScope.launch(handler) {
            // Only the repository call runs on the IO context. The value assignments that follow
            // run back on the viewModelScope context, which is the main thread, as setting a
            // LiveData value requires.
            when (val response = withContext(contextProvider.io) {
                repository.requestAllCounter()
            }) {
                is ApiSuccessResponse -> {
                    // Replies of any other type match no branch in this when, so no state is
                    // posted for them and the observer is not called.
                    _observableCounterService.value =
                        ViewState.Success(response.body.counters)
                }

                is ApiTokenInvalid -> postEventBusInvalidToken(response.code)
            }
        }
    }
}
