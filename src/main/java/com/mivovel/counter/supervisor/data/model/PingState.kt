/*
 * Pairs a message with a Long timestamp; as a plain class, equality is by identity.
 */
package com.mivovel.counter.supervisor.data.model

class PingState(
    var message:String,
    var timestamp:Long
)
