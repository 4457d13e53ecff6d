/*
 * Loads staff data for a name and publishes it as a LiveData view state. requestStaff cancels the
 * previous job, then launches a new one in viewModelScope with the base class handler. The
 * repository call runs on the IO context. A success sets Success with the body, an invalid token
 * is passed to the base event bus, and a thrown error becomes Fail. onCleared cancels the pending
 * job.
 */
package com.mivovel.counter.supervisor.presentation.ui.staff

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.StaffWrapper
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.StaffRepository
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.testing.OpenForTesting
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OpenForTesting
class StaffViewModel(
        application: Application,
        contextProvider: CoroutineContextProvider,
        internal val repository: StaffRepository
) : BaseViewModel(application, contextProvider) {

    /**
     * Null until the first request; kept so a newer request or onCleared can cancel the one in
     * flight.
     */
    private var jobStaff: Job? = null

    internal val _observableStaffViewState = MutableLiveData<ViewState<StaffWrapper>>()
    val observableStaffViewState: LiveData<ViewState<StaffWrapper>> get() = _observableStaffViewState

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        // Any failed request becomes a Fail state, which stops the spinner.
        _observableStaffViewState.value = ViewState.Fail()
    }

    fun requestStaff(name: String) {
        jobStaff?.cancel()
        jobStaff = viewModelScope.launch(handler) {
            // The result returns to viewModelScope's main context, where setting value directly is
            // allowed; response types other than the two matched leave the state unchanged.
            when (val response = withContext(contextProvider.io) {
                repository.requestStaff(name)
            }) {
                is ApiSuccessResponse -> {
                    _observableStaffViewState.value = ViewState.Success(response.body)
                }
                is ApiTokenInvalid -> {
                    postEventBusInvalidToken(response.code)
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        jobStaff?.cancel()
    }
}
