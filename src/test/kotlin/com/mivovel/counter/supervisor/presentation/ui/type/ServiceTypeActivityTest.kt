package com.mivovel.counter.supervisor.presentation.ui.type

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import com.mivovel.counter.supervisor.presentation.ui.setting.waitUntil
import com.mivovel.counter.supervisor.widget.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ServiceTypeActivityTest {

    @After
    fun tearDown() { stopKoin(); StubServer.reset() }

    @Test
    fun `a group's switch turns the service off at the server and its child boxes follow`() {
        signIn()
        val activity = Robolectric.buildActivity(ServiceTypeActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.recyclerServiceType)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        fun deposit() = rows().first { it.findViewById<TextView>(R.id.tvServiceName)?.text == "Deposit" }.requireViewById<SwitchButton>(R.id.switchStatus)
        waitUntil { rows().any { it.findViewById<TextView>(R.id.tvQueueLinePrefix)?.text == "B" } }
        val boxes = rows().mapNotNull { it.findViewById<CheckBox>(R.id.checkboxServiceType) }.take(3)
        assertEquals(listOf(true, true, true), boxes.map { it.isChecked })

        deposit().performClick()
        assertEquals(listOf(false, false, true), boxes.map { it.isChecked })
        waitUntil { activity.reloadFromNetwork(); !deposit().isChecked }
        assertFalse(rows().mapNotNull { it.findViewById<CheckBox>(R.id.checkboxServiceType) }.first().isChecked)
    }
}
