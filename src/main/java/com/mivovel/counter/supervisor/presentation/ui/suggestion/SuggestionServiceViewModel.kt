/*
 * Loads suggestion-service data and updates a suggestion's status through the repository, running
 * each request on the IO context and returning to the view-model scope. It publishes the fetched
 * wrapper through a read-only LiveData. A token-invalid response in either request is forwarded
 * with its code through postEventBusInvalidToken. The fetch job is kept in a field so a new fetch,
 * or clearing the view model, cancels the one still running.
 */
package com.mivovel.counter.supervisor.presentation.ui.suggestion

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.SuggestionServiceWrapper
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.SuggestionServiceRepository
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class SuggestionServiceViewModel constructor(application: Application, contextProvider: CoroutineContextProvider, private val repository: SuggestionServiceRepository): BaseViewModel(application, contextProvider) {

    //==============================================================================================
    //Start variable
    //==============================================================================================

    private var jobRequestSuggestion: Job? = null
    /**
     * Only this class writes the value; observers read it through observableSuggestionService, so
     * the UI cannot push values back.
     */
    private val _observableSuggestionService: MutableLiveData<SuggestionServiceWrapper?> = MutableLiveData()

    //==============================================================================================
    //End variable
    //==============================================================================================

    //==============================================================================================
    //Start observable
    //==============================================================================================

    val observableSuggestionService: LiveData<SuggestionServiceWrapper?> = _observableSuggestionService

    //==============================================================================================
    //End observable
    //==============================================================================================

    //==============================================================================================
    //Start function
    //==============================================================================================
    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        // A failed request clears the result, to null, so observers can tell it apart.
        _observableSuggestionService.value = null
        // The value is cleared before logging, so observers are notified even when logging is
        // silenced.
        Timber.e(throwable)
    }

    fun requestSuggestionService() {
        // Cancelling the previous fetch means a slower, older response can never overwrite the
        // result of a newer one.
        jobRequestSuggestion?.cancel()
        jobRequestSuggestion = viewModelScope.launch(handler) {
            // withContext suspends instead of blocking, and resumes on viewModelScope's main
            // dispatcher, which setting LiveData.value requires.
            val response = withContext(contextProvider.io) {
                repository.requestSuggestionService()
            }
            // Any response other than these two types leaves the current value unchanged.
            when (response) {
                is ApiSuccessResponse -> {
                    // The body may itself be null, which observers see the same way as a failure.
                    _observableSuggestionService.value = response.body
                }
                is ApiTokenInvalid -> {
                    postEventBusInvalidToken(response.code)
                }
            }
        }
    }

    override fun onCleared() {
        // Stops a pending fetch so it cannot write to the LiveData after the view model is
        // cleared.
        jobRequestSuggestion?.cancel()
        super.onCleared()
    }

    /**
     * This job is not stored, so repeated calls run side by side and are not cancelled.
     */
    fun updateStatusSuggestionService(code: String, status: Boolean) {
        viewModelScope.launch(handler) {
            val response = withContext(contextProvider.io) {
                repository.updateStatusSuggestion(code, status)
            }
            // A successful update does not refresh observableSuggestionService, so callers must
            // call requestSuggestionService to see the new status.
            when (response) {
                is ApiSuccessResponse -> {
                }
                is ApiTokenInvalid -> {
                    postEventBusInvalidToken(response.code)
                }
            }
        }
    }

    //==============================================================================================
    //End function
    //==============================================================================================

}
