/*
 * Models one print step: styled text, an image or QR code, a paper cut, or a line feed.
 */
package com.mivovel.counter.supervisor.manager.printer

sealed class PrintModel {
    class Text(
        val text: String,
        val alignment: Int,
        val attribute: Int,
        val textSize: Int
    ) : PrintModel()

    /**
     * Images and QR codes share this case and are told apart by printType.
     */
    class Image(
        val printType: PrintType,
        val value: String?,
        val width: Int,
        val height: Int,
        val alignment: Int,
        val brightness: Int
    ) : PrintModel()

    object CutPaper : PrintModel()

    object LineFeed : PrintModel()
}
