/*
 * Pins down how ApiResponse.create classifies replies: by the body's return code for a successful
 * HTTP reply, and by body, status or exception otherwise.
 */
package com.mivovel.counter.supervisor.data.remote

import com.mivovel.counter.supervisor.data.model.ResponseCode
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class ApiResponseTest {

    private fun body(code: String, message: String = "") = ResponseCode().apply { this.code = code; this.message = message }

    @Test
    fun `create sorts the reply by its return code`() {
        // "0000" is success, "9001" is an invalid token, and any other code, such as "1002", is an
        // error carrying the body's message.
        val success = ApiResponse.create(Response.success(body("0000")))
        assertTrue(success is ApiSuccessResponse && success.body.code == "0000")

        val invalid = ApiResponse.create(Response.success(body("9001")))
        assertEquals("9001", (invalid as ApiTokenInvalid).code)

        val error = ApiResponse.create(Response.success(body("1002", "wrong board")))
        assertEquals("wrong board", (error as ApiErrorResponse).errorMessage)
    }

    @Test
    fun `create treats no body and 204 as empty, and an HTTP error as an error with its body or status`() {
        // A missing body and status 204 both give an empty response, even when the 204 carries a
        // "0000" body.
        assertTrue(ApiResponse.create(Response.success<ResponseCode>(null)) is ApiEmptyResponse)
        assertTrue(ApiResponse.create(Response.success(204, body("0000"))) is ApiEmptyResponse)
        assertEquals("Server down", (ApiResponse.create(Response.error<ResponseCode>(500, "Server down".toResponseBody())) as ApiErrorResponse).errorMessage)
        // With an empty error body, the message is the status code followed by Retrofit's default
        // message, giving "401 Response.error()".
        assertEquals("401 Response.error()", (ApiResponse.create(Response.error<ResponseCode>(401, "".toResponseBody())) as ApiErrorResponse).errorMessage)
        assertEquals("unknown error", ApiResponse.create<ResponseCode>(RuntimeException()).errorMessage)
    }
}
