/*
 * Wraps an ordered list of PrintModel steps into one data value.
 */
package com.mivovel.counter.supervisor.manager.printer

data class PrinterWrapper(
    val prints: List<PrintModel>
)
