/*
 * Checks that the launch intent opens the splash screen, and that the splash hands over to the
 * sign-in screen between 1.5 and 2.1 s and finishes itself.
 */
package com.mivovel.counter.supervisor.presentation.ui

import android.os.Looper
import com.mivovel.counter.supervisor.presentation.ui.auth.AuthenticationActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() {
        // Stops the global Koin context the app started, so the next test's application can start
        // it again.
        stopKoin()
    }

    @Test
    fun `the launcher shows the splash, then the sign-in screen after 2 s`() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launcher.component!!.className)

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
        // After 1.5 s of looper time, nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNull(shadowOf(app).nextStartedActivity)

        // Another 0.6 s, 2.1 s in all, is enough for the sign-in screen to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(true, splash.isFinishing)
    }
}
