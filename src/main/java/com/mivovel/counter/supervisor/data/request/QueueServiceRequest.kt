/*
 * Request body pairing a board_token with a language_code, both non-null strings.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class QueueServiceRequest(@SerializedName("board_token") val board_token: String, @SerializedName("language_code") val language_code: String) {
}
