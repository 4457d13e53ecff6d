/*
 * Loads the list of service types and changes one service type's status, running each repository
 * call on the provider's IO context inside viewModelScope. Load results reach observers through
 * one LiveData as ViewState values: Loading(true), then Success for a successful response, then
 * Loading(false). An invalid-token response goes to postEventBusInvalidToken instead of producing
 * Success. Status updates publish nothing to the LiveData.
 */
package com.mivovel.counter.supervisor.presentation.ui.type

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.ServiceTypeWrapper
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.ServiceTypeRepository
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.testing.OpenForTesting
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@OpenForTesting
class ServiceTypeViewModel(
        application: Application,
        contextProvider: CoroutineContextProvider,
        private val repository: ServiceTypeRepository,
) : BaseViewModel(application, contextProvider) {

    /**
     * Tracks only the current load, so a repeated request or onCleared can cancel it.
     */
    private var jobServiceType: Job? = null

    /**
     * Written with value, so writes happen inside viewModelScope, which runs on the main thread;
     * only the repository call moves to IO.
     */
    private val _observableServiceTypeViewState = MutableLiveData<ViewState<ServiceTypeWrapper>>()
    val observableServiceTypeViewState: LiveData<ViewState<ServiceTypeWrapper>>
        get() = _observableServiceTypeViewState

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
        // Every failure reaches observers as Fail, which ends their loading state.
        _observableServiceTypeViewState.value = ViewState.Fail()
    }

    fun requestServiceType() {
        // Cancelling first keeps an older, slower response from overwriting a newer one.
        jobServiceType?.cancel()
        jobServiceType = viewModelScope.launch(handler) {
            _observableServiceTypeViewState.value = ViewState.Loading(true)

            val response = withContext(contextProvider.io) {
                repository.requestServiceType()
            }
            if (response is ApiSuccessResponse) {
                _observableServiceTypeViewState.value = ViewState.Success(response.body)
            } else if (response is ApiTokenInvalid) {
                postEventBusInvalidToken(response.code)
            }

            // Runs after success, invalid-token and any other response alike; a thrown exception
            // skips it.
            _observableServiceTypeViewState.value = ViewState.Loading(false)
        }
    }

    fun requestUpdateServiceTypeStatus(serviceCode: String, status: Boolean) {
        // Not stored in a job, so several status updates can run at once and none is cancelled by
        // a new call.
        viewModelScope.launch(handler) {
            val response = withContext(contextProvider.io) {
                repository.updateServiceTypeStatus(serviceCode, status)
            }
           if (response is ApiSuccessResponse) {
            } else if (response is ApiTokenInvalid) {
                postEventBusInvalidToken(response.code)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        jobServiceType?.cancel()
    }
}
