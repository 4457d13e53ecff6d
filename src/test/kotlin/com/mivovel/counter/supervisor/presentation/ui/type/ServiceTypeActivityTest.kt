/*
 * Robolectric test of the service type screen against the stub server. After sign-in it waits for
 * the list to load and checks the seeded state of the four child check boxes. It then turns off
 * the deposit group's switch and the one box still checked, reloading until the server's data
 * agrees. Last, it makes the group list request fail and checks that a pull to refresh still ends.
 */
package com.mivovel.counter.supervisor.presentation.ui.type

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.presentation.ui.pullToRefresh
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import com.mivovel.counter.supervisor.presentation.ui.setting.waitUntil
import com.mivovel.counter.supervisor.widget.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/**
 * The tall screen qualifier lets every row be laid out at once, so the helpers below, which only
 * see attached child views, find all groups and boxes without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ServiceTypeActivityTest {

    @After
    fun tearDown() { stopKoin(); StubServer.reset() }

    @Test
    fun `child boxes show their own status, and a group's switch and a box turn services off at the server`() {
        signIn()
        val activity = Robolectric.buildActivity(ServiceTypeActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.recyclerServiceType)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        // The deposit group is found by its name text rather than by position, then its status
        // switch is taken from that row.
        fun deposit() = rows().first { it.findViewById<TextView>(R.id.tvServiceName)?.text == "Deposit" }.requireViewById<SwitchButton>(R.id.switchStatus)
        // A row with queue line prefix B appears only after the server's data is bound, so this
        // wait separates the empty initial list from the loaded one.
        waitUntil { rows().any { it.findViewById<TextView>(R.id.tvQueueLinePrefix)?.text == "B" } }
        // Boxes are gathered in row order; rows without a check box are dropped by mapNotNull, so
        // indices count boxes only.
        fun boxes() = rows().mapNotNull { it.findViewById<CheckBox>(R.id.checkboxServiceType) }
        // Cash and cheque deposit, home loan, and car loan, which the seed holds off.
        assertEquals(listOf(true, true, true, false), boxes().map { it.isChecked })

        deposit().performClick()
        // The group switch clears both deposit boxes at once, before any reload, while home loan
        // stays checked and car loan stays off.
        assertEquals(listOf(false, false, true, false), boxes().map { it.isChecked })
        // Index 2 is the home loan box, the only one still checked at this point.
        boxes()[2].performClick()
        // Reloaded, each box shows what the server now holds.
        waitUntil { activity.reloadFromNetwork(); !deposit().isChecked && boxes().size == 4 && boxes().none { it.isChecked } }

        // A pull to refresh that fails on the network stops the spinner.
        StubServer.failPath = "/CS_Supervisor/Supervisor/reqServiceGroupList"
        val refresh = activity.requireViewById<SwipeRefreshLayout>(R.id.pullRefresh)
        pullToRefresh(refresh)
        waitUntil { !refresh.isRefreshing }
    }
}
