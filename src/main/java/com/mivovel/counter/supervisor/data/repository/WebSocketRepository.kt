/*
 * Passes WebSocket events and outgoing text straight through to WebSocketApi, with no state or
 * transformation of its own.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.remote.WebSocketApi
import com.mivovel.counter.supervisor.testing.OpenForTesting
import com.tinder.scarlet.WebSocket
import kotlinx.coroutines.channels.ReceiveChannel

@OpenForTesting
class WebSocketRepository(private val socket: WebSocketApi) {

    /**
     * Events arrive as a coroutine ReceiveChannel.
     */
    fun observeWebSocket(): ReceiveChannel<WebSocket.Event> = socket.observeWebSocket()

    fun sendMessage(message: String){
        socket.sendMessage(message)
    }
}
