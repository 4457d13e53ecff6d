/*
 * Runs the reset-password screen against the stub server through three attempts made by the local
 * submit helper: new passwords that differ, a wrong old password, and then a correct change. Each
 * attempt must keep OK disabled until the last field is filled, add the alert fragment with the
 * given tag and clear all three fields, so the next attempt starts empty. Finally the screen
 * finishes, and signing in with the new password must return a token.
 */
package com.mivovel.counter.supervisor.presentation.ui.password.reset

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import com.mivovel.counter.supervisor.presentation.ui.setting.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ResetPasswordActivityTest {

    @After
    fun tearDown() { stopKoin(); StubServer.reset() }

    @Test
    fun `OK needs all three fields, a mismatch and a wrong password are refused, then the new one signs in`() {
        signIn()
        val activity = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        val fields = listOf(R.id.editTextOldPassword, R.id.editTextNewPassword, R.id.editTextConfirmNewPassword).map { activity.requireViewById<EditText>(it) }
        val ok = activity.requireViewById<Button>(R.id.btnOk)
        fun submit(vararg text: String, alert: String) {
            // Fills every field except the last; after the idle, OK must still be disabled.
            fields.dropLast(1).zip(text.toList()).forEach { (field, value) -> field.setText(value) }
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(ok.isEnabled)
            fields.last().setText(text.last())
            // waitUntil runs up to 100 rounds of 50 ms looper time and a 50 ms sleep, then throws
            // AssertionError, so an OK that never enables fails here.
            waitUntil { ok.isEnabled }
            ok.performClick()
            waitUntil { activity.supportFragmentManager.findFragmentByTag(alert) != null }
            // Every attempt, refused or not, must leave all three fields empty.
            assertEquals(listOf("", "", ""), fields.map { it.text.toString() })
        }

        submit("anna1234", "new-pass", "other-pass", alert = "AlertMessageDialog_PasswordNotMatch")
        submit("wrong-pass", "new-pass", "new-pass", alert = "AlertMessageDialog_Incorrect")
        submit("anna1234", "new-pass", "new-pass", alert = "AlertMessageDialog_Success")
        waitUntil { activity.isFinishing }
        // The default password was changed, so only the new one signs in now.
        assertTrue(signIn("new-pass").isNotEmpty())
    }
}
