/*
 * Tells whether a PrintModel.Image entry holds an image or a QR code.
 */
package com.mivovel.counter.supervisor.manager.printer

enum class PrintType {
    IMAGE,
    QR_CODE,
}
