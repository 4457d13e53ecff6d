/*
 * Loads one counter's detail, for the code given at construction, and exposes it through LiveData.
 * requestCounterDetail runs the repository call on the provider's io context and then either
 * publishes the body or reports an invalid token through the base class. coroutineExceptionHandler
 * logs any failure and clears the detail.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.detail

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.CounterDetailWrapper
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.testing.OpenForTesting
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@OpenForTesting
class CounterDetailViewModel(
        application: Application,
        contextProvider: CoroutineContextProvider,
        private val counterCode: String,
        private val repository: CounterServiceRepository
) : BaseViewModel(application, contextProvider) {

    private val _observableCounterDetail = MutableLiveData<CounterDetailWrapper>()
    val observableCounterDetail: LiveData<CounterDetailWrapper>
        get() = _observableCounterDetail

    /**
     * Kept so that a repeated call cancels the previous request first, and a stale response cannot
     * overwrite a newer one.
     */
    private var jobRequest: Job? = null

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
        // A failure sets null so observers see the detail cleared.
        _observableCounterDetail.value = null
    }

    fun requestCounterDetail() {
        jobRequest?.cancel()
        jobRequest = viewModelScope.launch(handler) {
            val apiResponse = withContext(contextProvider.io) {
                repository.requestCounterDetail(counterCode)
            }
            // Any other response type falls through and leaves the current value unchanged.
            when (apiResponse) {
                is ApiSuccessResponse -> {
                    // This runs after withContext returns, back on viewModelScope's main
                    // dispatcher, which setValue requires.
                    _observableCounterDetail.value = apiResponse.body
                }
                is ApiTokenInvalid -> {
                    postEventBusInvalidToken(apiResponse.code)
                }
            }
        }
    }
}
