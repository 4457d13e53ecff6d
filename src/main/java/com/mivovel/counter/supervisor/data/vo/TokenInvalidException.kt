/*
 * A Throwable that carries only the given message, with no cause.
 */
package com.mivovel.counter.supervisor.data.vo

class TokenInvalidException(message: String) : Throwable(message)
