/*
 * Holds one suggestion entry read from snake_case JSON keys; since every property has a default,
 * Kotlin also generates a no-argument constructor.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class LstSuggestionService(
    @SerializedName("status")
    var status:Boolean = false,
    @SerializedName("suggestion_code")
    var suggestionCode:String = "",
    @SerializedName("suggestion_desc")
    var suggestionDesc:String = "",
    @SerializedName("suggestion_title")
    var suggestionTitle:String = "",
)
