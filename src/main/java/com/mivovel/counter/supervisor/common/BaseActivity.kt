/*
 * Base screen that reports internet reachability between onStart and onStop, and Bluetooth state
 * plus EventBus printer, token and error events between onResume and onPause, to subclasses
 * through statusConnected. When connectivity returns after a loss, reloadFromNetwork runs once. It
 * applies the stored language through Restring and Reword, and registers with AppSupervisor so
 * that logout and re-authentication can close the other screens. Print jobs reach EventBus only
 * while the cached printer flag is true.
 */
package com.mivovel.counter.supervisor.common

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.polidea.rxandroidble2.RxBleClient
import com.mivovel.counter.supervisor.AppSupervisor
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.vo.TokenInvalidException
import com.mivovel.counter.supervisor.manager.printer.PrinterEventType
import com.mivovel.counter.supervisor.manager.printer.PrinterStatus
import com.mivovel.counter.supervisor.manager.printer.PrinterWrapper
import com.mivovel.counter.supervisor.manager.startPrinterService
import com.mivovel.counter.supervisor.manager.stopPrinterService
import com.mivovel.counter.supervisor.presentation.ui.SplashScreenActivity
import com.mivovel.counter.supervisor.presentation.ui.auth.AuthenticationActivity
import com.mivovel.counter.supervisor.util.AppLocaleLocaleProvider
import com.mivovel.counter.supervisor.util.LocalPreferences
import com.mivovel.counter.supervisor.util.getLanguageName
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.reword.Reword
import dev.b3nedikt.viewpump.ViewPumpContextWrapper
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Starts true so the first connected emission does not reload. Trace: connected → no reload;
     * disconnected → false; connected → compareAndSet succeeds and reloads once; connected again →
     * no reload.
     */
    private val fetchedOnce = AtomicBoolean(true)
    /**
     * Latest reachability and printer values, written on the main thread and passed together to
     * statusConnected.
     */
    private var isNetworkConnect = false
    private var isBixolonPrinterConnect = false
    private var disposableNetwork: Disposable? = null
    private var flowDisposableBle: Disposable? = null

    val localPref = LocalPreferences(this)

    val localLanguageName: String?
        get() = getLanguageName(localPref.languageCode)?.localName

    val printerModelName: String
        get() = localPref.printerName

    abstract fun statusConnected(networkConnected: Boolean, printerConnected: Boolean)

    abstract fun reloadFromNetwork()

    private fun checkStatusNetwork(isNetworkConnect: Boolean) {
        if (isNetworkConnect) {
            if (fetchedOnce.compareAndSet(false, true)) {
                reloadFromNetwork()
            }
        } else {
            fetchedOnce.set(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppSupervisor.instance.doForCreate(this)
        // Reapplies the stored language code each time a screen is created.
        refreshLanguage()
    }

    fun refreshLanguage() {
        setLanguage(localPref.languageCode)
    }

    private fun observableNetwork() {
        // Reachability is checked on the io scheduler and results arrive on the main thread, where
        // the UI callbacks run.
        disposableNetwork = ReactiveNetwork.observeInternetConnectivity()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isConnectedToHost ->
                isNetworkConnect = isConnectedToHost
                // The subclass sees the new flags before any reload starts.
                statusConnected(isNetworkConnect, isBixolonPrinterConnect)
                checkStatusNetwork(isNetworkConnect)
                Timber.d("isConnectedToHost $isConnectedToHost")
                // The warning repeats for every disconnected emission, not only the first.
                if (!isConnectedToHost) {
                    Toasty.warning(
                        this,
                        getString(R.string.default_txt_internet_disconnect),
                        Toast.LENGTH_LONG,
                        true
                    ).show()
                }
            }, { throwable ->
                Timber.e(throwable)
            })
    }

    private fun observableBluetoothStateChange() {
        flowDisposableBle = AppSupervisor.rxBleClient.observeStateChanges().subscribe { state ->
            when (state) {
                // READY starts the printer service and BLUETOOTH_NOT_ENABLED stops it; both return
                // early, so only the other states reach the log line.
                RxBleClient.State.READY -> { // everything should work
                    startPrinterService(this)
                    return@subscribe
                }
                RxBleClient.State.BLUETOOTH_NOT_AVAILABLE -> {

                }
                RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED -> {

                }
                RxBleClient.State.BLUETOOTH_NOT_ENABLED -> { // Bluetooth is off
                    stopPrinterService(this)
                    return@subscribe
                }
                RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED -> {

                }
            }
            Timber.d("observeStateChanges: $state")
        }
    }

    fun reconnectPrinter() {
        // If the screen is destroyed during the pause, lifecycleScope cancels the coroutine and
        // the start step does not run.
        lifecycleScope.launch {
            stopPrinterService(this@BaseActivity)
            delay(1000L)
            startPrinterService(this@BaseActivity)
        }
    }

    protected fun printerQueue(prints: PrinterWrapper) {
        // While the printer flag is false, the job is dropped without notice.
        if (isBixolonPrinterConnect) {
            EventBus.getDefault().post(prints)
        }
    }

    fun logout() {
        // Clears all cached data and files, opens the login screen, then closes this and every
        // other non-authentication screen.
        localPref.clearAllCacheAndFile()
        startActivity(
            Intent(this, AuthenticationActivity::class.java)
        )
        finish()
        AppSupervisor.instance.clearAllActivity()
    }

    private fun reAuthentication() {
        // Clears only the authentication cache and routes through the splash screen instead of
        // straight to login.
        localPref.clearAuthCache()
        SplashScreenActivity.open(this)
        finish()
        AppSupervisor.instance.clearAllActivity()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun observableInvalidToken(tokeninvalid: TokenInvalidException) {
        Timber.e(tokeninvalid)
        reAuthentication()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun observableErrorException(throwable: Throwable) {
        Timber.e(throwable)
        // Only unknown-host failures show a warning and refresh the status; other throwables are
        // just logged.
        if (throwable is UnknownHostException) {
            Toasty.warning(
                this,
                getString(R.string.default_txt_internet_disconnect),
                Toast.LENGTH_LONG,
                true
            ).show()
            statusConnected(isNetworkConnect, isBixolonPrinterConnect)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun observablePrinter(status: PrinterStatus) {
        if (status is PrinterStatus.PrinterConnected) {
            // This flag gates printerQueue and is shown through statusConnected.
            isBixolonPrinterConnect = status.isConnect
            statusConnected(isNetworkConnect, isBixolonPrinterConnect)
        } else if (status is PrinterStatus.PrinterEvent) {
            Timber.d("PrinterStatus: $status")
            showPrinterMessage(status.eventType)
        } else if (status is PrinterStatus.Error) {
            Timber.e("PrinterStatus: error code ${status.error.errorCode}")
        } else {
            Timber.d("PrinterStatus: Unknown")
        }
    }

    private fun showPrinterMessage(eventType: PrinterEventType) {
        // The messages are hard-coded literals, not resources, so a language change leaves them as
        // they are; event types not listed show nothing.
        when (eventType) {
            PrinterEventType.PRINTER_ON_LINE -> {
                Toasty.success(
                    this,
                    "เครื่องพิมพ์พร้อมทำงาน",
                    Toast.LENGTH_LONG,
                    true
                ).show()
            }
            PrinterEventType.PRINTER_OFF_LINE -> {
                Toasty.warning(
                    this,
                    "เครื่องพิมพ์ไม่พร้อมทำงาน",
                    Toast.LENGTH_LONG,
                    true
                ).show()
            }
            PrinterEventType.RECEIPT_PAPER_NEAR_EMPTY -> {
                Toasty.warning(
                    this,
                    "กระดาษเครื่องพิมพ์ใกล้หมด",
                    Toast.LENGTH_LONG,
                    true
                ).show()
            }
            PrinterEventType.RECEIPT_PAPER_EMPTY -> {
                Toasty.error(
                    this,
                    "กระดาษเครื่องพิมพ์หมด!",
                    Toast.LENGTH_LONG,
                    true
                ).show()
            }
            else -> {}
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps Restring first and then ViewPump, so inflated views pass through RewordInterceptor
        // and resolve strings through Restring.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(Restring.wrapContext(newBase)))
    }

    override fun getResources(): Resources {
        // Every resource lookup, including getString, goes through the Restring-wrapped context.
        return Restring.wrapContext(baseContext).resources
    }

    override fun onResume() {
        super.onResume()
        observableBluetoothStateChange()
        // Seeds the printer flag from the stored value before registering, so the UI shows the
        // last known state before any event arrives.
        observablePrinter(
            PrinterStatus.PrinterConnected(
                localPref.printerConnected
            )
        )
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        // The Bluetooth subscription is created again on each onResume, so it is disposed on each
        // onPause.
        flowDisposableBle?.dispose()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        observableNetwork()
    }

    override fun onStop() {
        super.onStop()
        disposableNetwork?.dispose()
    }

    fun clear() {
        // Calling super.finish goes straight to the framework finish, skipping any override of
        // finish in a subclass.
        super.finish()
    }

    override fun onDestroy() {
        // Removes this screen from the application's list before destruction.
        AppSupervisor.instance.doForFinish(this)
        super.onDestroy()
    }

    fun setLanguage(languageCode: String) {
        // For example, setLanguage("en") stores "en" and makes Locale("en") both the JVM default
        // and Restring's current locale, then rewords the visible views.
        localPref.languageCode = languageCode
        val res: Resources = resources
        val config = res.configuration
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
                config?.setLocale(locale)
                createConfigurationContext(config)
            }
            else -> {
                config?.locale = locale
                res.updateConfiguration(config, res.displayMetrics)
            }
        }
        // Layout direction follows the locale, so a right-to-left language flips the layout.
        config?.setLayoutDirection(locale)

        AppLocaleLocaleProvider.currentLocale = locale

        // Perform a Restring re-inflate
        val root = window.decorView.findViewById<View>(android.R.id.content)
        // Reapplies strings to views already inflated under the content root, so the change shows
        // without recreating the screen.
        Reword.reword(root)
    }
}
