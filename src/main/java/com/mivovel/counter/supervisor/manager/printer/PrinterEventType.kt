/*
 * Names printer state changes for power, cover, receipt paper, online state and job progress,
 * mostly as opposing pairs.
 */
package com.mivovel.counter.supervisor.manager.printer

enum class PrinterEventType {
    POWER_ON,
    POWER_OFF,
    COVER_OPEN,
    COVER_OK,
    RECEIPT_PAPER_EMPTY,
    RECEIPT_PAPER_OK,
    RECEIPT_PAPER_NEAR_EMPTY,
    PRINTER_OFF_LINE,
    PRINTER_ON_LINE,
    PRINTER_IDLE,
    PRINTER_PROCESS,
    PRINTER_DONE,
}
