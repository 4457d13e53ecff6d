package com.mivovel.counter.supervisor.presentation.ui

import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Moves the main looper on 10 ms at a time until the condition holds (network replies arrive on
 * other threads); fails after boundMillis of real time.
 */
fun waitUntil(boundMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + boundMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(20)
    }
}

/** Pulls to refresh as the user's swipe does: the spinner turns and the screen's listener runs. */
fun pullToRefresh(refresh: SwipeRefreshLayout) {
    refresh.isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
