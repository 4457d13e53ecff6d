/*
 * Gson model for one language entry with code, name, link and version, all strings defaulting to
 * empty.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class Lang(
    @SerializedName("language_code")
    var languageCode: String = "",
    @SerializedName("language_name")
    var languageName: String = "",
    @SerializedName("link")
    var link: String = "",
    @SerializedName("version")
    var version: String = ""
)
