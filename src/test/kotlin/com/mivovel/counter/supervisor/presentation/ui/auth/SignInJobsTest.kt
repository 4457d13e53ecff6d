/*
 * Robolectric tests that drive sign-in, forgot-password, language choice, settings language,
 * logout and forced sign-out against StubServer. They check which views and dialogs show, what
 * LocalPreferences holds afterwards and which activity starts next. Each test resets the stub
 * server, wipes Hawk storage and grants every permission the app's manifest requests, and tearDown
 * stops the global Koin context. The small helpers look views up by id, find dialog fragments by
 * tag and idle the main looper after each click, so work posted by a click runs before the
 * assertions that follow it.
 */
package com.mivovel.counter.supervisor.presentation.ui.auth

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.presentation.ui.SplashScreenActivity
import com.mivovel.counter.supervisor.presentation.ui.main.MainActivity
import com.mivovel.counter.supervisor.presentation.ui.password.forgot.ForgotPasswordActivity
import com.mivovel.counter.supervisor.presentation.ui.setting.SettingFragment
import com.mivovel.counter.supervisor.util.LocalPreferences
import com.mivovel.counter.supervisor.util.appParameter
import com.mivovel.counter.supervisor.presentation.ui.waitUntil
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import com.orhanobut.hawk.Hawk
import com.tinder.scarlet.Lifecycle
import io.reactivex.Flowable
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer

