/*
 * Starts and stops PrinterService only after checking the running-services list from
 * ActivityManager, so a start or stop is skipped when already in that state.
 */
package com.mivovel.counter.supervisor.manager

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build

fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Scans every running service the platform reports and matches by class name.
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

fun startPrinterService(context: Context) = with(context) {
    val intentService = Intent(this, PrinterService::class.java)
    if (!isServiceRunning(PrinterService::class.java)) {
        // From Android O on, a service started from the background must use startForegroundService
        // and then call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentService)
        } else {
            startService(intentService)
        }
    }
}

fun stopPrinterService(context: Context) = with(context) {
    if (isServiceRunning(PrinterService::class.java)) {
        stopService(Intent(this, PrinterService::class.java))
    }
}
