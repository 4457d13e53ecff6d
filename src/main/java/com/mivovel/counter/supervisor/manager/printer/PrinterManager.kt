/*
 * Keeps a Bixolon printer connected over Bluetooth and prints lists of items on it. After connect,
 * a ticker fires once per second. While the BLE client is ready, each tick tries to open the
 * printer at the current address in mutableAddress and moves to the next address when the open
 * throws. While the client is not ready, each tick reports STATUS_DISCONNECT on the main thread.
 * printModel runs one print job at a time on the IO dispatcher. disconnect stops both coroutines
 * and closes the printer, and it needs a prior connect because tickerChannel is unset until then.
 */
package com.mivovel.counter.supervisor.manager.printer

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import com.polidea.rxandroidble2.RxBleClient
import com.mivovel.counter.supervisor.AppSupervisor
import com.mivovel.counter.supervisor.util.loadBitmapMonochrome
import jpos.JposException
import jpos.POSPrinterConst
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import timber.log.Timber

class PrinterManager(
    private val context: Context,
    private val scope: CoroutineScope,
    private var logicalName: String = ""
) {

    /**
     * Non-null while a print job runs; printModel drops requests until completion resets it to
     * null.
     */
    private var jobPrinter: Job? = null
    var mutableAddress = listOf<String>()

    /**
     * The setter also hands the callback to bxlPrinter, so status events from the printer reach
     * the same listener; setting it creates the lazy printer.
     */
    var observableStatusPrinter: ((PrinterStatus) -> Unit)? = null
        set(value) {
            field = value
            bxlPrinter._observableStatusPrinter = field
        }

    private val bxlPrinter: BixolonPrinter by lazy { BixolonPrinter(context) }
    /**
     * Index of the address to try next; it wraps to 0 once it reaches the list size.
     */
    private var nextAddress = 0

    /**
     * Logs exceptions that reach it from the coroutines launched with it.
     */
    private val handler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            timber.log.Timber.e(exception)
        }
    }

    /**
     * Nothing is printed when isPrinterConnected returns false. Items print in list order: an
     * IMAGE-type Image loads a monochrome bitmap at its width and height, any other Image prints
     * its value as a QR code, Text prints with the CS_THAI18 character set, LineFeed feeds one
     * line and CutPaper cuts.
     */
    fun printModel(printModels: List<PrintModel>) {
        if (!bxlPrinter.isPrinterConnected())
            return

        // A call made while a job is running is ignored, not queued.
        jobPrinter ?: run {

            jobPrinter = scope.launch(handler) {

                Timber.d("print start: ${System.currentTimeMillis()}")

                withContext(Dispatchers.IO) {

                    printModels.forEach {
                        if (it is PrintModel.Image) {
                            if (it.printType == PrintType.IMAGE) {
                                Timber.d("image: ${it.value}")
                                val bitmap = withContext(Dispatchers.IO) {
                                    context.loadBitmapMonochrome(
                                        it.value,
                                        it.width,
                                        it.height
                                    )
                                }
                                // A bitmap that fails to load is skipped, and the next line logs
                                // that it was null.
                                bitmap?.also { image ->
                                    bxlPrinter.printImage(
                                        image,
                                        it.width,
                                        it.alignment,
                                        it.brightness
                                    )
                                }
                                Timber.d("bitmap is null: ${bitmap == null}")
                            } else {
                                // An Image whose value is null prints nothing.
                                it.value?.also { barcodeData ->
                                    bxlPrinter.printBarcode(
                                        barcodeData = barcodeData,
                                        barcodeSymbology = POSPrinterConst.PTR_BCS_QRCODE,
                                        barcodeWidth = it.width,
                                        barcodeHeight = it.height,
                                        alignment = it.alignment,
                                        brightness = it.brightness
                                    )
                                }
                            }
                        } else if (it is PrintModel.Text) {
                            // Set again before every text item, not once per job.
                            bxlPrinter.setCharacterSet(BixolonPrinter.CS_THAI18)
                            bxlPrinter.printText(
                                it.text,
                                alignment = it.alignment,
                                attribute = it.attribute,
                                textSize = it.textSize
                            )
                        } else if (it is PrintModel.LineFeed) {
                            bxlPrinter.printText("\n", 0, 0, 1)
                        } else if (it is PrintModel.CutPaper) {
                            bxlPrinter.cutPaper()
                        }
                    }
                }


                Timber.d("print success: ${System.currentTimeMillis()}")

            }
            // Cleared however the job ends, so a failed print does not block the next one.
            jobPrinter?.invokeOnCompletion { jobPrinter = null }
        }
    }


    /**
     * Each call starts its own ticker loop and replaces tickerChannel, which is what disconnect
     * cancels.
     */
    fun connect() {
        tickerPrinter()
    }

    /**
     * Reading this before connect has set it throws IllegalStateException.
     */
    private var tickerChannel by Delegates.notNull<ReceiveChannel<Unit>>()

    private fun tickerPrinter() {
        tickerChannel = ticker(delayMillis = PRINTER_TICKER_DELAY, initialDelayMillis = 0L)
        scope.launch(handler) {
            for (event in tickerChannel) {
                // Checked on every tick, so reconnect attempts resume on their own once Bluetooth
                // is ready again.
                if (AppSupervisor.rxBleClient.state == RxBleClient.State.READY) {
                    // Tries the configured addresses in turn, moving to the next one after a failed open
                    withContext(Dispatchers.IO) {
                        try {
                            // With two addresses and repeated failures, nextAddress goes 0, 1, 2;
                            // the 2 is reset to 0 here before indexing. An empty list passes an
                            // empty address.
                            val next = if (mutableAddress.isNotEmpty()) {
                                if (nextAddress >= mutableAddress.size) {
                                    nextAddress = 0
                                }
                                mutableAddress[nextAddress]
                            } else ""

                            Timber.d("next[$nextAddress] name:$logicalName: address:$next")

                            // The Boolean result is not used; only a thrown JposException advances
                            // to the next address.
                            printerOpen(next)

                        } catch (e: JposException) {
                            // Closes the failed session before the next tick's attempt.
                            bxlPrinter.retryClosePrinter()
                            if (mutableAddress.isNotEmpty()) {
                                nextAddress++
                            }
                            false
                        }
                    }
                } else {
                    // Repeats on every tick while the client is not ready, so listeners get
                    // STATUS_DISCONNECT once per second.
                    bxlPrinter.eventSpp = false
                    withContext(Dispatchers.Main) {
                        observableStatusPrinter?.invoke(PrinterStatus.STATUS_DISCONNECT)
                    }
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
     * Activity.
     */
    fun checkBleEnable() {
        if (AppSupervisor.rxBleClient.state != RxBleClient.State.READY) {
            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).also {
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(it)
            }
        }
    }

    /**
     * Stops the reconnect loop first, so it does not reopen the printer after it is closed.
     */
    fun disconnect() {
        tickerChannel.cancel()
        jobPrinter?.cancel()
        bxlPrinter.printerClose()
    }


    private fun printerOpen(address: String): Boolean {
        // Opens with the logical name given at construction.
        return bxlPrinter.autoPrinterOpen(0, logicalName, address, false)
    }

    companion object {
        /**
         * Milliseconds between reconnect attempts; the first attempt starts with no delay.
         */
        const val PRINTER_TICKER_DELAY = 1_000L
    }
}
