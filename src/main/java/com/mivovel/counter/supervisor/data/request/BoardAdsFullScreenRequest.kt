/*
 * Request body holding one Boolean, serialized by Gson under the key full_screen.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class BoardAdsFullScreenRequest(@SerializedName("full_screen") val fullScreen: Boolean) {
}
