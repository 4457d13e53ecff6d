/*
 * Request body whose single Boolean is serialized under open_close_flag.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class QueueStatusRequest(@SerializedName("open_close_flag") val flag: Boolean) {
}
