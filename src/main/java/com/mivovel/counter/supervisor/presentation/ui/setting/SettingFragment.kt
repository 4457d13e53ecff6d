/*
 * Settings screen: it inflates fragment_setting, labels each setting row, wires the switches and
 * row clicks to the view model or to other activities, and renders the setting detail observed
 * from the view model. Setting detail is requested on every onStart, and again when a
 * ToolbarStatus event reports the network returning after a disconnect. EventBus registration is
 * bound to onStart and onStop. Logout runs through a confirm dialog, then a loading dialog, then
 * the logout LiveData. The language and printer rows read and write state held on the host
 * BaseActivity, so the fragment must be hosted by one.
 */
package com.mivovel.counter.supervisor.presentation.ui.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.common.BaseFragment
import com.mivovel.counter.supervisor.data.model.ToolbarStatus
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.presentation.ui.SplashScreenActivity
import com.mivovel.counter.supervisor.presentation.ui.counter.all.AllCounterServiceActivity
import com.mivovel.counter.supervisor.presentation.ui.dialog.AlertMessageDialog
import com.mivovel.counter.supervisor.presentation.ui.dialog.LoadingDialog
import com.mivovel.counter.supervisor.presentation.ui.dialog.PrinterModelDialog
import com.mivovel.counter.supervisor.presentation.ui.password.reset.ResetPasswordActivity
import com.mivovel.counter.supervisor.presentation.ui.staff.StaffActivity
import com.mivovel.counter.supervisor.presentation.ui.suggestion.SuggestionServiceActivity
import com.mivovel.counter.supervisor.presentation.ui.type.ServiceTypeActivity
import com.mivovel.counter.supervisor.util.drawableToUriPath
import com.mivovel.counter.supervisor.util.languageDialog
import com.mivovel.counter.supervisor.util.setOnClickCoroutine
import com.mivovel.counter.supervisor.widget.CustomSwitchButton
import com.mivovel.counter.supervisor.widget.ItemSettingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named
import java.util.concurrent.atomic.AtomicBoolean

class SettingFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = SettingFragment()
    }

    /**
     * The scope is looked up by the fixed id "settingScope" with getOrCreateScope, so a new
     * fragment instance reuses an existing scope rather than creating a second one.
     */
    private val settingScope = getKoin().getOrCreateScope("settingScope", named("setting_scope"))
    /**
     * Lazy, so the view model is resolved from the scope on first access, which happens in
     * onActivityCreated.
     */
    val viewModel: SettingViewModel by lazy {
        settingScope.getViewModel<SettingViewModel>(this)
    }

    /**
     * Starts true, so the first connected event does not fetch, since onStart already does. A
     * disconnected event resets it to false, and compareAndSet lets only the first connected event
     * after that fetch.
     */
    private val fetchedOnce = AtomicBoolean(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ties the closing of the Koin scope to this fragment's lifecycle.
        bindScope(settingScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Hard cast; it throws if the host activity is not a BaseActivity.
        val mainActivity = activity as BaseActivity
        // Sets the plain row labels; the detail observer below later replaces three of them with
        // versions that carry counts.
        configText()
        // Built once per onActivityCreated and reused by every logout tap.
        val alertLogout = AlertMessageDialog(getString(R.string.setting_txt_alert_message_logout),
            "",
            context?.let { drawableToUriPath(it, R.drawable.ic_logout_2x) },
            getString(R.string.setting_txt_alert_confirm))
        // User toggles are forwarded straight to the view model; the observer below sets the
        // checked state from fetched data.
        requireView().findViewById<CustomSwitchButton>(R.id.switchOpenQueueOnline)
            .setOnCheckedChangeListener { viewModel.updateQueueOnlineStatus(it) }
        requireView().findViewById<CustomSwitchButton>(R.id.switchOpenAdsFullScreen)
            .setOnCheckedChangeListener { viewModel.updateDisplayBoardFullScreen(it) }

        // Not cancelable, so it stays up until the logout observer dismisses it.
        val dialogLoading = LoadingDialog().apply { isCancelable = false }

        viewModel.observableSettingDetail.observe(
            viewLifecycleOwner
        ) { data ->
            requireView().findViewById<CustomSwitchButton>(R.id.switchOpenQueueOnline)
                .setSwitchChecked(data.isOpen)
            requireView().findViewById<CustomSwitchButton>(R.id.switchOpenAdsFullScreen)
                .setSwitchChecked(data.isFullScreen)
            requireView().findViewById<ItemSettingView>(R.id.suggestionServiceSetting)
                .textSetting = getString(R.string.setting_txt_suggestion_service) + " (${data.amountSuggestion})"
            requireView().findViewById<ItemSettingView>(R.id.serviceTypeSetting)
                .textSetting = getString(R.string.setting_txt_title_category_service) + " (${data.amountService})"
            requireView().findViewById<ItemSettingView>(R.id.counterServiceSetting)
                .textSetting = getString(R.string.setting_txt_all_service_channel) + " (" + data.amountCounter + ")"

        }


        // Success hands off to BaseActivity.logout; any other state only closes the confirm alert.
        // The loading dialog is dismissed in both cases.
        viewModel.observableLogout.observe(viewLifecycleOwner) {
            if (it is ViewState.Success) {
                (activity as BaseActivity).logout()
            } else {
                alertLogout.dismiss()
            }
            dialogLoading.dismiss()
        }

        requireView().findViewById<ItemSettingView>(R.id.resetPassword).setOnClickListener {
            ResetPasswordActivity.open(context)
        }
        requireView().findViewById<ItemSettingView>(R.id.languageSetting)
            .textSettingValue = mainActivity.localLanguageName
        // languageDialog suspends inside the click coroutine until a language is picked. Then the
        // splash screen is opened, the language is stored on the activity and the activity is
        // recreated so the new locale applies.
        requireView().findViewById<ItemSettingView>(R.id.languageSetting).setOnClickCoroutine(this) {
            val language = languageDialog(childFragmentManager)
            SplashScreenActivity.open(context, false)
            mainActivity.setLanguage(language.code)
            requireView().findViewById<ItemSettingView>(R.id.languageSetting)
                .textSettingValue = language.localName
            activity?.recreate()
        }
        requireView().findViewById<ItemSettingView>(R.id.serviceTypeSetting)
            .setOnClickListener { ServiceTypeActivity.open(context) }

        requireView().findViewById<ItemSettingView>(R.id.staffSetting)
            .setOnClickListener { StaffActivity.open(context) }

        requireView().findViewById<ItemSettingView>(R.id.counterServiceSetting)
            .setOnClickListener { AllCounterServiceActivity.open(context) }

        requireView().findViewById<ItemSettingView>(R.id.suggestionServiceSetting)
            .setOnClickListener { SuggestionServiceActivity.open(context) }


        requireView().findViewById<ImageView>(R.id.ivLogout).setOnClickListener {
            // The confirm callback is reassigned on every tap, replacing the previous one.
            // Confirming shows the loading dialog before the request so it covers the whole call.
            alertLogout.showButtonClose = true
            alertLogout.observableConfirm = {
                dialogLoading.show(childFragmentManager, "dialog_logout")
                viewModel.requestLogout()
            }
            alertLogout.show(childFragmentManager, "alert_message_logout")
        }

        requireView().findViewById<ItemSettingView>(R.id.setPrinter)
            .textSettingValue = mainActivity.printerModelName
        requireView().findViewById<ItemSettingView>(R.id.setPrinter)
            .setOnClickListener {
                // The callback runs after a model is chosen. It re-reads the name from the
                // activity, because the dialog does not pass it, and then reconnects the printer.
                PrinterModelDialog {
                    requireView().findViewById<ItemSettingView>(R.id.setPrinter)
                        .textSettingValue = mainActivity.printerModelName
                    mainActivity.reconnectPrinter()
                }.show(childFragmentManager, "printerDialog")
            }

    }

    @Subscribe
    fun observableToolbarStatus(toolbarStatus: ToolbarStatus) {
        // Trace: connected (true, no fetch), disconnected (set false), connected (false→true,
        // fetch), connected again (already true, no fetch).
        if (toolbarStatus.networkConnected) {
            if (fetchedOnce.compareAndSet(false, true)) {
                viewModel.requestSettingDetail()
            }
        } else {
            fetchedOnce.set(false)
        }
    }

    /**
     * Needs the view to exist, so it is only called from onActivityCreated.
     */
    private fun configText() {
        requireView().findViewById<ItemSettingView>(R.id.languageSetting)
            .textSetting = getString(R.string.setting_txt_language)
        requireView().findViewById<ItemSettingView>(R.id.suggestionServiceSetting)
            .textSetting = getString(R.string.setting_txt_suggestion_service)
        requireView().findViewById<ItemSettingView>(R.id.serviceTypeSetting)
            .textSetting = getString(R.string.setting_txt_title_category_service)
        requireView().findViewById<ItemSettingView>(R.id.counterServiceSetting)
            .textSetting = getString(R.string.setting_txt_all_service_channel)
        requireView().findViewById<ItemSettingView>(R.id.staffSetting)
            .textSetting = getString(R.string.setting_txt_employee_rights)
        requireView().findViewById<ItemSettingView>(R.id.resetPassword)
            .textSetting = getString(R.string.setting_txt_reset_password)
        requireView().findViewById<ItemSettingView>(R.id.setPrinter)
            .textSetting = getString(R.string.setting_txt_printer_model)
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onStart() {
        super.onStart()
        /**
         * Events reach observableToolbarStatus only between onStart and onStop.
         */
        EventBus.getDefault().register(this)
        /**
         * Fetches on every start, including returns from the activities opened by the rows, so
         * their counts are refreshed.
         */
        viewModel.requestSettingDetail()
    }

    override fun onStop() {
        super.onStop()
        // Unregistering here matches the register in onStart, so the next onStart can register
        // again without being registered twice.
        EventBus.getDefault().unregister(this)
    }
}
