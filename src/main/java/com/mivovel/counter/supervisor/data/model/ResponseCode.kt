/*
 * Gson-mapped return code and message; the class is open so response bodies such as
 * QueueServiceWrapper inherit both.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel(analyze = [ResponseCode::class])
open class ResponseCode(
    @SerializedName("return_code")
    var code: String = "",
    @SerializedName("return_message")
    var message: String = ""
)
