/*
 * Opens, drives and closes one JavaPOS POSPrinter for receipts. autoPrinterOpen writes the
 * Bluetooth address into the jpos entry, then opens, claims and enables the control. The print
 * methods send text, JPEG images and barcodes to the receipt station, and printerClose releases
 * the control. eventSpp and the control's state together decide whether an open is skipped or
 * redone. Connects, disconnects, mapped status changes and errors all reach the single
 * _observableStatusPrinter callback.
 */
package com.mivovel.counter.supervisor.manager.printer

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import jpos.JposConst
import jpos.POSPrinter
import jpos.POSPrinterConst
import jpos.events.ErrorEvent
import jpos.events.StatusUpdateEvent
import jpos.loader.JposServiceLoader

/**
 * The Bluetooth receipt printer, driven through a JavaPOS POSPrinter control. The logical name is
 * the printer model from the jpos configuration; the address goes into that entry's "address".
 */
class BixolonPrinter(private val context: Context) {

    /**
     * The caller sets this before opening to receive events; while it is null, events are dropped.
     */
    var _observableStatusPrinter: ((PrinterStatus) -> Unit)? = null
    var eventSpp: Boolean = false

    private val posPrinter = POSPrinter().apply {
        // statusEvent returns null for status codes it doesn't map, so the callback isn't called
        // for them.
        addStatusUpdateListener { event -> statusEvent(event)?.let { _observableStatusPrinter?.invoke(PrinterStatus.PrinterEvent(it)) } }
        addErrorListener { event: ErrorEvent -> _observableStatusPrinter?.invoke(PrinterStatus.Error(event)) }
    }

    fun isPrinterConnected(): Boolean = posPrinter.state != JposConst.JPOS_S_CLOSED

    /**
     * Returns true or throws, with no path to false, so a failed open or claim reaches the caller
     * as an exception.
     */
    fun autoPrinterOpen(portType: Int, logicalName: String, address: String, isAsyncMode: Boolean): Boolean {
        if (isPrinterConnected()) {
            // After a lost link (eventSpp false) the stale control is closed and opened again.
            if (eventSpp) return true
            printerClose()
        }
        // The address is written before open so that open finds it in the entry. If no entry
        // exists for logicalName, this step is skipped and open runs on the configuration as it
        // is.
        JposServiceLoader.getManager().entryRegistry.getJposEntry(logicalName)?.apply {
            if (hasPropertyWithName(ADDRESS)) modifyPropertyValue(ADDRESS, address) else addProperty(ADDRESS, address)
        }
        posPrinter.open(logicalName)
        // JavaPOS requires open, then claim (here waiting up to OPEN_TIMEOUT ms), then enabling;
        // setting deviceEnabled before claiming fails.
        posPrinter.claim(OPEN_TIMEOUT)
        posPrinter.deviceEnabled = true
        posPrinter.asyncMode = isAsyncMode
        // Marks the link as live, so a later call made while the control is still open returns at
        // once.
        eventSpp = true
        _observableStatusPrinter?.invoke(PrinterStatus.PrinterConnected(true))
        return true
    }

    fun setCharacterSet(characterSet: Int) {
        posPrinter.characterSet = characterSet
    }

