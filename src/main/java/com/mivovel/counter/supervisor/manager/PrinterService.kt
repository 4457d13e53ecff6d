/*
 * Runs a foreground service that has PrinterManager connect to a Bluetooth printer, given the
 * stored printer name and the addresses of the bonded devices. Print jobs arrive as PrinterWrapper
 * events on EventBus and are handed to printModel. Each status from the manager is re-posted on
 * EventBus, and a change in connection state updates the notification and the stored connected
 * flag. onDestroy unregisters, disconnects, clears that flag and cancels the coroutine job.
 */
package com.mivovel.counter.supervisor.manager

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder

import com.mivovel.counter.supervisor.manager.printer.PrinterManager
import com.mivovel.counter.supervisor.manager.printer.PrinterStatus
import com.mivovel.counter.supervisor.manager.printer.PrinterWrapper
import com.mivovel.counter.supervisor.presentation.ui.Notifications
import com.mivovel.counter.supervisor.util.LocalPreferences

import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.CoroutineContext
import kotlin.properties.Delegates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class PrinterService : Service(), CoroutineScope {

    private val job = SupervisorJob()
    /**
     * Coroutines here run on the main thread and all end when job is cancelled in onDestroy. A
     * failed one, such as a print job, leaves the others and later ones running.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private val localPreferences = LocalPreferences(baseContext)

    private var printerName: String = ""

    /**
     * Set in onCreate; reading it earlier throws IllegalStateException, as Delegates.notNull does.
     */
    private var printerManager: PrinterManager by Delegates.notNull()

    /**
     * Looked up once, on first read in onCreate, with no locking; the adapter is null on devices
     * without Bluetooth.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    /**
     * Last connection state seen, 1 or 0; starting at -1 matches neither, so the first
     * PrinterConnected status always updates the notification and the stored flag.
     */
    private var lastStatusConnected: Int = -1

    override fun onCreate() {
        super.onCreate()

        Timber.d("PrinterService: onCreate")

        // Registers observablePrintModel for PrinterWrapper posts; onDestroy undoes this.
        EventBus.getDefault().register(this)

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            stopSelf()
        }

        // Collects the addresses of the bonded devices as the manager's candidate list.
        val addresses: HashSet<String> = bluetoothAdapter?.let {
            it.bondedDevices?.map { bondedDevice -> bondedDevice.address }?.toHashSet() ?: hashSetOf("")
        } ?: hashSetOf("")

        printerName = localPreferences.printerName ?: ""

        printerManager = PrinterManager(baseContext, this, printerName)
        printerManager.mutableAddress = addresses.toList()
        printerManager.connect()

        // NOTIFICATION_ID is reused below, so status changes replace this notification instead of
        // adding another.
        startForeground(Notifications.NOTIFICATION_ID, getNotifications(baseContext).get("auto connect ble printer"))

        // Every status is re-posted on EventBus before it is handled by type here.
        printerManager.observableStatusPrinter = { status ->
            EventBus.getDefault().post(status)
            when (status) {
                is PrinterStatus.PrinterConnected -> {
                    val connect = if (status.isConnect) 1 else 0

                    // Only a change acts: two connected statuses in a row give 1 then 1, so the
                    // second leaves the notification and preference alone.
                    if (lastStatusConnected != connect) {
                        val msg = if (status.isConnect) "connected" else "disconnect"
                        startForeground(Notifications.NOTIFICATION_ID, getNotifications(baseContext).get("auto connect ble printer: $msg"))

                        localPreferences.setPrinterConnected(status.isConnect)

                        lastStatusConnected = connect
                    }
                }
                is PrinterStatus.PrinterEvent -> {
                    Timber.d("PrinterStatus: $status")
                }
                is PrinterStatus.Error -> {
                    Timber.e("PrinterStatus: error code ${status.error.errorCode}")
                }
                else -> {
                    Timber.d("PrinterStatus: Unknown")
                }
            }
        }
    }

    /**
     * EventBus calls this for each posted PrinterWrapper, by default on the posting thread.
     */
    @Subscribe
    fun observablePrintModel(printerWrapper: PrinterWrapper) {
        printerManager.printModel(printerWrapper.prints)
    }

    @Synchronized
    private fun getNotifications(context: Context): Notifications {
        if (sNotifications == null) {
            sNotifications = Notifications(context)
        }
        return sNotifications!!
    }

    /**
     * Unregisters before disconnecting, so no print event reaches the manager while it shuts down.
     */
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)

        stopServiceO()

        printerManager.disconnect()

        localPreferences.setPrinterConnected(false)

        job.cancel()
    }

    /**
     * From O on, leaves the foreground state and removes its notification; before O, calls
     * stopSelf instead.
     */
    private fun stopServiceO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        } else {
            stopSelf()
        }
    }

    /**
     * No binding is offered; the service is only started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? =
        null

    /**
     * Held per service instance and filled on demand by getNotifications.
     */
    private var sNotifications: Notifications? = null

    /**
     * START_NOT_STICKY: if the system kills the process, the service is not recreated until it is
     * started again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int =
        START_NOT_STICKY
}
