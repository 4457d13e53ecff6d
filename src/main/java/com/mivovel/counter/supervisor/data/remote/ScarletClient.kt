/*
 * Opens the app's WebSocket connection through Scarlet over the shared OkHttp client, and exposes
 * it as a WebSocketApi whose events arrive on coroutine channels. The connection runs only while
 * the app is in the foreground and the logged-in lifecycle is active.
 */
package com.mivovel.counter.supervisor.data.remote

import android.app.Application
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.presentation.ui.auth.LoggedInLifecycle
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.lifecycle.android.AndroidLifecycle
import com.tinder.scarlet.retry.ExponentialWithJitterBackoffStrategy
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory
import com.tinder.streamadapter.coroutines.CoroutinesStreamAdapterFactory
import okhttp3.OkHttpClient

class ScarletClient(
    private val application: Application,
    private val param: AppParameter,
    private val client: OkHttpClient,
    private val loggedInLifecycle: LoggedInLifecycle,
) {

    /**
     * Built once, on first access, so the token, board token and language from AppParameter are
     * read into the URL at that moment and kept for the life of this instance.
     */
    val webSocket: WebSocketApi by lazy {
        // After a dropped connection, Scarlet retries with exponential backoff plus jitter,
        // starting at 1000 ms and capped at 5000 ms.
        Scarlet.Builder()
            .webSocketFactory(
                client.newWebSocketFactory(
                    "wss://api.supervisor.example/CS_SupervisorWS/params?staff_token=${param.token}&board_token=${param.boardToken}&qlang=${param.language}"
                )
            )
            .addStreamAdapterFactory(CoroutinesStreamAdapterFactory())
            .backoffStrategy(ExponentialWithJitterBackoffStrategy(1000, 5000))
            .lifecycle(
              AndroidLifecycle.ofApplicationForeground(application).combineWith(loggedInLifecycle)
            )
            .build()
            .create()
    }
}
