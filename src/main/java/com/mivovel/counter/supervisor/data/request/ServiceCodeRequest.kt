/*
 * One service_code with its integer priority, used as the element type of
 * UpdateCounterServiceRequest's list.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class ServiceCodeRequest(@SerializedName("service_code") val serviceCode: String,@SerializedName("priority") val priority: Int) {
}
