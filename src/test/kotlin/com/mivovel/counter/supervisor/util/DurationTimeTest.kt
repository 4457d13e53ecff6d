/*
 * Checks how durationTime words the time elapsed since a timestamp, by formatting the current time
 * minus a given number of seconds and comparing the text it returns.
 */
package com.mivovel.counter.supervisor.util

import com.jakewharton.threetenabp.AndroidThreeTen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class DurationTimeTest {

    /**
     * Builds a local timestamp in yyyy-MM-dd HH:mm:ss form lying the given number of seconds in
     * the past, and returns durationTime's wording for it as a string.
     */
    private fun ago(seconds: Long): String {
        val app = RuntimeEnvironment.getApplication()
        AndroidThreeTen.init(app)
        val at = LocalDateTime.now().minusSeconds(seconds).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        return app.durationTime(at).toString()
    }

    @Test
    fun `durationTime says seconds under a minute, minutes up to two hours, then hours`() {
        assertEquals("a few seconds ago", ago(20))
        // Ten extra seconds sit just past a whole minute, so 310 seconds reads as 5 min, 6610
        // seconds still reads in minutes as 110 min, and 10810 seconds reads as 3 hrs.
        assertEquals("5 min ago", ago(5 * 60 + 10))
        assertEquals("110 min ago", ago(110 * 60 + 10))
        assertEquals("3 hrs ago", ago(3 * 3600 + 10))
    }
}
