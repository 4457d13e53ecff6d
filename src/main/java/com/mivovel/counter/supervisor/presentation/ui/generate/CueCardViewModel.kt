/*
 * Loads the list of queue services and submits queue requests through QueueRepository, publishing
 * each result as LiveData for the screen. Every network call runs on the provider's io context
 * inside viewModelScope, and its result is written back on the launching context. Token-invalid
 * responses go to postEventBusInvalidToken instead of the LiveData. The service list is requested
 * once, when the view model is constructed.
 */
package com.mivovel.counter.supervisor.presentation.ui.generate

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.QueueResponse
import com.mivovel.counter.supervisor.data.model.QueueServiceWrapper
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.QueueRepository
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class CueCardViewModel(application: Application, contextProvider: CoroutineContextProvider,
        private val repository: QueueRepository) :
        BaseViewModel(application, contextProvider) {

    private val _observableServiceList: MutableLiveData<QueueServiceWrapper> = MutableLiveData()
    val observableServiceList: LiveData<QueueServiceWrapper>
        get () = _observableServiceList

    private val _observableQueue: MutableLiveData<QueueResponse> = MutableLiveData()
    val observableQueue: LiveData<QueueResponse>
        get () = _observableQueue

    init {
        // Because this runs on construction, observers of observableServiceList get the list
        // without the screen having to ask for it.
        requestServiceList()
    }

    fun submitQueue(langCode: String, dataValue: String?, serviceCode: String) {
        // An empty service code returns before any request is made, so observableQueue keeps its
        // previous value.
        if (serviceCode.isEmpty()) return
        viewModelScope.launch(handler) {
            // Only the repository call is moved to the io context; the assignment below runs back
            // on viewModelScope's main context, which is why it can set value directly.
            when (val apiResponse = withContext(contextProvider.io) {
                repository.submitQueue(langCode, dataValue, serviceCode) }) {
                is ApiSuccessResponse -> {
                    Timber.d(apiResponse.body.toString())
                    _observableQueue.value = apiResponse.body
                }
                is ApiTokenInvalid -> {
                    // Any response type other than these two falls through the when and changes
                    // nothing.
                    postEventBusInvalidToken(apiResponse.code)
                }
            }
        }
    }

    fun requestServiceList() {
            viewModelScope.launch(handler) {
                when (val apiResponse = withContext(contextProvider.io) {
                    repository.requestQueueServiceList() }) {
                    is ApiSuccessResponse -> {
                        _observableServiceList.value = apiResponse.body
                    }
                    is ApiTokenInvalid -> {
                        postEventBusInvalidToken(apiResponse.code)
                    }
                }
            }
    }

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        // When this handler runs, observers of observableQueue receive null, while
        // observableServiceList keeps its last value.
        _observableQueue.value = null
    }
}
