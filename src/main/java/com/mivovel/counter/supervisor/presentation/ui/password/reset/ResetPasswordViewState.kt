/*
 * Outcomes of a password reset that the reset view model publishes to its observers.
 */
package com.mivovel.counter.supervisor.presentation.ui.password.reset

sealed class ResetPasswordViewState {

    object Success : ResetPasswordViewState()

    object PasswordNotMatch : ResetPasswordViewState()

    object Incorrect : ResetPasswordViewState()

    class Error(val message: String) : ResetPasswordViewState()
}
