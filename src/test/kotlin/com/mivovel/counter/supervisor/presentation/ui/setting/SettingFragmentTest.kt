/*
 * Opens MainActivity on the settings tab after signing in and checks the setting rows against the
 * stub server's setting detail: the counter and suggestion rows end with their counts,
 * queue-online is on and full-screen ads are off. Clicking the full-screen switch must save the
 * new state on the server. The test confirms this by reading the detail back through the app's own
 * ServiceApi from Koin, and also checks that the open flag is still true.
 */
package com.mivovel.counter.supervisor.presentation.ui.setting

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.presentation.ui.main.MainActivity
import com.mivovel.counter.supervisor.widget.SwitchButton
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {

    @After
    fun tearDown() { stopKoin(); StubServer.reset() }

    @Test
    fun `settings show the server's detail and a switch stores its new state`() {
        val token = signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_setting
        // Settings rows reuse the same inner ids, so a view is found inside its row first.
        fun <T : View> view(row: Int, id: Int) = activity.requireViewById<View>(row).requireViewById<T>(id)
        // The counter row ending in (3) marks the detail as loaded.
        waitUntil { view<TextView>(R.id.counterServiceSetting, R.id.tv_setting).text.endsWith("(3)") }
        assertTrue(view<TextView>(R.id.suggestionServiceSetting, R.id.tv_setting).text.endsWith("(1)"))
        assertTrue(view<SwitchButton>(R.id.switchOpenQueueOnline, R.id.switchButton).isChecked)
        val fullScreen = view<SwitchButton>(R.id.switchOpenAdsFullScreen, R.id.switchButton)
        assertFalse(fullScreen.isChecked)

        fullScreen.performClick()
        val api = GlobalContext.get().koin.get<ServiceApi>()
        // Polls the server until the switch's save lands; each poll is a blocking call made from
        // the test thread.
        waitUntil { runBlocking { api.requestSettingDetail(token).body()!!.isFullScreen } }
        assertEquals("On", view<TextView>(R.id.switchOpenAdsFullScreen, R.id.tvStatus).text)
        // Saving one switch must leave the open flag on the server unchanged.
        assertTrue(runBlocking { api.requestSettingDetail(token).body()!!.isOpen })
    }
}
