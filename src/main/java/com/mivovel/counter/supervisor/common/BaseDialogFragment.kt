/*
 * Base class for dialog fragments that inflates their views through a context wrapped first by
 * Restring and then by ViewPump, and on each resume hands a Restring-wrapped context to ViewPump.
 */
package com.mivovel.counter.supervisor.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.viewpump.ViewPump
import dev.b3nedikt.viewpump.ViewPumpContextWrapper

abstract class BaseDialogFragment : DialogFragment() {

    override fun onResume() {
        super.onResume()
        // This is set again on every resume, so ViewPump's overwrite context is this dialog's
        // context again after it returns to the foreground.
        ViewPump.setOverwriteContext(Restring.wrapContext(requireContext()))
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        return ViewPumpContextWrapper.wrap(Restring.wrapContext(requireContext()))
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

}
