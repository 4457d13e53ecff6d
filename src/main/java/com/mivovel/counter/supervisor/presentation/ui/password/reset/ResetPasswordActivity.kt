/*
 * Runs a screen where the user types the current password, a new one and its confirmation, then
 * passes them to a ResetPasswordViewModel resolved from a Koin scope. The activity observes the
 * view model's state and answers each outcome with an AlertMessageDialog, after which it clears
 * the fields. Only the success dialog closes the screen, and only once the dialog is dismissed. A
 * flow built from the three fields' text changes keeps the OK button enabled only while every
 * field is non-empty. The scope is bound to the activity's lifecycle in onCreate, before the view
 * model is first read.
 */
package com.mivovel.counter.supervisor.presentation.ui.password.reset

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.presentation.ui.dialog.AlertMessageDialog
import com.mivovel.counter.supervisor.util.drawableToUriPath
import com.mivovel.counter.supervisor.widget.ToolbarLayout
import java.util.regex.Pattern
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import ru.ldralighieri.corbind.widget.textChanges
import timber.log.Timber

class ResetPasswordActivity : BaseActivity() {

    companion object {

        /**
         * The same string serves as scope id and qualifier, so repeated opens reuse one scope
         * while it exists.
         */
        const val SCOPE = "reset_password_scope"

        @JvmStatic
        fun open(context: Context?) {
            // A null context makes open do nothing.
            context?.run {
                startActivity(Intent(context, ResetPasswordActivity::class.java))
            }
        }
    }

    /**
     * getOrCreateScope returns the live scope with this id if there is one, and otherwise creates
     * it; this runs when the activity is constructed, before onCreate.
     */
    private val scope = getKoin().getOrCreateScope(SCOPE, named(SCOPE))
    /**
     * The delegate resolves the view model lazily, on first access, which is the observe call
     * below.
     */
    private val viewModel: ResetPasswordViewModel by scope.viewModel(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ties the scope to this activity's lifecycle, so Koin closes it when the activity is
        // destroyed.
        bindScope(this.scope)
        setContentView(R.layout.activity_reset_password)
        viewModel.observableResetPasswordViewState.observe(this, Observer { uiState ->
            when (uiState) {
                is ResetPasswordViewState.Success -> {
                    val message = getString(R.string.reset_password_txt_alert_reset_pass_success)
                    val alertDialog = AlertMessageDialog(
                        message, "",
                        drawableToUriPath(this, R.drawable.ic_character_success_1x)
                    ).apply {
                        // Finishing waits for the dialog to close, so the success message stays
                        // visible until the user dismisses it.
                        observableDismiss = {
                            finish()
                        }
                    }
                    alertDialog.show(supportFragmentManager, "AlertMessageDialog_Success")
                    // Emptying the fields makes the combined flow below disable OK again.
                    resetEditText(resetAll = true)
                }

                is ResetPasswordViewState.Incorrect -> {
                    val message = getString(R.string.reset_password_txt_alert_current_pass_is_not_correct)
                    AlertMessageDialog(
                        message, "",
                        drawableToUriPath(this, R.drawable.ic_character_fail_1x),
                        getString(R.string.reset_password_txt_alert_ok)
                    ).show(supportFragmentManager, "AlertMessageDialog_Incorrect")
                    resetEditText(resetAll = true)
                }

                is ResetPasswordViewState.PasswordNotMatch -> {
                    val message = getString(R.string.reset_password_txt_alert_new_pass_not_match)
                    AlertMessageDialog(
                        message, "",
                        drawableToUriPath(this, R.drawable.ic_character_fail_1x),
                        getString(R.string.reset_password_txt_alert_ok)
                    ).show(supportFragmentManager, "AlertMessageDialog_PasswordNotMatch")
                    resetEditText(resetAll = true)
                }

                is ResetPasswordViewState.Error -> {
                    // This is the only branch that shows text from the state itself rather than
                    // from a string resource.
                    AlertMessageDialog(
                        uiState.message, "",
                        drawableToUriPath(this, R.drawable.ic_character_fail_1x),
                        getString(R.string.reset_password_txt_alert_ok)
                    ).show(supportFragmentManager, "AlertMessageDialog_Error")
                    resetEditText(resetAll = true)
                }
            }
        })

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }

        // add state of edit text for enable/disable btn ok
        combine(
            findViewById<EditText>(R.id.editTextOldPassword).textChanges()
                .map { it.isNotEmpty() },
            findViewById<EditText>(R.id.editTextNewPassword).textChanges()
                .map { it.isNotEmpty() },
            findViewById<EditText>(R.id.editTextConfirmNewPassword).textChanges()
                .map { it.isNotEmpty() }
        ) { oldPass, new, confirmPass ->
            oldPass && new && confirmPass
        }
            .onEach {
                // combine emits only after each of the three sources has emitted. launchIn on
                // lifecycleScope stops collecting when the activity is destroyed.
                findViewById<Button>(R.id.btnOk).isEnabled = it
            }
            .launchIn(lifecycleScope)

        findViewById<Button>(R.id.btnOk).setOnClickListener {
            // Values are trimmed. A field holding only spaces still enables OK, because its raw
            // text is non-empty, but it fails the check below, so nothing is sent.
            val oldPassword = findViewById<EditText>(R.id.editTextOldPassword).text.toString().trim()
            val newPassword = findViewById<EditText>(R.id.editTextNewPassword).text.toString().trim()
            val confirmNewPassword = findViewById<EditText>(R.id.editTextConfirmNewPassword).text.toString().trim()
            val pattern = Pattern.compile("\\w+")
            val matcher = pattern.matcher(oldPassword)
            // The match result is only logged and does not decide whether the request is made.
            Timber.d("Pattern: ${matcher.matches()}")
            if(oldPassword.isNotEmpty() && newPassword.isNotEmpty() && confirmNewPassword.isNotEmpty()){
                // This code does not compare the new password with its confirmation; every outcome
                // comes back through the observed state.
                viewModel.resetPassword(
                    oldPassword,
                    newPassword,
                    confirmNewPassword
                )
            }
        }
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        val toolbarLayout = findViewById<ToolbarLayout>(R.id.toolbarLayout)
        // Passes printer status first, then network status, in the order setStatusToolbar takes
        // them.
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
    }

    /**
     * With resetAll false, the current password is kept; every caller in this class passes true.
     */
    internal fun resetEditText(resetAll: Boolean) {
        findViewById<EditText>(R.id.editTextNewPassword).setText(null)
        findViewById<EditText>(R.id.editTextConfirmNewPassword).setText(null)
        if (resetAll)
            findViewById<EditText>(R.id.editTextOldPassword).setText(null)
    }

    override fun reloadFromNetwork() {
    }

}
