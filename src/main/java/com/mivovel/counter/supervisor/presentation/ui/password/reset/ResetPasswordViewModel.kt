/*
 * Runs a password change through the repository and publishes the outcome as a view state.
 * resetPassword drops calls while an earlier job is active and rejects mismatched new passwords
 * without a network call. Otherwise it launches one coroutine and keeps its job so the guard and
 * onCleared can see it. Token-invalid responses go to postEventBusInvalidToken instead of changing
 * the state.
 */
package com.mivovel.counter.supervisor.presentation.ui.password.reset

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.remote.ApiErrorResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.ResetPasswordRepository
import com.mivovel.counter.supervisor.testing.OpenForTesting
import com.mivovel.counter.supervisor.util.CoroutineContextProvider

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

@OpenForTesting
class ResetPasswordViewModel(
    application: Application,
    contextProvider: CoroutineContextProvider,
    private val repository: ResetPasswordRepository
) : BaseViewModel(application, contextProvider) {

    /**
     * Last launched reset. It is null until the first launch and becomes inactive once it
     * completes or is cancelled, which reopens the guard.
     */
    private var jobResetPassword: Job? = null

    internal val _observableResetPasswordViewState = MutableLiveData<ResetPasswordViewState>()
    val observableResetPasswordViewState: LiveData<ResetPasswordViewState> get() = _observableResetPasswordViewState

    fun resetPassword(oldPassword: String, newPassword: String, confirmNewPassword: String) {
        // Ignore the request while a previous reset is still running
        if (jobResetPassword == null || (jobResetPassword != null && !jobResetPassword!!.isActive)) {
            // Exact, case-sensitive comparison: "abc" against "Abc" yields PasswordNotMatch, and
            // no job is started.
            if (newPassword != confirmNewPassword) {
                _observableResetPasswordViewState.value = ResetPasswordViewState.PasswordNotMatch
            } else {
                jobResetPassword = viewModelScope.launch(handler) {
                    val result = withContext(contextProvider.io) {
                        // Only the old and new passwords are sent; the confirmation is used only
                        // in the local check.
                        repository.requestResetPassword(oldPassword, newPassword)
                    }

                    when (result) {
                        is ApiSuccessResponse -> {
                            // A successful response can still report a wrong old password through
                            // this flag, which maps to Incorrect rather than Success.
                            if (result.body.incorrectPassword) {
                                _observableResetPasswordViewState.value = ResetPasswordViewState.Incorrect
                            } else {
                                _observableResetPasswordViewState.value = ResetPasswordViewState.Success
                            }
                        }
                        is ApiErrorResponse -> {
                            _observableResetPasswordViewState.value = ResetPasswordViewState.Error(result.errorMessage)
                        }
                        is ApiTokenInvalid -> {
                            // No view state is emitted here, so observers keep the previous value.
                            postEventBusInvalidToken(result.code)
                        }
                    }
                }
            }
        }
    }

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels an in-flight reset so its result is not posted after the view model is cleared.
        jobResetPassword?.cancel()
    }
}
