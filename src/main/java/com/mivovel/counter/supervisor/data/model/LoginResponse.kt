/*
 * Maps a login reply's JSON keys onto Kotlin properties via Gson's SerializedName, alongside what
 * ResponseCode carries.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class LoginResponse (
    @SerializedName("token")
    var token:String,
    @SerializedName("incorrect_field")
    var incorrectField:String,
    @SerializedName("location")
    var location:String = "",
    @SerializedName("name")
    var name:String = "",
) : ResponseCode()
