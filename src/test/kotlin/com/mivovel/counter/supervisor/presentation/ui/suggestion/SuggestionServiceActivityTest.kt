/*
 * Robolectric test of the suggestion screen against the stub server. After sign-in it waits for
 * two rows, turns the second row's switch on, and reloads until the fetched data shows it checked
 * with status "On". It then follows that row's more link into the detail screen and checks the
 * title and description shown there.
 */
package com.mivovel.counter.supervisor.presentation.ui.suggestion

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import com.mivovel.counter.supervisor.presentation.ui.setting.waitUntil
import com.mivovel.counter.supervisor.widget.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class SuggestionServiceActivityTest {

    /**
     * stopKoin clears Koin's global context so the next test's application can start Koin again
     * without a duplicate-start error; the stub server is reset after every test too.
     */
    @After
    fun tearDown() { stopKoin(); StubServer.reset() }

    @Test
    fun `a suggestion's switch is stored at the server and more opens its detail`() {
        signIn()
        val activity = Robolectric.buildActivity(SuggestionServiceActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.recyclerSuggestion)
        // Rows are read by child index, so index 1 is the second attached row view, which matches
        // the second suggestion only while nothing has scrolled.
        fun switch(row: Int) = list.getChildAt(row).requireViewById<SwitchButton>(R.id.switchButton)
        waitUntil { list.childCount == 2 }
        assertFalse(switch(1).isChecked)

        switch(1).performClick()
        // Reloading from the network on every poll means the condition can hold only once data
        // fetched back from the server shows the switch on and the status text updated.
        waitUntil { activity.reloadFromNetwork(); switch(1).isChecked && list.getChildAt(1).requireViewById<TextView>(R.id.tvStatus).text == "On" }
        list.getChildAt(1).requireViewById<TextView>(R.id.tvMore).performClick()
        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built by hand from that recorded intent.
        val detail = Robolectric.buildActivity(SuggestionServiceDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Loan advice", detail.requireViewById<TextView>(R.id.tvSuggestionTitle).text)
        assertEquals("Suggest booking an appointment for loans", detail.requireViewById<TextView>(R.id.tvSuggestionDescription).text)
    }
}
