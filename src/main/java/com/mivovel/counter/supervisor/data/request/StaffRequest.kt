/*
 * Request body whose staff_name defaults to an empty string when omitted.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class StaffRequest(@SerializedName("staff_name") val staffName : String = "") {
}
