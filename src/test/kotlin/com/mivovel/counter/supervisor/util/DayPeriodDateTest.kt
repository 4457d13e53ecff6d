/*
 * Checks that dayPeriodDate, called on an ISO date string, gives the signed number of whole days
 * from today, including for a date that lies past a month end.
 */
package com.mivovel.counter.supervisor.util

import com.jakewharton.threetenabp.AndroidThreeTen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class DayPeriodDateTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun `dayPeriodDate counts whole days, also across a month end`() {
        // ThreeTenABP must load its time zone data before LocalDate.now can run.
        AndroidThreeTen.init(RuntimeEnvironment.getApplication())
        val today = LocalDate.now()
        assertEquals(-1, today.minusDays(1).toString().dayPeriodDate())
        assertEquals(1, today.plusDays(1).toString().dayPeriodDate())
        // A month and a day ahead crosses a month end, so the expected count comes from
        // ChronoUnit; with a 31-day month it is 32.
        val monthAndDay = today.plusMonths(1).plusDays(1)
        assertEquals(ChronoUnit.DAYS.between(today, monthAndDay).toInt(), monthAndDay.toString().dayPeriodDate())
    }
}
