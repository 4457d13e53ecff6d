/*
 * Base class for plain fragments with the same setup as BaseDialogFragment: layouts are inflated
 * through a ViewPump wrapper around a Restring-wrapped context.
 */
package com.mivovel.counter.supervisor.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.viewpump.ViewPump
import dev.b3nedikt.viewpump.ViewPumpContextWrapper

abstract class BaseFragment : Fragment() {
    override fun onResume() {
        super.onResume()
        // This is set again on every resume, so ViewPump's overwrite context is this fragment's
        // context after it comes back.
        ViewPump.setOverwriteContext(Restring.wrapContext(requireContext()))
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        return ViewPumpContextWrapper.wrap(Restring.wrapContext(requireContext()))
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
