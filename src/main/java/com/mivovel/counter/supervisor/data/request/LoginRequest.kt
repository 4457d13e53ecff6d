/*
 * Data class login body; language_code must be given, while login_name, password and board_token
 * default to null.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("login_name") var login_name: String? = null,
    @SerializedName("password") var password: String? = null,
    @SerializedName("board_token") var board_token: String? = null,
    @SerializedName("language_code") var language_code: String
)
