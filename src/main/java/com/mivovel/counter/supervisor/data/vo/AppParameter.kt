/*
 * Groups a token and a language with a board token that callers may leave out.
 */
package com.mivovel.counter.supervisor.data.vo

data class AppParameter(
    val token: String,
    val language: String,
    val boardToken: String = ""
)
