/*
 * Login screen flow: it binds a Koin-scoped view model, starts the printer service and shows a
 * non-cancelable loading dialog until the first language value arrives. Once storage and location
 * permissions are granted, it attempts an automatic sign-in with the stored login and request, and
 * only then enables the login button. Login states from the view model either dismiss the dialog,
 * show an alert, or save the credentials to localPref and move on to MainActivity. Field
 * validation marks each failing input with a fail background and icon. setDefaultEditText resets
 * those marks before every submit.
 */
package com.mivovel.counter.supervisor.presentation.ui.auth

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View

import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.data.request.LoginRequest
import com.mivovel.counter.supervisor.manager.startPrinterService
import com.mivovel.counter.supervisor.presentation.ui.dialog.AlertMessageDialog
import com.mivovel.counter.supervisor.presentation.ui.dialog.LoadingDialog
import com.mivovel.counter.supervisor.presentation.ui.main.MainActivity
import com.mivovel.counter.supervisor.presentation.ui.password.forgot.ForgotPasswordActivity
import com.mivovel.counter.supervisor.util.drawableToUriPath
import com.mivovel.counter.supervisor.util.languageDialog
import com.mivovel.counter.supervisor.util.setOnClickCoroutine
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_authentication.*

import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

import timber.log.Timber

import kotlin.system.exitProcess

class AuthenticationActivity : BaseActivity() {

    private var disposable: Disposable? = null

    companion object {
        const val SCOPE = "AUTH_SCOPE"
    }

    override fun reloadFromNetwork() {

    }

    /**
     * getOrCreateScope returns the existing scope when one with id SCOPE is already open;
     * otherwise it creates one, so the view model is resolved from that scope.
     */
    private val scope: Scope = getKoin().getOrCreateScope(SCOPE, named(SCOPE))

    private val viewModel: AuthViewModel by scope.viewModel(this)

    /**
     * Non-cancelable, so the user cannot dismiss it while the language data or a login request is
     * still pending; every path that ends the wait calls dismiss explicitly.
     */
    private val dialogLoading = LoadingDialog().apply {
        isCancelable = false
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        // Ties the scope to this activity's lifecycle so Koin closes it when the activity is
        // destroyed.
        bindScope(scope)
        startPrinterService(this)

        setTextDisplay()
        // LoginLoading does nothing here because submitLogin already shows the loading dialog
        // before calling login.
        viewModel.observableLogin.observe(this) {

            when (it) {
                is LoginState.Fail -> dialogLoading.dismiss()
                is LoginState.Success -> {
                    // The response is always saved, but the request is stored only when the state
                    // carries one, so a null request leaves the previously saved request in place.
                    localPref.setLogin(it.response)
                    val request = it.request
                    if(request != null)
                        localPref.setLoginRequest(request)
                    this@AuthenticationActivity.startActivity(Intent(this, MainActivity::class.java))
                    dialogLoading.dismiss()
                    // Finishing removes the login screen from the back stack once MainActivity has
                    // been started.
                    finish()
                }
                is LoginState.LoginLoading -> {

                }
                is LoginState.JsonSyntaxError -> {
                    dialogLoading.dismiss()
                    AlertMessageDialog(
                        getString(R.string.default_txt_syntax_json_error),
                        it.message,
                        drawableToUriPath(this, R.drawable.ic_character_alert_message),
                        getString(R.string.default_txt_ok)
                    ).apply {
                        // Confirming the syntax-error alert closes this activity instead of
                        // returning to the form.
                        observableConfirm = {
                            finish()
                        }
                    }.show(supportFragmentManager, "alert_syntax_json_error")
                }
            }
        }

        // The emitted value is a field key; showEditTextFail treats anything other than
        // "login_name" or "password" as the board token field.
        viewModel.observableLoginFail.observe(this) {
            val dialog = AlertMessageDialog(
                getString(R.string.auth_txt_alert_incorrect_information),
                getString(R.string.auth_txt_alert_incorrect_information_detail),
                drawableToUriPath(this, R.drawable.ic_character_alert_message),
                getString(R.string.default_txt_ok)
            )
            showEditTextFail(it)
            dialog.show(supportFragmentManager, "alertFail")
        }
        // Shown before the language observer is registered and dismissed on that observer's first
        // emission, even when the value is null.
        dialogLoading.show(supportFragmentManager, "loading_dialog")
        viewModel.observableLanguage.observe(this) {

                dialogLoading.dismiss()

                Timber.d("lang data: $it")

                // A null value leaves the selector as it was. An empty language list hides it with
                // INVISIBLE, so the layout keeps its space.
                if (it != null) {
                    if (it.language.isNotEmpty()) {
                        tvSelectLanguage.visibility = View.VISIBLE
                        localPref.setCacheLanguageWrapper(it)
                        tvSelectLanguage.text = localLanguageName
                        refreshLanguage()
                        setTextDisplay()
                    } else {
                        tvSelectLanguage.visibility = View.INVISIBLE
                    }
                }
            }
        // RxPermissions emits true only when all three permissions are granted. If any is denied,
        // no auto sign-in runs and the login button gets no listener. Errors are only logged.
        disposable = RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .subscribe({
                if (it) {
                    viewModel.signInAuto(this.localPref.getLogin(), this.localPref.getLoginRequest())
                    btnLogin.setOnClickListener {
                        setDefaultEditText()
                        submitLogin()
                    }
                }
            }, Timber::e)
        tvSelectLanguage.text = localLanguageName
        // After a language is chosen, its code is applied, the label shows its local name, and the
        // underlined reset text is rebuilt in the new language.
        tvSelectLanguage.setOnClickCoroutine(this) {
            languageDialog(supportFragmentManager).run {
                setLanguage(this.code)
                tvSelectLanguage.text = localName
                setTextDisplay()
            }
        }
        tvResetPassword.setOnClickListener {
            ForgotPasswordActivity.open(this)
        }
    }

