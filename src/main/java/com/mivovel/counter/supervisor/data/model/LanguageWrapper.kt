/*
 * Gson model for a response whose "lstLanguage" array becomes LanguageResponse items.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class LanguageWrapper (
    @SerializedName("lstLanguage")
    var language: List<LanguageResponse> = listOf()
) : ResponseCode()
