/*
 * Outcomes of a password reset request, observed and turned into dialogs.
 */
package com.mivovel.counter.supervisor.presentation.ui.password.forgot

sealed class ForgotPasswordState {
    object Success : ForgotPasswordState()

    object Fail : ForgotPasswordState()

    object EmailInvalid : ForgotPasswordState()
}
