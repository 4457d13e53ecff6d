/*
 * Robolectric tests for the counter screens: a category's counters, counter detail, queue history
 * with its transfer dialog, queue detail, counter search in the service tab, the all-counters
 * list, and adding or editing a counter's services through the transaction picker. Each test
 * resets StubServer and signs in before launching any screen, and tearDown stops the global Koin
 * context. Screens are launched with extras whose names get the package prefix in key, and the
 * local waitUntil polls a condition while idling the main looper. Several tests keep an
 * ActivityController so they can recreate the screen and check that dialogs and checked boxes
 * survive it.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.CounterServiceWrapper
import com.mivovel.counter.supervisor.data.model.QueueHistoryResponse
import com.mivovel.counter.supervisor.data.model.QueueTransfer
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.presentation.ui.counter.add.AddCounterServiceActivity
import com.mivovel.counter.supervisor.presentation.ui.counter.add.AddCounterServiceViewModel
import com.mivovel.counter.supervisor.presentation.ui.counter.add.CounterServiceStateView
import com.mivovel.counter.supervisor.presentation.ui.counter.all.AllCounterServiceActivity
import com.mivovel.counter.supervisor.presentation.ui.counter.detail.CounterDetailActivity
import com.mivovel.counter.supervisor.presentation.ui.counter.transaction.CounterTransactionActivity
import com.mivovel.counter.supervisor.presentation.ui.detail.history.QueueDetailActivity
import com.mivovel.counter.supervisor.presentation.ui.history.QueueHistoryActivity
import com.mivovel.counter.supervisor.presentation.ui.history.QueueHistoryAdapter
import com.mivovel.counter.supervisor.presentation.ui.main.MainActivity
import com.mivovel.counter.supervisor.presentation.ui.pullToRefresh
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.parceler.Parcels
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1600dp")
class CounterJobsTest {
    /**
     * launch prepends this to every extra name, so "ARGS_COUNTER_CODE" is sent as
     * "com.mivovel.counter.supervisor.ARGS_COUNTER_CODE"; tests that build intents by hand add it
     * themselves.
     */
    private val key = "com.mivovel.counter.supervisor."

    @Before
    fun setUp() {
        // Reset comes before signIn so a failure path left by an earlier test cannot break the
        // sign-in.
        StubServer.reset()
        signIn()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Checks every 20 ms for up to 10 s of wall time, idling the main looper before each check so
     * posted UI work and callbacks run; on timeout it throws AssertionError.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in 10 s")
    }

    /**
     * A null value is still put as an extra, so the screen sees the name present with a null
     * string.
     */
    private fun <T : Activity> launch(type: Class<T>, vararg extras: Pair<String, String?>): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).apply {
            extras.forEach { (name, value) -> putExtra(key + name, value) }
        }).setup().get()

    /**
     * Throws if the position is not currently laid out, so callers need the row on screen.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView
    /**
     * Reads the tvTitle nested inside the given container, which allows several containers to
     * share the same inner id.
     */
    private fun View.title(id: Int): String = requireViewById<View>(id).requireViewById<TextView>(R.id.tvTitle).text.toString()
    /**
     * The return type is non-null, so this throws if no activity was started; each call also
     * removes the intent it returns.
     */
    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity
    /**
     * Advancing the looper clock 1.1 s after setting the text lets work the field schedules that
     * far ahead run before the list is checked.
     */
    private fun type(field: EditText, text: String) {
        field.setText(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }
    private fun FragmentActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun `counters of a category list, refresh and open their detail`() {
        // Opens the counters of service code "W" in the stub data.
        val screen = launch(CounterActivity::class.java, "ARGS_SERVICE_CODE" to "W", "ARGS_SERVICE_NAME" to "Withdrawal")
        val list = screen.requireViewById<RecyclerView>(R.id.recyclerCounter)
        waitUntil { list.adapter!!.itemCount == 2 }
        // The header count is the number of listed counters, here "(2)".
        assertTrue(screen.window.decorView.title(R.id.tvServiceCount).endsWith("(2)"))

        val refresh = screen.requireViewById<SwipeRefreshLayout>(R.id.pullRefresh)
        pullToRefresh(refresh)
        // The spinner must stop once the refresh reply is handled.
        waitUntil { !refresh.isRefreshing }

        // Row 1 is the second counter; its code C03 must be passed to the detail screen.
        list.row(1).performClick()
        val detail = screen.next()
        assertEquals(CounterDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("C03", detail.getStringExtra(key + "ARGS_COUNTER_CODE"))
    }

    @Test
    fun `counter detail shows staff, queue, status and services and links to history and editing`() {
        val screen = launch(CounterDetailActivity::class.java, "ARGS_COUNTER_CODE" to "C01", "ARGS_COUNTER_NAME" to "Counter 1")
        // The detail content stays hidden until the counter's data has loaded.
        waitUntil { screen.requireViewById<View>(R.id.parentCounterDetail).visibility == View.VISIBLE }
        assertEquals("On", screen.requireViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals("Staff: Ben Teller", screen.window.decorView.title(R.id.tviStaffName))
        assertEquals("A002", screen.window.decorView.title(R.id.tviQueueNumber))
        assertEquals("Withdrawal", screen.requireViewById<TextView>(R.id.chip).text.toString())
        val services = screen.requireViewById<RecyclerView>(R.id.recyclerChipeCounter)
        // The service list holds two entries, the first being Deposit, alongside the single chip
        // asserted just above.
        assertEquals("Deposit", services.row(0).requireViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(2, services.adapter!!.itemCount)

        // Neither click is followed by an idle, so both activities are started directly in the
        // click handlers.
        screen.requireViewById<ImageView>(R.id.ivHistory).performClick()
        assertEquals(QueueHistoryActivity::class.java.name, screen.next().component!!.className)
        screen.requireViewById<ImageView>(R.id.ivEditService).performClick()
        // The edit screen receives the same counter code the detail was opened with.
        assertEquals("C01", screen.next().getStringExtra(key + "ARGS_COUNTER_CODE"))
    }

    @Test
    fun `queue history under its date headers searches by queue number and a row with transfers opens the transfer dialog`() {
        // The controller is kept so the screen can be recreated later in the test.
        val controller = Robolectric.buildActivity(QueueHistoryActivity::class.java, Intent(RuntimeEnvironment.getApplication(), QueueHistoryActivity::class.java)
            .putExtra(key + "ARGS_COUNTER_CODE", "C01").putExtra(key + "ARGS_COUNTER_NAME", "Counter 1")).setup()
        val screen = controller.get()
        val list = screen.requireViewById<RecyclerView>(R.id.recyclerQueueHistory)
        // Two queues in the stub history: one today and one yesterday.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("History Counter 1", screen.requireViewById<TextView>(R.id.tvTitle).text.toString())
        // Today's queue and yesterday's each stand under a header of their own date.
        val adapter = list.adapter as QueueHistoryAdapter
        val header = adapter.onCreateHeaderViewHolder(list)
        // Binding header positions 0 and 1 must give today's and then yesterday's date as day,
        // short month and year, each followed by " (1 Q)" for its single queue.
        assertEquals(listOf(0L, 1L).map { LocalDate.now().minusDays(it).format(DateTimeFormatter.ofPattern("d MMM yyyy")) + " (1 Q)" },
            listOf(0, 1).map { adapter.onBindHeaderViewHolder(header, it); header.tvHeaderTitle.text.toString() })

        screen.requireViewById<ImageView>(R.id.ivSearch).performClick()
        // Searching "A001" leaves one row, which must be that queue.
        type(screen.requireViewById(R.id.editTextSearch), "A001")
        waitUntil { list.adapter!!.itemCount == 1 }
        // An extra idle lets the filtered list lay out its row before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("A001", list.row(0).requireViewById<TextView>(R.id.tvQueueNumber).text.toString())

        list.row(0).requireViewById<TextView>(R.id.tvHistory).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val transfers = screen.dialog("QueueHistoryDialog")!!.dialog!!.requireViewById<RecyclerView>(R.id.recyclerQueueHistory)
        // The transfer dialog shows six rows for this queue; rows 1 and 4 carry a reason and a
        // receiver respectively.
        assertEquals(6, transfers.adapter!!.itemCount)
        assertEquals("Reason: Customer went to fetch a document", transfers.row(1).requireViewById<TextView>(R.id.tvReason).text.toString())
        assertEquals("Received by: Cara Advisor", transfers.row(4).requireViewById<TextView>(R.id.tvReceiver).text.toString())

        // Turned, the screen shows the dialog again with the same queue.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val again = controller.get().dialog("QueueHistoryDialog")!!.dialog!!
        assertEquals("A001", again.requireViewById<TextView>(R.id.tvQueueNumber).text.toString())
        assertEquals(6, again.requireViewById<RecyclerView>(R.id.recyclerQueueHistory).adapter!!.itemCount)

        // An error reply, here for a counter the server does not know, stops the spinner.
        val unknown = launch(QueueHistoryActivity::class.java, "ARGS_COUNTER_CODE" to "C99", "ARGS_COUNTER_NAME" to "Counter 99")
        waitUntil { !unknown.requireViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing }
    }

    @Test
    fun `queue detail shows the queue it is opened with and its transfers`() {
        // Only the fields the screen needs are set; the two transfers are for the same counter.
        val queue = QueueHistoryResponse(queueNo = "A009", serviceName = "Deposit", queueStatus = 102, queueStatusName = "Finished",
            transfers = listOf(QueueTransfer(101, "Calling", counterName = "Counter 1"), QueueTransfer(102, "Finished", counterName = "Counter 1")))
        // The queue is passed through Parceler's wrap, as the screen expects for this extra.
        val screen = Robolectric.buildActivity(QueueDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), QueueDetailActivity::class.java)
                .putExtra(key + "ARGS_QUEUE_HISTORY", Parcels.wrap(queue))).setup().get()
        assertEquals("A009", screen.requireViewById<TextView>(R.id.tvQueueNumber).text.toString())

        screen.requireViewById<View>(R.id.tviHistory).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = screen.dialog("QueueHistoryDialog")!!.dialog!!.requireViewById<RecyclerView>(R.id.recyclerQueueHistory)
        // The first transfer row is shown as a call at its counter.
        assertEquals("Called at Counter 1", rows.row(0).requireViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun `counter search in the service tab filters counters and opens the detail`() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switching tabs needs an idle so the service fragment is attached before its list is
        // looked up.
        main.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_service
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.requireViewById<RecyclerView>(R.id.rvService)
        waitUntil { list.adapter!!.itemCount == 3 }

        main.requireViewById<ImageView>(R.id.ivSearch).performClick()
        // The search matches a staff name; only one of the three counters matches it.
        type(main.requireViewById(R.id.editTextSearch), "Cara")
        waitUntil { list.adapter!!.itemCount == 1 }
        shadowOf(Looper.getMainLooper()).idle()
        list.row(0).performClick()
        // The single remaining row belongs to counter C02.
        assertEquals("C02", main.next().getStringExtra(key + "ARGS_COUNTER_CODE"))
    }

    @Test
    fun `all counters open a counter or create one by picking a counter`() {
        val screen = launch(AllCounterServiceActivity::class.java)
        val list = screen.requireViewById<RecyclerView>(R.id.recyclerCounter)
        waitUntil { list.adapter!!.itemCount == 3 }
        // Row 1 of the three counters is C02.
        list.row(1).performClick()
        assertEquals("C02", screen.next().getStringExtra(key + "ARGS_COUNTER_CODE"))

        screen.requireViewById<ImageView>(R.id.ivAddCounterService).performClick()
        val create = screen.next()
        // Adding starts the add screen with no counter code, which puts it in create mode.
        assertNull(create.getStringExtra(key + "ARGS_COUNTER_CODE"))
        val add = Robolectric.buildActivity(AddCounterServiceActivity::class.java, create).setup().get()
        val name = add.requireViewById<TextView>(R.id.tvServiceName)
        // In create mode the first counter is selected once the list loads.
        waitUntil { name.text.toString() == "Counter 1" }
        name.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Picking row 2 in the counter dialog switches the selection to the third counter.
        add.dialog("serviceDialog_coroutine")!!.dialog!!.requireViewById<RecyclerView>(R.id.recyclerService).row(2).performClick()
        waitUntil { name.text.toString() == "Counter 3" }

        // A refresh that fails on the network stops the spinner and keeps the rows.
        StubServer.failPath = "/CS_Supervisor/Supervisor/reqCounterStatusList"
        val refresh = screen.requireViewById<SwipeRefreshLayout>(R.id.pullRefresh)
        pullToRefresh(refresh)
        waitUntil { !refresh.isRefreshing }
        // The failed refresh keeps the three rows already shown.
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun `switching to another counter and back keeps the services handed back for the first`() {
        // The view model is built directly, with its last dependency taken from Koin, so its state
        // can be driven without a screen.
        val viewModel = AddCounterServiceViewModel(RuntimeEnvironment.getApplication(), CoroutineContextProvider(), GlobalContext.get().koin.get())
        // Throws a ClassCastException unless the current state is a Success holding a
        // CounterService.
        fun shown() = ((viewModel.observableCounterViewState.value as ViewState.Success).value as CounterServiceStateView.CounterService).services
        // As the screen creating a counter loads: every counter, the first one shown.
        viewModel.requestOpenCounterService(null)
        waitUntil { viewModel.observableCounterViewState.value != null }
        val loaded = shown().map { it.serviceCode }
        // The picker hands back Counter 1's services as they were, so nothing counts as changed.
        viewModel.newUpdateService("C01", shown())
        assertTrue(!viewModel.isDataChange())
        // Clearing before each switch, counter C03 must show only its own service "W".
        viewModel.clearCounterService()
        viewModel.updateUi("C03")
        assertEquals(listOf("W"), shown().map { it.serviceCode })
        viewModel.clearCounterService()
        // Returning to C01 must show the same services as first loaded, so switching counters does
        // not lose what was handed back.
        viewModel.updateUi("C01")
        assertEquals(loaded, shown().map { it.serviceCode })
    }

    /**
     * A 299dp-high screen fits only a few rows, so scrolling quickly recycles row views.
     */
    @Test
    @Config(qualifiers = "w360dp-h299dp")
    fun `a box whose row was scrolled away and reused for another box leaves that row alone`() {
        // An empty CounterServiceWrapper means no services are preselected.
        val transaction = Robolectric.buildActivity(CounterTransactionActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CounterTransactionActivity::class.java)
            .putExtra(key + "COUNTER_CODE", "C01").putExtra(key + "ARGS_COUNTER_SERVICE_WRAPPER", Parcels.wrap(CounterServiceWrapper()))).setup().get()
        val rows = transaction.requireViewById<RecyclerView>(R.id.recyclerTransaction)
        waitUntil { rows.adapter!!.itemCount == 9 }
        // A row scrolled away is reused at once, as in a list longer than this one.
        rows.setItemViewCacheSize(0)
        // Deposit's box scrolls off the top and its row comes back at the bottom as Loans' box.
        rows.scrollBy(0, 81)
        // The two scrolls total 163 px, enough to move Deposit's row off the top and bring it back
        // as Loans' row at position 6.
        rows.scrollBy(0, 82)
        assertEquals("Loans", rows.row(6).requireViewById<TextView>(R.id.tvTitle).text.toString())
        // Clicking the box at position 2 must not change the row at position 6, which reuses the
        // view that Deposit had.
        rows.row(2).requireViewById<CheckBox>(R.id.checkbox).performClick()
        assertEquals("Loans", rows.row(6).requireViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun `after Clear, choosing a service with a typed priority saves it alone and the next detail shows it`() {
        // Counter C01 starts with two services in the tag list.
        val add = launch(AddCounterServiceActivity::class.java, "ARGS_COUNTER_CODE" to "C01")
        val tags = add.requireViewById<RecyclerView>(R.id.recyclerService)
        waitUntil { tags.adapter?.itemCount == 2 }
        add.requireViewById<ImageView>(R.id.ivModify).performClick()
        val picker = shadowOf(add).nextStartedActivityForResult
        // The picker must be started for a result with request code 8888.
        assertEquals(8888, picker.requestCode)

        // The picker is built from the same intent the add screen started, so it sees the same
        // extras.
        val controller = Robolectric.buildActivity(CounterTransactionActivity::class.java, picker.intent).setup()
        waitUntil { controller.get().requireViewById<RecyclerView>(R.id.recyclerTransaction).adapter!!.itemCount == 9 }
        // A box checked before the screen turns is still checked after it.
        controller.get().requireViewById<RecyclerView>(R.id.recyclerTransaction).row(7).requireViewById<CheckBox>(R.id.checkbox).performClick()
        // Recreation must keep the box checked at row 7.
        controller.recreate()
        val transaction = controller.get()
        val rows = transaction.requireViewById<RecyclerView>(R.id.recyclerTransaction)
        waitUntil { rows.adapter!!.itemCount == 9 }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rows.row(7).requireViewById<CheckBox>(R.id.checkbox).isChecked)
        transaction.requireViewById<TextView>(R.id.tvClear).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Clearing a saved selection is a change that OK can submit.
        assertTrue(transaction.requireViewById<Button>(R.id.btnOk).isEnabled)
        val loans = rows.row(6)
        assertEquals("Loans", loans.requireViewById<TextView>(R.id.tvTitle).text.toString())
        // Choosing Loans selects it and fills its priority field with the default "1".
        loans.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val priority = loans.requireViewById<EditText>(R.id.editPriority)
        assertEquals("1", priority.text.toString())
        // The typed priority 5 is what the counter detail must later show on the Loans tag.
        priority.setText("5")
        transaction.requireViewById<Button>(R.id.btnOk).performClick()
        // OK must finish with RESULT_OK before its result intent is passed back.
        assertEquals(Activity.RESULT_OK, shadowOf(transaction).resultCode)

        // Delivers the picker's result to the add screen, which then lists only Loans.
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(transaction).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, tags.adapter!!.itemCount)
        // Back with unsaved changes opens a warning; Cancel must keep the add screen open.
        add.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        add.dialog("WarningDialog")!!.dialog!!.requireViewById<Button>(R.id.buttonCancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!add.isFinishing)

        // Saving must end with the success dialog before the detail is opened.
        add.requireViewById<Button>(R.id.btnOk).performClick()
        waitUntil { add.dialog("SuccessAlertMessageDialog") != null }

        val detail = launch(CounterDetailActivity::class.java, "ARGS_COUNTER_CODE" to "C01", "ARGS_COUNTER_NAME" to "Counter 1")
        val services = detail.requireViewById<RecyclerView>(R.id.recyclerChipeCounter)
        // Counter detail now lists only Loans, with badge "5".
        waitUntil { services.adapter!!.itemCount == 1 }
        shadowOf(Looper.getMainLooper()).idle()
        val loansTag = services.row(0)
        assertEquals("Loans", loansTag.requireViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("5", loansTag.requireViewById<TextView>(R.id.tvBadge).text.toString())
    }
}
