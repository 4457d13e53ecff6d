/*
 * Shows a screen where a phone number can be entered before the cue card screen opens. OK passes
 * the trimmed number on, skip passes null, and either path finishes this activity.
 */
package com.mivovel.counter.supervisor.presentation.ui.generate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import kotlinx.android.synthetic.main.activity_infomation_cue_card.*

class InformationCueCardActivity : BaseActivity() {
    override fun reloadFromNetwork() {}
    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        // The printer state is passed first and the network state second.
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
    }

    companion object {
        @JvmStatic
        fun open(context: Context?) {
            // With a null context this does nothing.
            context?.startActivity(Intent(context, InformationCueCardActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infomation_cue_card)

        this.ivClose.setOnClickListener {
          finish()
        }

        tvSkip.setTextTitle(resources.getString(R.string.info_cue_card_txt_skip))

        this.btnOk.setOnClickListener {
            // Proceeds only when the trimmed text is non-empty, so input made only of whitespace
            // leaves the click with no effect.
            if (!editTextPhone.text.toString().trim().isNullOrEmpty()
                    || !editTextPhone.text.toString().trim().isNullOrBlank()) {
                 CueCardActivity.open(this, editTextPhone.text.toString().trim())
                // Finishing here means back from the cue card screen does not return to this one.
                finish()
            }
        }
        tvSkip.setOnClickListener{
            // Passing null opens the cue card screen without a phone number.
            CueCardActivity.open(this, null)
            finish()
        }
    }
}
