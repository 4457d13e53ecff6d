package com.mivovel.counter.supervisor.presentation.ui.setting

import android.os.Looper
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.LoginRequest
import com.mivovel.counter.supervisor.util.LocalPreferences
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/** Signs in at the server stand-in as the login screen does, and stores the login. */
fun signIn(password: String = "anna1234"): String = runBlocking {
    StubServer.start()
    val request = LoginRequest("anna", password, "BOARD-01", "en")
    val login = GlobalContext.get().koin.get<ServiceApi>().requestLogin(request).body()!!
    LocalPreferences(RuntimeEnvironment.getApplication()).apply { setLogin(login); setLoginRequest(request) }
    login.token
}

/** Runs the main looper until the condition holds (network replies arrive on other threads). */
fun waitUntil(condition: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("condition not met")
}