    fun printText(text: String, alignment: Int, attribute: Int, textSize: Int) {
        val escape = StringBuilder()
        escape.append(
            when (alignment) {
                ALIGNMENT_CENTER -> "$ESC|cA"
                ALIGNMENT_RIGHT -> "$ESC|rA"
                else -> "$ESC|lA"
            }
        )
        // attribute is a bit set: a value of 24 adds both bold and underline.
        if (attribute and ATTRIBUTE_BOLD != 0) escape.append("$ESC|bC")
        if (attribute and ATTRIBUTE_UNDERLINE != 0) escape.append("$ESC|uC")
        // Sizes 2 to 4 go out as ESC|nC and larger sizes are clamped, so 7 gives ESC|4C; a size of
        // 1 or less sends nothing.
        if (textSize > 1) escape.append("$ESC|${textSize.coerceAtMost(4)}C")
        posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, "$escape$text")
    }

    fun printImage(bitmap: Bitmap, width: Int, alignment: Int, brightness: Int) {
        // The bitmap is re-encoded as JPEG at quality 100 so that printMemoryBitmap can take it as
        // PTR_BMT_JPEG.
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
        posPrinter.printMemoryBitmap(POSPrinterConst.PTR_S_RECEIPT, bytes, POSPrinterConst.PTR_BMT_JPEG, width, jposAlignment(alignment))
    }

    fun printBarcode(barcodeData: String, barcodeSymbology: Int, barcodeWidth: Int, barcodeHeight: Int, alignment: Int, brightness: Int) {
        posPrinter.printBarCode(
            POSPrinterConst.PTR_S_RECEIPT, barcodeData, barcodeSymbology, barcodeHeight, barcodeWidth,
            jposAlignment(alignment), POSPrinterConst.PTR_BC_TEXT_NONE
        )
    }

    fun cutPaper() {
        posPrinter.cutPaper(POSPrinterConst.PTR_CP_FULLCUT)
    }

    fun printerClose() {
        // Only an open control is closed, so a second call neither calls close nor reports the
        // disconnect again.
        if (isPrinterConnected()) {
            posPrinter.close()
            eventSpp = false
            _observableStatusPrinter?.invoke(PrinterStatus.PrinterConnected(false))
        }
    }

    /**
     * After a failed open, a half-open control is closed so the next attempt starts clean.
     */
    fun retryClosePrinter() {
        try {
            printerClose()
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * Any alignment other than 2 or 4, such as 0, maps to left.
     */
    private fun jposAlignment(alignment: Int) = when (alignment) {
        ALIGNMENT_CENTER -> POSPrinterConst.PTR_BC_CENTER
        ALIGNMENT_RIGHT -> POSPrinterConst.PTR_BC_RIGHT
        else -> POSPrinterConst.PTR_BC_LEFT
    }

    private fun statusEvent(event: StatusUpdateEvent): PrinterEventType? = when (event.status) {
        JposConst.JPOS_SUE_POWER_ONLINE -> PrinterEventType.PRINTER_ON_LINE
        JposConst.JPOS_SUE_POWER_OFF_OFFLINE, JposConst.JPOS_SUE_POWER_OFFLINE -> PrinterEventType.PRINTER_OFF_LINE
        JposConst.JPOS_SUE_POWER_OFF -> PrinterEventType.POWER_OFF
        POSPrinterConst.PTR_SUE_COVER_OPEN -> PrinterEventType.COVER_OPEN
        POSPrinterConst.PTR_SUE_COVER_OK -> PrinterEventType.COVER_OK
        POSPrinterConst.PTR_SUE_REC_EMPTY -> PrinterEventType.RECEIPT_PAPER_EMPTY
        POSPrinterConst.PTR_SUE_REC_NEAREMPTY -> PrinterEventType.RECEIPT_PAPER_NEAR_EMPTY
        POSPrinterConst.PTR_SUE_REC_PAPEROK -> PrinterEventType.RECEIPT_PAPER_OK
        POSPrinterConst.PTR_SUE_IDLE -> PrinterEventType.PRINTER_IDLE
        else -> null
    }

    companion object {
        /** ESC/POS code page 26, Thai character code 18. */
        const val CS_THAI18 = 26
        private const val ADDRESS = "address"
        private const val OPEN_TIMEOUT = 3000
        private const val ESC = "\u001b"
        // The flags the print models use: alignment 2 centres; attribute 8 is bold, 16 underline.
        private const val ALIGNMENT_CENTER = 2
        private const val ALIGNMENT_RIGHT = 4
        private const val ATTRIBUTE_BOLD = 8
        private const val ATTRIBUTE_UNDERLINE = 16
    }
}
