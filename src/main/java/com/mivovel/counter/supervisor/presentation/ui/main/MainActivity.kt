/*
 * Hosts the supervisor's four main screens behind a bottom navigation bar, swapping one fragment
 * at a time into a single container. The printer service is started when the activity is created
 * and stopped when it is destroyed, so it runs only while this screen exists. Connection changes
 * reported by the base activity update the toolbar and are rebroadcast on the default EventBus.
 * Leaving takes two back presses within two seconds.
 */
package com.mivovel.counter.supervisor.presentation.ui.main

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.data.model.ToolbarStatus
import com.mivovel.counter.supervisor.manager.startPrinterService
import com.mivovel.counter.supervisor.manager.stopPrinterService
import com.mivovel.counter.supervisor.presentation.ui.appointment.AppointmentFragment
import com.mivovel.counter.supervisor.presentation.ui.service.ServiceFragment
import com.mivovel.counter.supervisor.presentation.ui.setting.SettingFragment
import com.mivovel.counter.supervisor.presentation.ui.statistic.StatisticFragment
import kotlinx.android.synthetic.main.activity_container_content.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity() {

    private var doubleBackToExitPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container_content)
        // Clearing the tint list lets the menu icons show their own drawable colours instead of a
        // tint.
        bottom_navigation.itemIconTintList = null

        startPrinterService(this)

        // On recreation the fragment manager restores the fragment that was showing, so a new one
        // is added only on first launch.
        if(savedInstanceState == null) {
            replaceFragment(StatisticFragment.newInstance())
        }
        // This is set before the listener is attached, so it marks the tab without triggering a
        // second fragment replacement.
        bottom_navigation.selectedItemId = R.id.action_statistic
        bottom_navigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.action_appointment -> {
                    // Inside the listener selectedItemId still holds the previous tab, so tapping
                    // the tab already shown does not rebuild its fragment.
                    if (bottom_navigation.selectedItemId != R.id.action_appointment)
                        replaceFragment(AppointmentFragment.newInstance())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.action_statistic -> {
                    if (bottom_navigation.selectedItemId != R.id.action_statistic)
                        replaceFragment(StatisticFragment.newInstance())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.action_service -> {
                    if (bottom_navigation.selectedItemId != R.id.action_service)
                        replaceFragment(ServiceFragment.newInstance())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.action_setting -> {
                    if (bottom_navigation.selectedItemId != R.id.action_setting)
                        replaceFragment(SettingFragment.newInstance())
                    return@setOnNavigationItemSelectedListener true
                }
            }
            // Returning false for an unknown id leaves the current selection unchanged.
            return@setOnNavigationItemSelectedListener false
        }
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
        EventBus.getDefault().post(ToolbarStatus(networkConnected, printerConnected))
    }

    fun navigationAppointment() {
        // The listener is attached by now, so changing the selection in code runs it and swaps in
        // the appointment fragment.
        bottom_navigation.selectedItemId = R.id.action_appointment
    }

    override fun onDestroy() {
        stopPrinterService(this)
        super.onDestroy()
    }

    /**
     * Fragments are replaced without being added to the back stack, so back never steps between
     * tabs.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fmContentContainer, fragment).commit()
    }

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        // A second back press within two seconds exits
        lifecycleScope.launch {
            // The flag stays raised for 2000 ms, and lifecycleScope cancels this coroutine if the
            // activity is destroyed first.
            doubleBackToExitPressedOnce = true
            Toast.makeText(this@MainActivity, R.string.default_txt_please_click_back_again_to_exit, Toast.LENGTH_SHORT).show()
            delay(2000)
            doubleBackToExitPressedOnce = false
        }
    }

    override fun reloadFromNetwork() { }
}
