/*
 * Shows a splash layout, waits two seconds, then opens the authentication screen unless told not
 * to, and closes itself either way. The delay runs in lifecycleScope, so destroying the activity
 * early cancels the pending navigation. The companion open helper is the way to choose, through an
 * intent extra, whether authentication follows.
 */
package com.mivovel.counter.supervisor.presentation.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.presentation.ui.auth.AuthenticationActivity

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // The extra defaults to true, so a plain launch without it, such as from the launcher,
        // goes on to authentication.
        val isAuth = intent.getBooleanExtra(IS_START_AUTH, true)
        jobDelay = lifecycleScope.launch {
            delay(2000)
            if (isAuth)
                startActivity(Intent(this@SplashScreenActivity, AuthenticationActivity::class.java))
            // finish runs in both branches. With isAuth false, the splash simply closes after the
            // delay.
            finish()
        }
    }

    override fun finish() {
        super.finish()
    }

    /**
     * These are empty implementations of BaseActivity callbacks, so the splash screen ignores
     * network and printer status and reload requests.
     */
    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
    }

    override fun reloadFromNetwork() {
    }

    private var jobDelay: Job? = null

    companion object {
        private const val IS_START_AUTH = "com.mivovel.counter.supervisor.IS_START_AUTH"
        /**
         * A null context makes this a no-op, and no activity starts.
         */
        fun open(context: Context?, isStartAuth: Boolean = true) {
            context?.let {
                val intent = Intent(it, SplashScreenActivity::class.java)
                intent.putExtra(IS_START_AUTH, isStartAuth)
                it.startActivity(intent)
            }
        }
    }
}
