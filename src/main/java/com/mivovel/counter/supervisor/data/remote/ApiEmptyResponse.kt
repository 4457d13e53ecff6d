package com.mivovel.counter.supervisor.data.remote

import com.mivovel.counter.supervisor.data.model.ResponseCode

/**
 * Separate class for responses without a usable body (e.g. HTTP 204), so that ApiSuccessResponse's body is non-null.
 */
class ApiEmptyResponse<T: ResponseCode> : ApiResponse<T>()
