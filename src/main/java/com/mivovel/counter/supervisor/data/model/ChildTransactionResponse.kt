/*
 * Gson-mapped child transaction entry with a check flag, service code and service name, whose
 * ERROR-level deprecation makes any Kotlin reference fail to compile.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

@Deprecated(
    "",
    level = DeprecationLevel.ERROR
)
data class ChildTransactionResponse(
    @SerializedName("is_check")
    var isCheck: Boolean = false,

    @SerializedName("service_code")
    var serviceCode: String = "",

    @SerializedName("service_name")
    var serviceName: String = ""
)
