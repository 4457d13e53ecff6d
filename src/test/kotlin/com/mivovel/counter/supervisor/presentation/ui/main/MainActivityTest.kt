/*
 * Drives MainActivity under Robolectric against the stub server. setUp signs in, builds the
 * activity through setup and waits until the network icon shows online; tearDown pauses, stops and
 * destroys it before stopping Koin. The getters read the fragment in the content container on each
 * use, so screen follows tab changes, while dashboard casts that fragment to StatisticFragment and
 * fails if another tab is showing. Tests cover tab switching and the double-back exit, the
 * dashboard contents and card taps, an appointment confirmed on the server, and the network and
 * printer icons.
 */
package com.mivovel.counter.supervisor.presentation.ui.main

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.manager.printer.PrinterStatus
import com.mivovel.counter.supervisor.presentation.ui.appointment.AppointmentFragment
import com.mivovel.counter.supervisor.presentation.ui.counter.CounterActivity
import com.mivovel.counter.supervisor.presentation.ui.dialog.NotificationConfirmDialog
import com.mivovel.counter.supervisor.presentation.ui.service.ServiceFragment
import com.mivovel.counter.supervisor.presentation.ui.setting.SettingFragment
import com.mivovel.counter.supervisor.presentation.ui.statistic.ServiceStateView
import com.mivovel.counter.supervisor.presentation.ui.statistic.StatisticFragment
import com.mivovel.counter.supervisor.presentation.ui.statistic.StatisticViewModel
import com.mivovel.counter.supervisor.presentation.ui.waitUntil
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import stubs.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MainActivityTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val screen get() = activity.supportFragmentManager.findFragmentById(R.id.fmContentContainer)
    private val dashboard get() = screen as StatisticFragment
    /**
     * The first NotificationConfirmDialog among the dashboard's child fragments, or null before
     * one has been added.
     */
    private val popup get() = dashboard.childFragmentManager.fragments.filterIsInstance<NotificationConfirmDialog>().firstOrNull()

    @Before
    fun setUp() {
        StubServer.reset()
        signIn()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The app's own internet check reaches the server stand-in and reports the network.
        waitUntil { icon(R.id.ivNetworkStatus) == R.drawable.ic_network_on }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        stopKoin()
    }

    /**
     * Compares icons by the resource id their drawable was created from, not by pixels.
     */
    private fun icon(id: Int) = shadowOf(activity.requireViewById<ImageView>(id).drawable).createdFromResId
    /**
     * Looks views up inside parent, by default the dashboard's root; title and count first find a
     * row by id and then read that row's tvTitle or tvCount.
     */
    private fun text(id: Int, parent: View = dashboard.requireView()) = parent.requireViewById<TextView>(id).text.toString()
    private fun title(id: Int, parent: View = dashboard.requireView()) = text(R.id.tvTitle, parent.requireViewById(id))
    private fun count(id: Int) = text(R.id.tvCount, dashboard.requireView().requireViewById(id))
    private fun card(position: Int) = dashboard.requireView().requireViewById<RecyclerView>(R.id.rvCategory)
        .findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun `tabs swap the four screens and back twice within two seconds leaves`() {
        val tabs = activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertTrue(screen is StatisticFragment)
        // Each tab id is paired with the fragment class it must show; the statistic tab is last,
        // so the loop ends back on the dashboard.
        mapOf(R.id.action_appointment to AppointmentFragment::class, R.id.action_service to ServiceFragment::class,
            R.id.action_setting to SettingFragment::class, R.id.action_statistic to StatisticFragment::class).forEach { (tab, kind) ->
            tabs.selectedItemId = tab
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(kind.isInstance(screen))
        }

        // The first press is followed by 2100 ms of looper time, so the second press falls outside
        // the two-second window and only shows the toast again.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.default_txt_please_click_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // This third press comes within two seconds of the second, so the activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `dashboard shows branch, header and categories, and a card opens its counters`() {
        // Waits for the last-update text and three category cards, the point where the dashboard
        // data has been bound.
        waitUntil { text(R.id.tvLastDate).isNotEmpty() && dashboard.requireView().requireViewById<RecyclerView>(R.id.rvCategory).childCount == 3 }

        assertEquals("Central Branch", title(R.id.tviBranch))
        assertEquals("Anna Supervisor", title(R.id.tviName))
        assertEquals("Categories: 3", title(R.id.tvCategory))
        assertEquals(listOf("1", "1", "2"), listOf(R.id.currentQueue, R.id.currentQueueMobile, R.id.currentQueueAppointment).map(::count))
        // The date part must be today's date in the d MMM yyyy pattern; only the prefix is
        // compared because the time varies.
        assertTrue(text(R.id.tvLastDate).startsWith("Data as of ${LocalDate.now().format(DateTimeFormatter.ofPattern("d MMM yyyy"))} Time: "))
        assertEquals("Loans", text(R.id.tvTitle, card(2)))
        assertEquals("1 queues", text(R.id.tvCurrentQueue, card(2)))
        // The adapter is kept so its itemCount can be checked after the data is replaced.
        val cards = dashboard.requireView().requireViewById<RecyclerView>(R.id.rvCategory).adapter!!

        // Tapping the first card starts CounterActivity with that service's name and code as
        // string extras.
        card(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CounterActivity::class.java.name, started.component!!.className)
        assertEquals("Deposit", started.getStringExtra("com.mivovel.counter.supervisor.ARGS_SERVICE_NAME"))
        assertEquals("A", started.getStringExtra("com.mivovel.counter.supervisor.ARGS_SERVICE_CODE"))

        // An empty list from the view model empties the cards along with the count.
        ViewModelProvider(dashboard).get(StatisticViewModel::class.java)._observableDataStateView.value = ServiceStateView.Data(emptyList())
        // Checked without idling: setting a LiveData value on the main thread delivers it to
        // active observers at once.
        assertEquals("Categories: 0", title(R.id.tvCategory))
        assertEquals(0, cards.itemCount)
    }

    @Test
    fun `a confirmed appointment redraws its card and pops up, and a tap opens the appointment tab`() {
        waitUntil { text(R.id.tvLastDate).isNotEmpty() && dashboard.requireView().requireViewById<RecyclerView>(R.id.rvCategory).childCount == 3 }
        // It joins the Loans queue: the socket's queuedata redraws the card, and confirmq pops it up.
        assertTrue(StubServer.confirmAppointment("R001"))
        // Both effects are awaited together: the Loans card going from 1 to 2 queues, and the
        // popup showing.
        waitUntil { text(R.id.tvCurrentQueue, card(2)) == "2 queues" && popup?.dialog?.isShowing == true }

        // The popup's views live in its dialog window, so lookups start from that window's decor
        // view.
        val view = popup!!.dialog!!.window!!.decorView
        assertEquals("R001", text(R.id.tvQueueNumber, view))
        assertEquals("Appointment confirmed: 10:30", title(R.id.tivConfirmTime, view))
        // The confirmation has just happened, so the relative time reads as a few seconds ago.
        assertEquals("a few seconds ago", text(R.id.tvTimeDuration, view))

        // Tapping the confirm area selects the appointment tab and swaps in its fragment once the
        // looper idles.
        view.requireViewById<View>(R.id.parentViewConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.action_appointment, activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        assertTrue(screen is AppointmentFragment)
    }

    @Test
    fun `status bar shows network and printer, and the dashboard hears it`() {
        // setUp waited for the app's check to report the network; the dashboard shows its statistics.
        assertEquals(View.GONE, dashboard.requireView().requireViewById<View>(R.id.parentNetwork).visibility)
        assertEquals(View.VISIBLE, dashboard.requireView().requireViewById<View>(R.id.parentRecyclerView).visibility)
        // No printer service runs in this test, so the printer icon starts off.
        assertEquals(R.drawable.ic_printer_off, icon(R.id.ivPrinterStatus))

        // A connected status posted on the default EventBus, as the printer service would post it,
        // turns on only the printer icon.
        EventBus.getDefault().post(PrinterStatus.PrinterConnected(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(R.drawable.ic_network_on, R.drawable.ic_printer_on), listOf(icon(R.id.ivNetworkStatus), icon(R.id.ivPrinterStatus)))
    }
}
