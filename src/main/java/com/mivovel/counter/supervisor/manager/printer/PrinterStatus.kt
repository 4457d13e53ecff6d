package com.mivovel.counter.supervisor.manager.printer

import jpos.events.ErrorEvent

sealed class PrinterStatus {
    class PrinterConnected(val isConnect: Boolean) : PrinterStatus()
    /**
     * Only this subclass is a data class, so only it compares by value.
     */
    data class PrinterEvent(val eventType: PrinterEventType) : PrinterStatus()
    class Error(val error: ErrorEvent) : PrinterStatus()
    object Unknown : PrinterStatus()

    companion object {
        /** The printer can't be reached, e.g. while Bluetooth is off. */
        val STATUS_DISCONNECT: PrinterStatus = PrinterConnected(false)
    }
}
