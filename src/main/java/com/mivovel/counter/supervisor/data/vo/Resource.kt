/*
 * Pairs a Status with optional data and message; the factories fix which fields each status fills,
 * with only error setting a message and invalid carrying no data.
 */
package com.mivovel.counter.supervisor.data.vo

data class Resource<T>(val status: Status , val data : T? , val message : String?) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(msg: String, data: T?): Resource<T> = Resource(Status.ERROR, data, msg)
        fun <T> invalid(): Resource<T> = Resource(Status.INVALID, null, null)
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
