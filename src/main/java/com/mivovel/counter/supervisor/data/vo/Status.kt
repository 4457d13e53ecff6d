/*
 * Lists the four states a Resource can report.
 */
package com.mivovel.counter.supervisor.data.vo

enum class Status {
    SUCCESS,
    ERROR,
    INVALID,
    LOADING
}
