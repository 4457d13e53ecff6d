/*
 * Loads the queue history for a counter from the repository on the IO context and publishes the
 * result through observableQueueHistory. Each new request cancels the one before it. A successful
 * reply sets the body, and an error reply or a thrown failure sets null. An invalid token posts an
 * event instead and leaves the last value in place.
 */
package com.mivovel.counter.supervisor.presentation.ui.history

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.QueueHistoryWrapper
import com.mivovel.counter.supervisor.data.remote.ApiErrorResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.QueueHistoryRepository
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class QueueHistoryViewModel(application: Application, contextProvider: CoroutineContextProvider,
                            private val repository: QueueHistoryRepository)
    : BaseViewModel(application, contextProvider) {

    /**
     * Holds the latest request. Cancelling it first in requestQueueHistory stops an older, slower
     * reply from overwriting a newer one.
     */
    private var jobQueueHistory: Job? = null
    private val _observableQueueHistory = MutableLiveData<QueueHistoryWrapper>()
    val observableQueueHistory: LiveData<QueueHistoryWrapper>
        get() = _observableQueueHistory

    fun requestQueueHistory(counterCode: String, queueNo: String = "") {
        jobQueueHistory?.cancel()
        jobQueueHistory = viewModelScope.launch(handler) {
            // Only the repository call runs on the IO context. The result returns to the launching
            // context, where the LiveData value is set.
            val apiResponse = withContext(contextProvider.io) {
                repository.requestQueueHistory(counterCode, queueNo)
            }
            when (apiResponse) {
                is ApiSuccessResponse -> {
                    _observableQueueHistory.value = apiResponse.body
                }
                // An error reply clears the data to null, as a failed request does.
                is ApiErrorResponse -> _observableQueueHistory.value = null
                is ApiTokenInvalid -> postEventBusInvalidToken(apiResponse.code)
            }
        }
    }

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
        // Any failure clears the data to null, so observers must accept null.
        _observableQueueHistory.value = null
    }

    /**
     * Stops any unfinished request once the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        jobQueueHistory?.cancel()
    }

}
