/*
 * Request body with an integer staff_id and a mutable language_code.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class StaffDetailRequest(@SerializedName("staff_id") val staffId: Int, @SerializedName("language_code") var languageCode: String) {
}
