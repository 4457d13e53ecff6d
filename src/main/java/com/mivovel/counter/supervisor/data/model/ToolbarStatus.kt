package com.mivovel.counter.supervisor.data.model

/**
 * Represents the current connection state of the application's toolbar status.
 *
 * @property networkConnected Whether the network is currently connected
 * @property printerConnected Whether the printer is connected and available
 */
data class ToolbarStatus(
    val networkConnected: Boolean,
    val printerConnected: Boolean
)
