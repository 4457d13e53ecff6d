/*
 * Walks the staff screens against the stub server: it searches the staff list, opens one staff
 * member's detail, picks an extra service in the picker, returns the result by hand and saves. The
 * save is verified by reading the staff detail back through the app's ServiceApi, after which OK
 * must disable again. A failing reload must then stop the refresh spinner. Activities are built
 * separately from the intents they record, so results are passed between them explicitly.
 */
package com.mivovel.counter.supervisor.presentation.ui.staff

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.StaffDetailRequest
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import com.mivovel.counter.supervisor.presentation.ui.setting.waitUntil
import com.mivovel.counter.supervisor.presentation.ui.staff.detail.StaffDetailActivity
import com.mivovel.counter.supervisor.presentation.ui.staff.transaction.StaffTransactionActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class StaffFlowTest {

    @After
    fun tearDown() { stopKoin(); StubServer.reset() }

    /**
     * Only the rows currently attached, in layout order; rows that are not laid out are not
     * included.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }
    /**
     * Skips rows that have no view with that id.
     */
    private fun RecyclerView.texts(id: Int) = rows().mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    @Test
    fun `search staff, choose services in the picker and save them`() {
        val token = signIn()
        val staff = Robolectric.buildActivity(StaffActivity::class.java).setup().get()
        val list = staff.requireViewById<RecyclerView>(R.id.recyclerStaff)
        waitUntil { list.childCount == 3 }
        // Typing the filter narrows the three staff rows to the single match.
        staff.requireViewById<View>(R.id.searchView).requireViewById<EditText>(R.id.editTextSearch).setText("cara")
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()

        val detail = Robolectric.buildActivity(StaffDetailActivity::class.java, shadowOf(staff).nextStartedActivity).setup().get()
        val tags = detail.requireViewById<RecyclerView>(R.id.recyclerChip)
        waitUntil { detail.requireViewById<TextView>(R.id.tvStaffName).text == "Cara Advisor" && tags.childCount == 1 }
        detail.requireViewById<View>(R.id.ivModify).performClick()
        // Modify starts the picker for a result with request code 9999.
        val forResult = shadowOf(detail).nextStartedActivityForResult
        assertEquals(9999, forResult.requestCode)

        val picker = Robolectric.buildActivity(StaffTransactionActivity::class.java, forResult.intent).setup().get()
        val services = picker.requireViewById<RecyclerView>(R.id.recyclerTransaction)
        waitUntil { services.texts(R.id.tvTitle).contains("Withdrawal") }
        // OK starts disabled while the choice still matches what was loaded.
        assertFalse(picker.requireViewById<Button>(R.id.btnOk).isEnabled)
        services.rows().first { it.findViewById<TextView>(R.id.tvTitle)?.text == "Withdrawal" }.performClick()
        picker.requireViewById<Button>(R.id.btnOk).performClick()
        // Choosing a service and pressing OK sets RESULT_OK on the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // The picker's result is handed to the detail by hand, because each activity here was
        // built on its own.
        shadowOf(detail).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The tags now list the new choice ahead of the service already held.
        waitUntil { tags.texts(R.id.tvTitle) == listOf("Withdrawal", "Loans") }
        detail.requireViewById<Button>(R.id.btnOk).performClick()
        val api = GlobalContext.get().koin.get<ServiceApi>()
        // Reads staff id 2 back from the server until two services are saved, then checks their
        // codes.
        waitUntil { runBlocking { api.requestStaffDetail(token, StaffDetailRequest(2, "en")).body()!!.services.size == 2 } }
        assertEquals(setOf("W", "L"), runBlocking { api.requestStaffDetail(token, StaffDetailRequest(2, "en")).body()!!.services.map { it.serviceCode }.toSet() })
        // The detail reloads what was saved, so nothing counts as changed any more.
        waitUntil { !detail.requireViewById<Button>(R.id.btnOk).isEnabled }

        // A staff search that fails on the network stops the spinner.
        StubServer.failPath = "/CS_Supervisor/Supervisor/reqStaffList"
        // After failPath is set, the reload's request fails on the network and must still turn the
        // spinner off.
        staff.reloadFromNetwork()
        waitUntil { !staff.requireViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing }
    }
}
