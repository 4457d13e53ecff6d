/*
 * Loads counter service lists from the repository for an optional search term and exposes them as
 * LiveData. Each request cancels the one before it, runs the repository call on the IO context,
 * then publishes the counters from a success response or reports an invalid token through the base
 * class helper. Any other response type is ignored.
 */
package com.mivovel.counter.supervisor.presentation.ui.service

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.CounterResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.ServiceRepository
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ServiceViewModel(
    application: Application,
    contextProvider: CoroutineContextProvider,
    private val repository: ServiceRepository
) : BaseViewModel(application, contextProvider) {

    /**
     * Holds the latest request so a new search cancels it, and a cancelled request never publishes
     * its list.
     */
    private var jobCounter: Job? = null

    private val _observableCounter = MutableLiveData<List<CounterResponse>>()
    val observableCounter: LiveData<List<CounterResponse>> = _observableCounter

    /**
     * Catch exception launch request api
     */
    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
    }

    fun requestServiceList(search: String?) {
        jobCounter?.cancel()
        jobCounter = viewModelScope.launch(handler) {
            val apiResponse= withContext(contextProvider.io){
                repository.requestCounterServiceList(search)
            }

            when(apiResponse) {
                is ApiSuccessResponse -> {
                    // Assigning value directly fits here because viewModelScope resumes on the
                    // main thread after withContext.
                    _observableCounter.value = apiResponse.body.counters
                }
                is ApiTokenInvalid -> postEventBusInvalidToken(apiResponse.code)
            }
        }
    }
}
