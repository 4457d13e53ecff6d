/*
 * Scarlet interface for the socket: events arrive on a channel, and text messages go out.
 */
package com.mivovel.counter.supervisor.data.remote

import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import kotlinx.coroutines.channels.ReceiveChannel

interface WebSocketApi {

    @Receive
    fun observeWebSocket(): ReceiveChannel<WebSocket.Event>

    @Send
    fun sendMessage(message: String)

}
