/*
 * Gson-mapped password change result that adds an incorrect_password flag to ResponseCode.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

class ChangePasswordResponse(
    @SerializedName("incorrect_password")
    var incorrectPassword: Boolean
) : ResponseCode()
