/*
 * Request body naming one service_code; the constructor parameter is copied into a read-only
 * annotated property.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class ServiceRequest(languageCode: String, serviceCode:String) : BaseParameterRequest(languageCode) {
    @SerializedName("service_code")
    val serviceCode: String = serviceCode
}
