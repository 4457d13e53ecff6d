/*
 * Shows one suggestion's title and description, which open passes in as intent extras. A missing
 * extra is shown as "unknown". The extra keys are private to the companion, so open is the only
 * code here that builds a matching intent. The toolbar reflects network and printer status.
 * reloadFromNetwork does nothing because this screen loads nothing itself.
 */
package com.mivovel.counter.supervisor.presentation.ui.suggestion

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.widget.ToolbarLayout

class SuggestionServiceDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestion_service_detail)
        // getStringExtra returns null when the extra is absent, for example when the activity is
        // started with a plain intent.
        findViewById<TextView>(R.id.tvSuggestionTitle).text = intent.getStringExtra(EXTRA_TITLE) ?: "unknown"
        findViewById<TextView>(R.id.tvSuggestionDescription).text = intent.getStringExtra(EXTRA_DESCRIPTION) ?: "unknown"
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { finish() }
    }

    /**
     * setStatusToolbar takes the printer status first and the network status second.
     */
    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        findViewById<ToolbarLayout>(R.id.toolbarLayout).setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {
        // no implement
    }

    companion object {
        private const val EXTRA_TITLE = "com.mivovel.counter.supervisor.TITLE"
        private const val EXTRA_DESCRIPTION = "com.mivovel.counter.supervisor.DESCRIPTION"

        /**
         * Title and description are non-null here, so the fallback in onCreate only applies to
         * intents built elsewhere. A null context drops the call.
         */
        fun open(context: Context?, title: String, description: String) {
            context?.startActivity(Intent(context, SuggestionServiceDetailActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_DESCRIPTION, description)
            })
        }
    }
}
