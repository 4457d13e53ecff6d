/*
 * Runs the appointment tab against the stub server. Setup signs in, builds MainActivity, waits for
 * the network icon and switches to the appointment tab. One test checks the day-grouped list,
 * search by queue number, refresh, a failing refresh and an empty search. The other picks a date
 * in the date dialog and follows it to the result screen. waitUntil covers replies that arrive off
 * the main thread.
 */
package com.mivovel.counter.supervisor.presentation.ui.appointment

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.presentation.ui.appointment.search.SearchAppointmentResultActivity
import com.mivovel.counter.supervisor.presentation.ui.main.MainActivity
import com.mivovel.counter.supervisor.presentation.ui.pullToRefresh
import com.mivovel.counter.supervisor.presentation.ui.waitUntil
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import stubs.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class AppointmentJobsTest {

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Valid only after setUp has switched to the appointment tab.
     */
    private val screen get() = controller.get().supportFragmentManager.findFragmentById(R.id.fmContentContainer) as AppointmentFragment
    /**
     * Dates follow the real clock, so day(2, "yyyy-MM-dd") is the date two days from today.
     */
    private fun day(plus: Long, pattern: String) = LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern(pattern))

    @Before
    fun setUp() {
        StubServer.reset()
        signIn()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The app's own internet check reaches the server stand-in and reports the network.
        waitUntil { shadowOf(controller.get().requireViewById<ImageView>(R.id.ivNetworkStatus).drawable).createdFromResId == R.drawable.ic_network_on }
        // Selecting the menu item swaps the fragment, and idle runs that transaction before the
        // tests read screen.
        controller.get().requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_appointment
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        stopKoin()
    }

    /**
     * The id may point at a TextView or at a container holding tvTitle; this throws if the row
     * isn't laid out.
     */
    private fun RecyclerView.text(position: Int, id: Int) = findViewHolderForAdapterPosition(position)!!.itemView.requireViewById<View>(id)
        .let { (it as? TextView ?: it.requireViewById(R.id.tvTitle)).text.toString() }

    /**
     * Headers aren't among the list's children, so one is created and bound for the position
     * through the adapter.
     */
    private fun header(list: RecyclerView, position: Int) = (list.adapter as AppointmentAdapter).let { adapter ->
        adapter.onCreateHeaderViewHolder(list).also { adapter.onBindHeaderViewHolder(it, position) }.tvHeaderTitle
    }

    @Test
    fun `appointments list under day headers, search by queue number and refresh, and no match shows the empty view`() {
        val view = screen.requireView()
        val list = view.requireViewById<RecyclerView>(R.id.rvService)
        // Three rows: two today and one two days ahead, as the header counts show.
        waitUntil { list.childCount == 3 }
        assertEquals("Today ${day(0, "d MMM yyyy")} (2 Q)", header(list, 0).text)
        // The day-two header has no day label before its leading space.
        assertEquals(" ${day(2, "d MMM yyyy")} (1 Q)", header(list, 2).text)
        assertEquals(listOf("R001", "R002"), listOf(0, 1).map { list.text(it, R.id.tviQueueNumber) })
        assertEquals(listOf("Waiting for confirmation", "Confirmed"), listOf(0, 1).map { list.text(it, R.id.tvRemark) })

        view.requireViewById<View>(R.id.ivSearch).performClick()
        view.requireViewById<EditText>(R.id.editTextSearch).setText("R003")
        // Looper time moves on 1.1 s before the test waits for the filtered reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        waitUntil { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        assertEquals("Iris Jones", list.text(0, R.id.tviUserName).substringAfter(": "))
        // While search results are shown, the day header is hidden.
        assertEquals(View.GONE, header(list, 0).visibility)

        val refresh = view.requireViewById<SwipeRefreshLayout>(R.id.pullRefresh)
        pullToRefresh(refresh)
        waitUntil { !refresh.isRefreshing && list.adapter!!.itemCount == 1 }

        // A refresh that fails on the network stops the spinner and keeps the rows.
        StubServer.failPath = "/CS_Supervisor/Supervisor/reqQueueAppointment"
        pullToRefresh(refresh)
        waitUntil { !refresh.isRefreshing }
        assertEquals(1, list.adapter!!.itemCount)
        // Cleared so that the following search reaches the stub server again.
        StubServer.failPath = null

        view.requireViewById<EditText>(R.id.editTextSearch).setText("R999")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        waitUntil { list.adapter!!.itemCount == 0 }
        // A search with no match empties the list and shows the not-found text.
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.tvTextDataNotFound).visibility)
    }

    @Test
    fun `a date picked in the date dialog opens that day's appointments`() {
        screen.requireView().requireViewById<View>(R.id.ivCalendar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is a child fragment of the appointment screen, tagged "date_dialog".
        val dialog = (screen.childFragmentManager.findFragmentByTag("date_dialog") as DialogFragment).dialog!!
        val dates = dialog.requireViewById<RecyclerView>(R.id.recyclerDate)
        waitUntil { dates.childCount == 2 }
        // Row 1 is the date two days ahead, with its day, month and year separated by three tabs
        // each.
        assertEquals(day(2, "d\t\t\tMMMM\t\t\tyyyy"), dates.text(1, R.id.tvTitle))
        dates.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.requireViewById<View>(R.id.tvFinish).performClick()

        // Finishing the dialog starts the result screen with the picked date as a yyyy-MM-dd
        // extra.
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(day(2, "yyyy-MM-dd"), next.getStringExtra("com.mivovel.counter.supervisor.DATE"))
        // Robolectric only records the intent, so the result activity is built from it here and
        // destroyed at the end of the test.
        val result = Robolectric.buildActivity(SearchAppointmentResultActivity::class.java, next).setup()
        val list = result.get().requireViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 1 }
        assertEquals(day(2, "d MMMM yyyy"), result.get().requireViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("R003", list.text(0, R.id.tviQueueNumber))
        result.pause().stop().destroy()
    }
}
