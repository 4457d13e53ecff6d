/*
 * The request body holds only the email, serialised as "email".
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class ForgotPasswordRequest(@SerializedName("email") val email: String)
