/*
 * Request body setting a Boolean status for the suggestion named by suggestion_code.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class StatusSuggestionRequest(@SerializedName("suggestion_code") val suggestion_code: String, @SerializedName("status") val status: Boolean) {
}
