/*
 * Tests StaffTransactionViewModel on its own against the stub server, building it directly after
 * signIn and loading the services of staff 2. The first test unchecks and rechecks the two
 * children of service L. After each step it checks the parent's isCheck, the change flag and the
 * state kept for rebuilding the screen. The second test makes the service master path fail and
 * expects a Fail view state.
 */
package com.mivovel.counter.supervisor.presentation.ui.staff

import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.presentation.ui.setting.signIn
import com.mivovel.counter.supervisor.presentation.ui.setting.waitUntil
import com.mivovel.counter.supervisor.presentation.ui.staff.transaction.StaffTransactionViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class StaffTransactionViewModelTest {

    @After
    fun tearDown() { stopKoin(); StubServer.reset() }

    @Test
    fun `a parent stays chosen while one of its children is, and OK follows the change from the loaded state`() {
        signIn()
        // Built directly, with no screen, from the application, a coroutine context provider and a
        // dependency taken from Koin.
        val viewModel = StaffTransactionViewModel(RuntimeEnvironment.getApplication(), CoroutineContextProvider(), GlobalContext.get().koin.get())
        // Loads the services of staff 2; the wait ends once any view state has been set.
        viewModel.requestServiceMaster(2)
        waitUntil { viewModel.getServiceMasterViewState().value != null }
        fun loans() = viewModel.getTransactionUpdate().services.first { it.serviceCode == "L" }.isCheck

        viewModel.updateTransaction("L", "L1", false)
        // With one of its two children still on, the parent L stays checked, and the data already
        // counts as changed.
        assertEquals(true to true, loans() to viewModel.observableDataChange.value)
        // The state a turned screen is built again from holds the change.
        val shown = (viewModel.getServiceMasterViewState().value as ViewState.Success).value.services
        assertEquals(false, shown.first { it.serviceCode == "L" }.childService.first { it.serviceCode == "L1" }.isCheck)
        viewModel.updateTransaction("L", "L2", false)
        // Once both children are off, the parent is unchecked too.
        assertEquals(false, loans())
        viewModel.updateTransaction("L", "L1", true)
        viewModel.updateTransaction("L", "L2", true)
        // Checking both again restores the parent and returns to the loaded state, so the change
        // flag goes back to false.
        assertEquals(true to false, loans() to viewModel.observableDataChange.value)
    }

    @Test
    fun `a services request that fails on the network reaches the screen as a failure`() {
        signIn()
        // Set before the request is made, so the service master call fails on the network.
        StubServer.failPath = "/CS_Supervisor/Supervisor/reqServiceMaster"
        val viewModel = StaffTransactionViewModel(RuntimeEnvironment.getApplication(), CoroutineContextProvider(), GlobalContext.get().koin.get())
        viewModel.requestServiceMaster(2)
        waitUntil { viewModel.getServiceMasterViewState().value is ViewState.Fail }
    }
}
