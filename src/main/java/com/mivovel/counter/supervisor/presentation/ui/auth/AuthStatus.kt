/*
 * Two values that mark whether the user is logged in or out.
 */
package com.mivovel.counter.supervisor.presentation.ui.auth

enum class AuthStatus {
    LOGGED_IN, LOGGED_OUT
}
