/*
 * Exercises the printer service and the queue-card screens end to end under Robolectric, with the
 * stub server answering network calls and the printer's output read back as lines of a text file.
 * setUp signs in, stores two ticket languages and a printer model, makes Bluetooth, location and
 * one bonded device available, and then registers the class on the default EventBus so onStatus
 * collects each PrinterStatus posted. Tests start PrinterService through startPrinter and
 * activities through launch, and both record their controllers so tearDown can destroy screens
 * newest first and then services. Assertions poll with waitUntil on the stored preferences, the
 * output lines and the collected statuses.
 */
package com.mivovel.counter.supervisor.presentation.ui.generate

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.LanguageResponse
import com.mivovel.counter.supervisor.data.model.LanguageWrapper
import com.mivovel.counter.supervisor.manager.PrinterService
import com.mivovel.counter.supervisor.manager.printer.PrintModel
import com.mivovel.counter.supervisor.manager.printer.PrinterStatus
import com.mivovel.counter.supervisor.manager.printer.PrinterWrapper
import com.mivovel.counter.supervisor.manager.startPrinterService
import com.mivovel.counter.supervisor.presentation.ui.main.MainActivity
import com.mivovel.counter.supervisor.util.LocalPreferences
import com.mivovel.counter.supervisor.presentation.ui.waitUntil
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import stubs.server.StubServer
import timber.log.Timber
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class QueueCardPrinterJobsTest {

    /**
     * A getter, so the application is fetched on each use rather than once when the test object is
     * built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The adapter whose shadow the tests switch on and off and give the one bonded device that the
     * service connects to.
     */
    private val bluetooth get() = app.getSystemService(BluetoothManager::class.java)!!.adapter
    /**
     * Built with a null context, unlike signIn, which passes the application; the tests still read
     * and write the printer name, the connection flag and the cached languages through it.
     */
    private val pref = LocalPreferences(null)
    /**
     * The printer output: one line per command, such as OPEN, TEXT, IMAGE, QR or CUT. Tests delete
     * it to start clean, and one test puts a directory in its place to make a write fail.
     */
    private val printed = File("target/printer-out.txt")
    /**
     * Every service and activity started here is kept so tearDown can destroy it; the settings
     * test swaps the old service out of this list itself.
     */
    private val services = mutableListOf<ServiceController<PrinterService>>()
    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * A copy-on-write list, so statuses appended by EventBus delivery and reads by the test's
     * polling do not clash over iteration.
     */
    private val statuses = CopyOnWriteArrayList<PrinterStatus>()

    /**
     * Appends each PrinterStatus in posting order, so tests can look at any status or at the
     * latest one with last().
     */
    @Subscribe
    fun onStatus(status: PrinterStatus) {
        statuses += status
    }

    @Before
    fun setUp() {
        // Clears stub server state, such as a failing path, that an earlier test may have left
        // behind.
        StubServer.reset()
        // Signing in starts the stub server and stores the login, before anything that makes
        // requests is created.
        signIn()
        // Exactly two languages are cached, English then Thai; the language dialog test waits for
        // two rows and picks the second.
        pref.cacheLanguageWrapper = LanguageWrapper(listOf(LanguageResponse("en", "English"), LanguageResponse("th", "ไทย")))
        // The model the service connects to; the OPEN lines the tests expect name this model.
        pref.printerName = "SPP-R200III"
        // Removes an earlier test's output so lines() sees only commands written in this test.
        printed.delete()
        // The printer of the stand-in is bonded and in reach: Bluetooth on, location allowed and on.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(bluetooth).setEnabled(true)
        // Exactly one bonded device; its address is the one every expected OPEN line ends with.
        shadowOf(bluetooth).setBondedDevices(setOf(bluetooth.getRemoteDevice("74:F0:7D:00:00:01")))
        // tearDown unregisters this first, before destroying screens and services, so statuses
        // posted during shutdown are not collected.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // Screens go newest first, each through pause, stop and destroy, so an activity started
        // from another is torn down before the one that launched it.
        screens.reversed().forEach { it.pause().stop().destroy() }
        services.forEach { it.destroy() }
        // Stops the Koin context the app started, so the next test's application can start a fresh
        // one.
        stopKoin()
    }

    /**
     * Returns an empty list until the first write creates the file, so a check made before any
     * output reads no lines.
     */
    private fun lines() = if (printed.exists()) printed.readLines() else emptyList()

    /** Starts the printer service as Android does on startPrinterService's request. */
    private fun startPrinter(): ServiceController<PrinterService> {
        // Drains every start already queued, so the next nextStartedService read is the one
        // startPrinterService asks for.
        generateSequence { shadowOf(app).nextStartedService }.toList()
        startPrinterService(app)
        // Robolectric only records a service start without running it, so the recorded intent is
        // checked to name PrinterService before the service is built.
        val intent = shadowOf(app).nextStartedService
        assertEquals(PrinterService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(PrinterService::class.java, intent).create().also { services += it }
    }

    /**
     * Builds whatever activity class the intent names and runs it through setup; the cast is
     * unchecked, so the caller's T must match that class or the get() result fails at its use.
     */
    private fun <T : FragmentActivity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().also { screens += it }.get()

    /**
     * Returns null when no fragment with that tag has been added yet, so callers can assert that a
     * dialog is absent.
     */
    private fun FragmentActivity.dialog(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog
    /**
     * Throws if that position is not laid out, which is why callers wait on childCount before
     * indexing rows.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Opens the queue-card screen directly, with no phone number passed, and waits for the five
     * category rows that the other tests index into.
     */
    private fun cueCard(): CueCardActivity {
        val screen = launch<CueCardActivity>(Intent(app, CueCardActivity::class.java))
        waitUntil { screen.requireViewById<RecyclerView>(R.id.rvCategory).childCount == 5 }
        return screen
    }

    @Test
    fun `the printer service connects the bonded printer of the stored model and reports it, Bluetooth off disconnects and on reconnects`() {
        // Connecting sets the printerConnected preference, which the test polls instead of
        // watching the service.
        startPrinter()
        waitUntil { pref.printerConnected }
        // single() also proves that nothing but the OPEN command has been written yet.
        assertEquals("OPEN SPP-R200III 74:F0:7D:00:00:01", lines().single())
        assertTrue(statuses.any { it is PrinterStatus.PrinterConnected && it.isConnect })

        // Turning the adapter off must drop the connection; the === check needs the last status to
        // be the shared STATUS_DISCONNECT object itself.
        shadowOf(bluetooth).setEnabled(false)
        waitUntil { !pref.printerConnected }
        assertTrue(statuses.last() === PrinterStatus.STATUS_DISCONNECT)

        shadowOf(bluetooth).setEnabled(true)
        waitUntil { pref.printerConnected }
        // Each connect writes its own OPEN line, so reconnecting leaves two identical lines in the
        // file.
        assertEquals(2, lines().count { it == "OPEN SPP-R200III 74:F0:7D:00:00:01" })
        assertTrue(statuses.last().let { it is PrinterStatus.PrinterConnected && it.isConnect })
    }

    @Test
    fun `a print that fails on the printer does not block the next one`() {
        startPrinter()
        waitUntil { pref.printerConnected }
        // Failed jobs are observed only through throwables logged to Timber; this tree collects
        // them until it is uprooted.
        val failures = CopyOnWriteArrayList<Throwable>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { t?.let { failures += it } }
        }
        Timber.plant(tree)
        // The printer cannot put out the first job.
        printed.delete()
        // A directory at the output path cannot be opened as a file, so writing the first job
        // fails.
        printed.mkdir()
        // Jobs reach the service as a PrinterWrapper posted on the default EventBus, not through a
        // direct call.
        EventBus.getDefault().post(PrinterWrapper(listOf(PrintModel.Text("first", 0, 0, 1))))
        waitUntil { failures.isNotEmpty() }
        // Uprooted once the failure is seen, so the planted tree does not outlive this test.
        Timber.uproot(tree)
        // Removing the directory lets the second job create the file again.
        printed.delete()
        EventBus.getDefault().post(PrinterWrapper(listOf(PrintModel.Text("second", 0, 0, 1))))
        // Passes only if the service still takes and writes jobs after the failed one.
        waitUntil { lines().contains("TEXT second") }
    }

    @Test
    fun `a queue card is issued from the dashboard in the chosen ticket language and printed`() {
        startPrinter()
        waitUntil { pref.printerConnected }
        // The dashboard tile starts the phone-entry screen, which launch builds from the intent
        // the tile recorded.
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        main.requireViewById<View>(R.id.vgGenerateQueue).performClick()
        val info = launch<InformationCueCardActivity>(shadowOf(main).nextStartedActivity)
        // Padded with spaces; the extra checked next must hold the number trimmed.
        info.requireViewById<EditText>(R.id.editTextPhone).setText(" 0899999999 ")
        info.requireViewById<View>(R.id.btnOk).performClick()
        val next = shadowOf(info).nextStartedActivity
        assertEquals("0899999999", next.getStringExtra("com.mivovel.counter.supervisor.DATA"))
        val screen = launch<CueCardActivity>(next)
        val list = screen.requireViewById<RecyclerView>(R.id.rvCategory)
        waitUntil { list.childCount == 5 }

        screen.requireViewById<View>(R.id.tvLanguage).performClick()
        // Idling lets the language dialog fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val languages = screen.dialog("LanguageDialog")!!.requireViewById<RecyclerView>(R.id.recyclerViewLanguage)
        waitUntil { languages.childCount == 2 }
        // Row 1 is the second cached language, Thai, and the screen's language label must switch
        // to it.
        languages.row(1).requireViewById<View>(R.id.tvLanguage).performClick()
        assertEquals("ไทย", screen.requireViewById<TextView>(R.id.tvLanguage).text.toString())

        // The third category row is chosen as the service, and OK then issues and prints the card.
        list.row(2).performClick()
        screen.requireViewById<Button>(R.id.btnOk).performClick()
        // A card ends with CUT, so the last line being CUT marks the whole job as written.
        waitUntil { lines().lastOrNull() == "CUT" }
        val card = lines()
        // The card starts with the board's ticket image.
        assertEquals("IMAGE 235", card[1])
        // The queue number is the only line of the form A plus three digits; it is reused to check
        // the QR payload.
        val number = card.single { it.matches(Regex("TEXT A\\d{3}")) }.removePrefix("TEXT ")
        // The closing texts are in Thai, following the language chosen on the screen, while the
        // kiosk and branch lines come from the server.
        assertTrue(card.containsAll(listOf("TEXT Kiosk 1", "Central Branch 12 Market Street", "TEXT (Withdrawal)", "TEXT กรุณารอเรียกคิว", "TEXT ขอบคุณ")))
        assertTrue(card.any { it.startsWith("QR https://www.counterapp.example/QRPortal?type=counter&id=$number") })
        assertEquals("Queue card issued", screen.dialog("dialog_gen_queue_success")!!.requireViewById<TextView>(R.id.tvTitle).text.toString())
        // Three seconds of looper time are enough for the success dialog to close the screen on
        // its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `with no printer connected, OK shows the printer disconnected alert and issues nothing`() {
        // No printer service is started in this test, so the app has no connected printer.
        val screen = cueCard()
        screen.requireViewById<RecyclerView>(R.id.rvCategory).row(2).performClick()
        screen.requireViewById<Button>(R.id.btnOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Printer disconnected", screen.dialog("dialogPrinterDisConnect")!!.requireViewById<TextView>(R.id.tvTitle).text.toString())
        // Neither the success dialog nor any printer output appears, so nothing was issued.
        assertTrue(screen.dialog("dialog_gen_queue_success") == null && lines().isEmpty())
    }

    @Test
    fun `with groups expanded, choosing another service unchecks the one chosen before`() {
        val list = cueCard().requireViewById<RecyclerView>(R.id.rvCategory)
        // Row 0 opens a group; idling lets the list redraw before row 6 is tapped.
        list.row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Row 6 opens a second group, and the list grows to eight rows.
        list.row(6).performClick()
        waitUntil { list.childCount == 8 }
        // Choosing row 7 and then row 4 must leave row 4 as the only checked radio among rows 1,
        // 2, 4 and 7, even across groups.
        list.row(7).performClick()
        list.row(4).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, false, true, false), listOf(1, 2, 4, 7).map { (list.row(it) as RadioButton).isChecked })
    }

    @Test
    fun `a printer model chosen in settings is stored and shown, and the printer service reconnects with it`() {
        val old = startPrinter()
        waitUntil { pref.printerConnected }
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        // Switching to the settings tab; idling commits the fragment transaction before the
        // fragment is looked up.
        main.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_setting
        shadowOf(Looper.getMainLooper()).idle()
        val setting = main.supportFragmentManager.findFragmentById(R.id.fmContentContainer)!!
        setting.requireView().requireViewById<View>(R.id.setPrinter).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The model dialog is added by the settings fragment, so it is found in that fragment's
        // child manager, not the activity's.
        val models = (setting.childFragmentManager.findFragmentByTag("printerDialog") as DialogFragment).dialog!!.requireViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { models.childCount == 2 }
        // Drains the starts made so far, so the next one read is the restart caused by choosing a
        // model.
        generateSequence { shadowOf(app).nextStartedService }.toList()
        // Tapping the second model stores it at once and updates the value shown on the printer
        // row.
        models.row(1).requireViewById<View>(R.id.tvTitle).performClick()
        assertEquals("SPP-R310", pref.printerName)
        assertEquals("SPP-R310", setting.requireView().requireViewById<View>(R.id.setPrinter).requireViewById<TextView>(R.id.tv_setting_value).text.toString())

        // The restart is requested after a delay; 1100 ms of looper time is enough for it to be
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val restart = shadowOf(app).nextStartedService
        assertEquals(PrinterService::class.java.name, restart.component!!.className)
        // The old service is destroyed here and dropped from services so tearDown does not destroy
        // it twice; the new one is built from the restart intent.
        old.destroy()
        services -= old
        services += Robolectric.buildService(PrinterService::class.java, restart).create()
        // The new service must open the same bonded device under the newly chosen model.
        waitUntil { lines().lastOrNull() == "OPEN SPP-R310 74:F0:7D:00:00:01" }
    }
}
