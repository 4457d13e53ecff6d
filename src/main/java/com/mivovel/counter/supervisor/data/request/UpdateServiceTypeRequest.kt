/*
 * Request body setting a Boolean status for the service named by service_code.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class UpdateServiceTypeRequest(@SerializedName("service_code") val service_code: String, @SerializedName("status") val status: Boolean) {
}
