// Stands in for the Bluetooth receipt printer device: a JavaPOS POSPrinter service that the
// jpos.POSPrinter control opens through its JCL entry (stubs/printer/jpos.xml). It opens only when
// the entry's "address" (set by the app) is the entry's "deviceAddress", and writes each thing it is
// asked to print (text, QR code, image, cut) as a line to the entry's "outputFile".
package stubs.printer

import jpos.JposConst
import jpos.JposException
import jpos.POSPrinterConst
import jpos.config.JposEntry
import jpos.events.StatusUpdateEvent
import jpos.loader.JposServiceInstance
import jpos.loader.JposServiceInstanceFactory
import jpos.services.EventCallbacks
import jpos.services.POSPrinterService114
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

class StubPrinterFactory : JposServiceInstanceFactory {

    override fun createInstance(logicalName: String, entry: JposEntry): JposServiceInstance {
        val output = File(entry.getPropertyValue("outputFile") as String)
        var state = JposConst.JPOS_S_CLOSED
        var enabled = false
        var callbacks: EventCallbacks? = null
        val handler = InvocationHandler { _, method, args ->
            when (method.name) {
                "open" -> {
                    val address = entry.getPropertyValue("address")
                    if (address != entry.getPropertyValue("deviceAddress")) {
                        throw JposException(JposConst.JPOS_E_NOHARDWARE, "no printer at '$address'")
                    }
                    state = JposConst.JPOS_S_IDLE
                    callbacks = args[1] as EventCallbacks
                    output.appendText("OPEN $logicalName $address\n")
                }
                "close" -> state = JposConst.JPOS_S_CLOSED.also { callbacks = null }
                "getState" -> state
                "getDeviceServiceVersion" -> 1014000
                "getDeviceEnabled" -> enabled
                "setDeviceEnabled" -> {
                    enabled = args[0] as Boolean
                    if (enabled) callbacks?.let { it.fireStatusUpdateEvent(StatusUpdateEvent(it.eventSource, JposConst.JPOS_SUE_POWER_ONLINE)) }
                    null
                }
                "printNormal" -> output.appendText("TEXT " + (args[1] as String).replace(Regex("\u001b\\|[0-9]*[a-z]*[A-Z]"), "").trim() + "\n")
                "printBarCode" -> output.appendText((if (args[2] == POSPrinterConst.PTR_BCS_QRCODE) "QR " else "BARCODE ") + args[1] + "\n")
                "printMemoryBitmap" -> output.appendText("IMAGE ${args[3]}\n")
                "cutPaper" -> output.appendText("CUT\n")
                else -> when (method.returnType) {
                    Int::class.javaPrimitiveType -> 0
                    Boolean::class.javaPrimitiveType -> false
                    else -> null
                }
            }
        }
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(POSPrinterService114::class.java, JposServiceInstance::class.java), handler) as JposServiceInstance
    }
}
