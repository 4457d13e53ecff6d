/*
 * A DialogFragment whose dialog, built in the app's Dialog style, shows only the loading layout
 * and has no listeners or arguments.
 */
package com.mivovel.counter.supervisor.presentation.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.mivovel.counter.supervisor.R

/**
 * A spinner shown while a request is pending.
 */
class LoadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext(), R.style.Dialog).apply { setContentView(R.layout.dialog_loading) }
}
