/*
 * Request body carrying only a board_token string, serialized by Gson.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class DateRequest(@SerializedName("board_token") val boardToken: String) {
}