    /**
     * Builds the reset-password label as a span underlined over its whole length. It is called
     * again after each language change so the string is reloaded from resources.
     */
    private fun setTextDisplay() {
        val spannableString = SpannableStringBuilder()
        spannableString.apply {
            val start = this.length
            append(resources.getString(R.string.auth_txt_reset_password))
            setSpan(UnderlineSpan(), start, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        tvResetPassword.text = spannableString
    }

    private fun submitLogin() {
        val username = editTextUserName.text.toString().trim()
        val password = editTextPassword.text.toString().trim()
        // The board token is upper-cased before sending, so "ab12x" is submitted as "AB12X".
        val boardToken = editTextBoardToken.text.toString().trim().toUpperCase()

        // A request is sent only when all three trimmed fields have content. Otherwise each empty
        // field is flagged separately and nothing is sent; for example, a filled username with an
        // empty password and token flags two fields.
        if (username.isNotEmptyOrNotBlank() && password.isNotEmptyOrNotBlank() && boardToken.isNotEmptyOrNotBlank()) {
            dialogLoading.show(supportFragmentManager, "loading_dialog_login")
            viewModel.login(LoginRequest(username, password, boardToken, localPref.getLanguageCode()))
        }else{
            if(!username.isNotEmptyOrNotBlank())
                showEditTextFail("login_name")

            if(!password.isNotEmptyOrNotBlank())
                showEditTextFail("password")

            if(!boardToken.isNotEmptyOrNotBlank())
                showEditTextFail("board_token")
        }
    }

    /**
     * Returns true only for strings containing a non-whitespace character; "" and "  " both give
     * false.
     */
    private fun String.isNotEmptyOrNotBlank() = this.isNotEmpty() && !this.isBlank()

    /**
     * Marks one field as failed with the fail background and its warning icon. Marks stay until
     * setDefaultEditText runs on the next login click.
     */
    private fun showEditTextFail(fail : String){
        when(fail){

            "login_name" -> {
                parentUsername.setBackgroundResource(R.drawable.bg_corners_edit_text_fail)
                ivUsernameFail.visibility = View.VISIBLE
            }

            "password" -> {
                parentPassword.setBackgroundResource(R.drawable.bg_corners_edit_text_fail)
                ivPasswordFail.visibility = View.VISIBLE
            }

            else -> {
                parentBoardToken.setBackgroundResource(R.drawable.bg_corners_edit_text_fail)
                ivBoardTokenFail.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears every field mark so that only the fields failing the current attempt are highlighted
     * afterwards.
     */
    private fun setDefaultEditText(){
        parentUsername.setBackgroundResource(R.drawable.bg_corners_edit_text_white)
        parentPassword.setBackgroundResource(R.drawable.bg_corners_edit_text_white)
        parentBoardToken.setBackgroundResource(R.drawable.bg_corners_edit_text_white)

        ivUsernameFail.visibility = View.INVISIBLE
        ivPasswordFail.visibility = View.INVISIBLE
        ivBoardTokenFail.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        // Disposing before super stops a late permission result from running the sign-in and
        // touching views of a destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }

    @Suppress("SameParameterValue")
    private fun restartApp(){
        val pendingIntent = PendingIntent.getActivity(
            this,
            123456,
            Intent(this, AuthenticationActivity::class.java),
            PendingIntent.FLAG_CANCEL_CURRENT,
        )
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
        exitProcess(0)
    }
}
