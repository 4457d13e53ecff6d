package stubs.server

import android.app.Application
import com.mivovel.counter.supervisor.data.di.networkModule
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.LoginRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupervisorServerTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun `the app's ServiceApi logs in at the stand-in and gets 9001 for a wrong token`() = runBlocking {
        StubServer.start()
        val api = startKoin { androidContext(RuntimeEnvironment.getApplication()); modules(networkModule) }.koin.get<ServiceApi>()

        val login = api.requestLogin(LoginRequest("anna", "anna1234", "BOARD-01", "en")).body()!!
        assertEquals("0000", login.code)
        assertTrue(login.token.isNotEmpty())
        assertEquals("0000", api.requestSettingDetail(login.token).body()!!.code)
        assertEquals("9001", api.requestSettingDetail("not-a-token").body()!!.code)
    }
}
