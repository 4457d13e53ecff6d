/*
 * Request body with an optional search_text filter and a required language_code.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class CounterListRequest(@SerializedName("search_text") val search_text: String?, @SerializedName("language_code") val language_code: String) {
}
