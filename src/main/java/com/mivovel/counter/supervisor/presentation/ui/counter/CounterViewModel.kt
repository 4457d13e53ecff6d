/*
 * Loads the counters for one service code from the repository and exposes them to the UI as
 * read-only LiveData. The first load starts from init, and requestDisplayCounter can be called
 * again to refresh. The repository call runs on the provider's io context, and the result is
 * written back on viewModelScope's context.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.CounterResponse
import com.mivovel.counter.supervisor.data.remote.ApiErrorResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class CounterViewModel(application: Application,
                       private val serviceCode: String,
                       contextProvider:
                       CoroutineContextProvider,
                       private val repository: CounterServiceRepository
): BaseViewModel(application, contextProvider){


    private val _observableCounter = MutableLiveData<List<CounterResponse>>()

    init {
        // Load the counters as soon as the view model is created
        requestDisplayCounter()
    }

    val observableCounter: LiveData<List<CounterResponse>>
        get() = _observableCounter


    fun requestDisplayCounter() {
        viewModelScope.launch(handler){

            val response = withContext(contextProvider.io){
                repository.requestDisplayCounter(serviceCode)
            }
            // Any response that is neither success nor error leaves the current list unchanged.
            if (response is ApiSuccessResponse){
                Timber.d("api response: ${response.body}")
                // Setting value needs the main thread; this is safe because withContext has
                // returned to viewModelScope's main dispatcher.
                _observableCounter.value = response.body.counters

            } else if (response is ApiErrorResponse){
                // An API error replaces any earlier list with an empty one, so observers never
                // keep showing stale counters.
                _observableCounter.value = listOf()
            }

        }
    }

    fun testRequestDisplayCounter(){
        requestDisplayCounter()
    }

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        // Thrown failures are only logged, and observableCounter keeps its previous value.
        Timber.e(throwable)
    }

}
