/*
 * Lets a user request a password reset by email and reports the outcome in alert dialogs. The view
 * model comes from a Koin scope looked up by a fixed id and bound to this activity's lifecycle, so
 * other code using the same id shares it while it is open. Clicking OK trims the entered text and
 * either submits it or shows a prompt, and the observed state then picks the success or failure
 * dialog.
 */
package com.mivovel.counter.supervisor.presentation.ui.password.forgot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.data.request.ForgotPasswordRequest
import com.mivovel.counter.supervisor.presentation.ui.dialog.AlertMessageDialog
import com.mivovel.counter.supervisor.util.drawableToUriPath
import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

class ForgotPasswordActivity : BaseActivity() {

    /**
     * getOrCreateScope returns the open scope when one with this id already exists, rather than
     * making a second one.
     */
    private val forgotScope: Scope = getKoin().getOrCreateScope(SCOPE, named(SCOPE))

    private val viewModel: ForgotPasswordViewModel by forgotScope.viewModel(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        // Binding ties the scope to this activity's lifecycle, so it is closed when the activity
        // is destroyed.
        bindScope(forgotScope)

        ivClose.setOnClickListener { finish() }

        btnOk.setOnClickListener {
            editTextEmail.text.toString().trim().let {
                // Whitespace-only input trims to empty and gets the prompt dialog. No email format
                // check happens here, so " a@b " is sent as "a@b".
                if (it.isNotEmpty() && !it.isBlank()) {
                    val request = ForgotPasswordRequest(
                        email = it
                    )
                    viewModel.submit(request)
                } else {
                    AlertMessageDialog(
                        title = getString(R.string.forgot_password_dialog_txt_please_your_email),
                        subtitle = "",
                        iconUri = drawableToUriPath(this, R.drawable.ic_character_alert_message),
                        textButton = getString(R.string.forgot_password_dialog_txt_ok)
                    ).show(
                        supportFragmentManager, "EmailInvalidAlertMessageDialog"
                    )
                }
            }
        }

        // A null state is skipped. Every state other than Success, including EmailInvalid, shows
        // the same failure dialog.
        viewModel.observableForgotPassword.observe(this) { state ->
            when (state ?: return@observe) {
                is ForgotPasswordState.Success -> {
                    // No textButton is passed, so the dialog uses its own default button text.
                    AlertMessageDialog(
                        title = getString(R.string.forgot_password_dialog_send_success),
                        subtitle = "",
                        iconUri = drawableToUriPath(
                            this,
                            R.drawable.ic_character_success_1x
                        )
                    ).show(
                        supportFragmentManager, "SuccessAlertMessageDialog"
                    )
                }
                else -> {
                    AlertMessageDialog(
                        title = getString(R.string.forgot_password_dialog_txt_title_fail),
                        subtitle = getString(R.string.forgot_password_dialog_txt_sub_fail),
                        iconUri = drawableToUriPath(this, R.drawable.ic_character_alert_message),
                        textButton = getString(R.string.forgot_password_dialog_txt_ok)
                    ).show(
                        supportFragmentManager, "FailAlertMessageDialog"
                    )
                }
            }
        }
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        // Unlike the main screen, this only shows the status in the toolbar and does not post it
        // to the EventBus.
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {

    }

    companion object {
        const val SCOPE = "FORGOT_SCOPE"
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, ForgotPasswordActivity::class.java))
        }
    }
}
