/*
 * The outcomes of a return code: success, invalid token, or an error with its message.
 */
package com.mivovel.counter.supervisor.util

sealed class ResponseCodeState {
    class Success(val code: String) : ResponseCodeState()
    class InvalidToken(val code: String) : ResponseCodeState()
    class Error(val code: String, val message: String) : ResponseCodeState()
}