/**
 * Fixes a 360x800dp screen so that layout-dependent lookups, such as RecyclerView rows that must
 * be laid out, behave the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SignInJobsTest {
    /**
     * A getter, so RuntimeEnvironment is asked on every use rather than once when the test
     * instance is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Assertions read the stored login, board token, login request and language cache through this
     * instance.
     */
    private val pref = LocalPreferences(null)

    @Before
    fun setUp() {
        StubServer.start()
        // Resetting matters for each test because several tests set StubServer.failPath or
        // failStatus and never clear them.
        StubServer.reset()
        // Without this, a login stored by an earlier test would make AuthenticationActivity sign
        // in on its own, as the log-in test shows on its second start.
        Hawk.deleteAll()
        // The `!!` throws if the manifest requests no permissions at all.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * setup() drives the activity through create, start, resume and visible before returning it.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()
    /**
     * Returns only after the language selector has become visible, waiting up to 10 s.
     */
    private fun signInScreen() = open(AuthenticationActivity::class.java).also { a ->
        waitUntil(10_000) { a.requireViewById<View>(R.id.tvSelectLanguage).visibility == View.VISIBLE }
    }
    private fun Activity.type(id: Int, text: String) = requireViewById<EditText>(id).setText(text)
    /**
     * Idling the main looper after the click runs whatever the click handler posted, so callers
     * can assert at once.
     */
    private fun Activity.click(id: Int) { requireViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun Activity.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE
    /**
     * Fills user name, password and board token in that order and then presses login; the first
     * test shows that blank fields only mark their fail icons.
     */
    private fun Activity.login(user: String, password: String, board: String) {
        type(R.id.editTextUserName, user); type(R.id.editTextPassword, password); type(R.id.editTextBoardToken, board)
        click(R.id.btnLogin)
    }
    /**
     * The nullable cast turns a missing fragment into null, so callers can assert that a dialog is
     * absent or gone.
     */
    private fun FragmentActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun DialogFragment.text(id: Int) = dialog!!.window!!.decorView.requireViewById<TextView>(id).text.toString()
    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the `!!`
     * throws if the picked position is off screen.
     */
    private fun DialogFragment.pick(position: Int) {
        dialog!!.window!!.decorView.requireViewById<RecyclerView>(R.id.recyclerViewLanguage)
            .findViewHolderForAdapterPosition(position)!!.itemView.requireViewById<View>(R.id.tvLanguage).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * nextStartedActivity removes the intent it returns, so a second call sees only a later start,
     * or null if there is none.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity?.component?.className
    /**
     * Selecting the bottom tab and idling lets the fragment transaction commit before the
     * container is read and cast.
     */
    private fun settings(main: MainActivity): SettingFragment {
        main.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_setting
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentById(R.id.fmContentContainer) as SettingFragment
    }

    @Test
    fun `blank fields are marked and a wrong password alerts with the password field marked`() {
        val a = signInScreen()
        // With all three fields blank, every fail icon shows and no alert dialog is opened.
        a.click(R.id.btnLogin)
        assertTrue(a.shown(R.id.ivUsernameFail) && a.shown(R.id.ivPasswordFail) && a.shown(R.id.ivBoardTokenFail))
        assertNull(a.dialog("alertFail"))

        // The board token here is lowercase; only the password icon is expected to be marked
        // afterwards, so the stub's rejection is blamed on the password.
        a.login("anna", "wrong", "board-01")
        waitUntil(10_000) { a.dialog("alertFail")?.dialog?.isShowing == true }
        assertEquals("Incorrect information", a.dialog("alertFail")!!.text(R.id.tvTitle))
        // Expected order of the flags: user name, password, board token.
        assertEquals(listOf(false, true, false), listOf(R.id.ivUsernameFail, R.id.ivPasswordFail, R.id.ivBoardTokenFail).map { a.shown(it) })
        // A rejected login must leave nothing stored.
        assertNull(pref.login)

        // A login that fails on the network closes the loading dialog.
        StubServer.failPath = "/CS_Supervisor/Authen/reqLogin"
        // The credentials are valid, so the only reason this attempt fails is the path StubServer
        // was told to fail.
        a.login("anna", "anna1234", "BOARD-01")
        waitUntil(10_000) { a.dialog("loading_dialog_login") == null }
        assertNull(pref.login)
    }

    @Test
    fun `a language whose file fails to load is still listed, and the loading dialog closes`() {
        // Only the Thai language file answers 404; the list of languages itself still loads.
        StubServer.failPath = "/lang/UAT/cs/supervisor/th.json"
        StubServer.failStatus = 404
        val a = signInScreen()
        // The loading dialog must not be left open after a file fails to load.
        assertNull(a.dialog("loading_dialog"))
        // Both codes stay in the cache in their listed order, even though one file could not be
        // fetched.
        assertEquals(listOf("en", "th"), pref.cacheLanguageWrapper.language.map { it.code })
    }

    @Test
    fun `the app's client refuses a server whose certificate it cannot verify or that is not the host it asked for`() {
        // Uses the same OkHttpClient that Koin gives the app, so its trust and hostname checks are
        // what the test exercises.
        val client = GlobalContext.get().koin.get<OkHttpClient>()
        // Serves HTTPS with a freshly generated certificate that the client's trust store cannot
        // contain, so the handshake must fail.
        val unknown = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()).build().sslSocketFactory(), false)
            start()
        }
        // SSLException also covers SSLPeerUnverifiedException, so this accepts any TLS-level
        // rejection.
        assertThrows(SSLException::class.java) { client.newCall(Request.Builder().url(unknown.url("/")).build()).execute() }
        // The server is shut down before the second check, which does not use it.
        unknown.shutdown()
        // The stand-in's trusted certificate names api.supervisor.example, not its address.
        val address = InetAddress.getByName("api.supervisor.example").hostAddress
        // Calling by IP makes the certificate's host name not match the requested host, so the
        // call must fail even though the certificate is trusted.
        assertThrows(SSLException::class.java) { client.newCall(Request.Builder().url("https://$address/CS_Supervisor/Authen/reqLogin").build()).execute() }
    }

    @Test
    fun `log in stores the login, opens the main screen and starts the socket, and the next start signs in again`() {
        // Wrapping the Publisher lets the test block on emitted states; before any sign-in the
        // first state must be Stopped.
        val lifecycle = Flowable.fromPublisher(GlobalContext.get().koin.get<LoggedInLifecycle>())
        assertTrue(lifecycle.blockingFirst() is Lifecycle.State.Stopped)
        val a = signInScreen()
        // The board token is padded and lowercase; it is expected to be stored trimmed and
        // uppercased as "BOARD-01".
        a.login("anna", "anna1234", " board-01 ")
        // The sign-in screen finishes once the login succeeds and MainActivity is started.
        waitUntil(10_000) { a.isFinishing }
        assertEquals(MainActivity::class.java.name, a.next())
        assertEquals("BOARD-01", pref.boardToken)
        assertEquals("Anna Supervisor", pref.login.name)
        // Waits at most 5 s for a Started state; timeout throws if the logged-in lifecycle never
        // starts.
        assertEquals(Lifecycle.State.Started, lifecycle.filter { it == Lifecycle.State.Started }.timeout(5, TimeUnit.SECONDS).blockingFirst())

        // Nothing is typed here: the login stored above is enough for a fresh sign-in screen to go
        // straight to MainActivity.
        val again = open(AuthenticationActivity::class.java)
        waitUntil(10_000) { again.isFinishing }
        assertEquals(MainActivity::class.java.name, again.next())
    }

    @Test
    fun `forgot password checks the e-mail and shows success or fail`() {
        val a = open(ForgotPasswordActivity::class.java)
        // The dialog is read right after the click with no wait, so this address is rejected
        // before any request is made.
        a.type(R.id.editTextEmail, "anna@branch")
        a.click(R.id.btnOk)
        assertEquals("Sending failed", a.dialog("FailAlertMessageDialog")!!.text(R.id.tvTitle))
        // Dismissing lets the later lookups by the same tag find the next dialog rather than this
        // one.
        a.dialog("FailAlertMessageDialog")!!.dismiss()

        // A well-formed address the server does not know also ends in the fail dialog, this time
        // after a server reply.
        a.type(R.id.editTextEmail, "nobody@branch.test")
        a.click(R.id.btnOk)
        waitUntil(10_000) { a.dialog("FailAlertMessageDialog") != null }

        a.type(R.id.editTextEmail, "anna@branch.test")
        a.click(R.id.btnOk)
        waitUntil(10_000) { a.dialog("SuccessAlertMessageDialog") != null }
        assertEquals("We have sent a new password to your e-mail", a.dialog("SuccessAlertMessageDialog")!!.text(R.id.tvTitle))
    }

    @Test
    fun `the language dialog switches the labels and the language the API calls send`() {
        val a = signInScreen()
        a.click(R.id.tvSelectLanguage)
        // Row 1 of the language dialog is the second entry, Thai, given the cached order en then
        // th.
        a.dialog("languageDialog_coroutine")!!.pick(1)
        assertEquals("ไทย", a.requireViewById<TextView>(R.id.tvSelectLanguage).text.toString())
        // appParameter reports the picked code, which the app's API calls then carry.
        assertEquals("th", appParameter(app).language)

        a.login("anna", "wrong", "BOARD-01")
        waitUntil(10_000) { a.dialog("alertFail")?.dialog?.isShowing == true }
        // The server's rejection comes back with its title in the picked language, showing the
        // language was sent with the call.
        assertEquals("ข้อมูลไม่ถูกต้อง", a.dialog("alertFail")!!.text(R.id.tvTitle))
    }

    @Test
    fun `after sign-in the settings language dialog switches the app to the picked language`() {
        signInScreen().login("anna", "anna1234", "BOARD-01")
        // Waiting on the stored login ensures MainActivity opens already signed in.
        waitUntil(10_000) { pref.login != null }
        val main = open(MainActivity::class.java)
        val settings = settings(main)
        // The language dialog opened from settings lives in the fragment's child fragment manager,
        // not the activity's.
        settings.requireView().requireViewById<View>(R.id.languageSetting).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (settings.childFragmentManager.findFragmentByTag("languageDialog_coroutine") as DialogFragment).pick(1)
        // Picking a language restarts the app through SplashScreenActivity.
        assertEquals(SplashScreenActivity::class.java.name, main.next())
        assertEquals("th", appParameter(app).language)
        // The string resource now resolves in the picked language.
        assertEquals("ตกลง", main.getString(R.string.default_txt_ok))
    }

    @Test
    fun `log out from settings ends the session, clears the store and opens the sign-in screen`() {
        signIn()
        // The token is saved before logout so the server can be asked later whether the session
        // still holds.
        val token = pref.login.token
        val main = open(MainActivity::class.java)
        val settings = settings(main)
        // Clicks the logout icon and confirms in the alert; each step idles the looper so the next
        // dialog exists before it is used.
        fun logout() {
            settings.requireView().requireViewById<View>(R.id.ivLogout).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (settings.childFragmentManager.findFragmentByTag("alert_message_logout") as DialogFragment)
                .dialog!!.window!!.decorView.requireViewById<View>(R.id.buttonConfirm).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A logout that fails on the network closes the loading dialog and keeps the user here.
        StubServer.failPath = "/CS_Supervisor/Authen/reqLogout"
        logout()
        // Returns once the logout loading dialog has been removed after the failed call.
        waitUntil(10_000) { settings.childFragmentManager.findFragmentByTag("dialog_logout") == null }
        assertTrue(!main.isFinishing && pref.login != null)

        // Clearing the failure lets the second logout reach the server.
        StubServer.failPath = null
        logout()
        waitUntil(10_000) { main.isFinishing }
        assertEquals(AuthenticationActivity::class.java.name, main.next())
        // Logout also removes the stored login request.
        assertNull(pref.loginRequest)
        // Asking for setting details with the old token now returns code 9001, proving the server
        // ended that session.
        assertEquals("9001", runBlocking { GlobalContext.get().koin.get<ServiceApi>().requestSettingDetail(token).body()!!.code })
    }

    @Test
    fun `a 9001 answer signs out through the splash screen to the sign-in screen`() {
        signIn()
        // apply changes the token on the stored object, and assigning it back writes it to the
        // store.
        pref.login = pref.login.apply { token = "expired" }
        val main = open(MainActivity::class.java)
        // MainActivity's first call with this token gets a 9001 answer, after which it finishes.
        waitUntil(10_000) { main.isFinishing }
        assertEquals(SplashScreenActivity::class.java.name, main.next())
        assertNull(pref.login)
        val splash = open(SplashScreenActivity::class.java)
        // Advancing the looper clock 2 s lets the splash screen's delayed routing run; with no
        // login stored it goes to sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(AuthenticationActivity::class.java.name, splash.next())
    }
}
