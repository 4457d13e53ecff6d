/*
 * Gson model turning the "lang" array into Lang entries, empty when absent.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class LanguageDisplay (
    @SerializedName("lang")
    var lang: List<Lang> = listOf()
)
