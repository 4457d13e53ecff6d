/*
 * Request body for a password change; the constructor arguments are copied into mutable properties
 * keyed old_pass and new_pass.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class ChangePasswordRequest(oldPassword: String, newPassword: String) {
    @SerializedName("old_pass")
    var oldPassword: String = oldPassword

    @SerializedName("new_pass")
    var newPassword: String = newPassword
}
