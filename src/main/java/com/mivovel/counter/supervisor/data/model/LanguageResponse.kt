/*
 * Gson model for one language where JSON keys fill renamed properties, e.g. "language_name" fills
 * localName.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class LanguageResponse(
    @SerializedName("language_code")
    var code: String = "",
    @SerializedName("language_name")
    var localName: String = "",
    @SerializedName("order_no")
    var orderNo: Int = 0
)
