/*
 * Gson target for settings detail: open/close and full-screen flags plus three counts. Each of
 * these defaults to false or 0 when its key is missing, and the class extends ResponseCode.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class SettingDetailWrapper(

    @field:SerializedName("open_close_flag") var isOpen : Boolean = false,
    @field:SerializedName("full_screen") var isFullScreen : Boolean = false,
    @field:SerializedName("amount_suggestion_service")  var amountSuggestion : Int = 0,
    @field:SerializedName("amount_service") var amountService : Int = 0,
    @field:SerializedName("amount_counter") var amountCounter : Int = 0

) : ResponseCode()
