/*
 * Gson model that extends ResponseCode with the lstSuggestionService array, which is empty by
 * default.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class SuggestionServiceWrapper(
    @SerializedName("lstSuggestionService") var lstSuggestionService: List<LstSuggestionService> = emptyList()
) : ResponseCode()
