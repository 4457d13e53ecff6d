/*
 * Runs a forgot-password request and publishes its outcome as LiveData. submit checks the email
 * format first and emits EmailInvalid at once if it fails. Otherwise it clears the state to null,
 * calls the repository on the io context and maps the response to Success or Fail.
 */
package com.mivovel.counter.supervisor.presentation.ui.password.forgot

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.remote.ApiErrorResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.repository.ForgotPasswordRepository
import com.mivovel.counter.supervisor.data.request.ForgotPasswordRequest
import com.mivovel.counter.supervisor.testing.OpenForTesting
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import com.mivovel.counter.supervisor.util.isEmailPattern

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

@OpenForTesting
class ForgotPasswordViewModel(
    application: Application,
    contextProvider: CoroutineContextProvider,
    private val repository: ForgotPasswordRepository
) : BaseViewModel(application, contextProvider) {

    /**
     * Writable within the module, while the UI reads the read-only view below. Null means no
     * outcome yet or a request still running.
     */
    internal val _observableForgotPassword = MutableLiveData<ForgotPasswordState?>()
    val observableForgotPassword: LiveData<ForgotPasswordState?> get() = _observableForgotPassword

    fun submit(request: ForgotPasswordRequest) {
        if (request.email.isEmailPattern()) {
            viewModelScope.launch(handler) {
                // Cleared first so that observers see null while the request runs, not the
                // previous outcome.
                _observableForgotPassword.value = null

                val result = withContext(contextProvider.io) {
                    repository.forgotPassword(request)
                }
                // Any other result type leaves the state at null.
                when (result) {
                    is ApiSuccessResponse -> {
                        _observableForgotPassword.value = ForgotPasswordState.Success
                    }
                    is ApiErrorResponse -> {
                        _observableForgotPassword.value = ForgotPasswordState.Fail
                    }
                }
            }
        } else {
            // Set synchronously, so submit must be called on the main thread, as LiveData requires
            // for setting value.
            _observableForgotPassword.value = ForgotPasswordState.EmailInvalid
        }
    }

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
    }
}
