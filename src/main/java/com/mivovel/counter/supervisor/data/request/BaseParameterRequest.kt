package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

/**
 * The body that carries only the language; the requests that need more extend it.
 */
open class BaseParameterRequest(@SerializedName("language_code") val languageCode: String)
