/*
 * Request body assigning a counter a list of ServiceCodeRequest entries, each a service code with
 * its priority.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class UpdateCounterServiceRequest(@SerializedName("counter_code")val counter_code :String,@SerializedName("service_code_list")val service_code_list :List<ServiceCodeRequest>) {
}
