/*
 * Success holds a value, Fail an optional throwable, and Loading a flag that fits any ViewState
 * type.
 */
package com.mivovel.counter.supervisor.data.vo

sealed class ViewState<out T> {
    data class Success<T>(val value: T) : ViewState<T>()
    data class Fail<T>(val throwable: Throwable? = null) : ViewState<T>()
    data class Loading(val isLoading: Boolean) : ViewState<Nothing>()
}
