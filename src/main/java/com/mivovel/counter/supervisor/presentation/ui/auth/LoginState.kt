/*
 * States of the login flow: loading, success with the response and its request (which may be
 * null), a language mapping with a reload flag, a JSON syntax error message, and failure.
 */
package com.mivovel.counter.supervisor.presentation.ui.auth

import com.mivovel.counter.supervisor.data.model.LoginResponse
import com.mivovel.counter.supervisor.data.request.LoginRequest

sealed class LoginState {
    class LoginLoading(var isLoading: Boolean) : LoginState()
    data class Success(val response: LoginResponse, val request: LoginRequest?) : LoginState()
    data class MappingLanguage(val mapping: String?, val isReloadApp: Boolean) : LoginState()
    class JsonSyntaxError(val message: String) : LoginState()
    object Fail : LoginState()
}
