/*
 * Checks the final height, state, offset, pre-scroll flag and callback count after collapse and
 * expand on a 56dp to 200dp bar. It also covers an always-collapsed bar and two instances running
 * at once.
 */
package com.garlelio.collapsingtopbar

import androidx.compose.ui.unit.dp
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

/**
 * With the default false, the bar starts at 200dp with state EXPANDED.
 */
private fun behavior(isAlwaysCollapsed: Boolean = false) = CollapsingTopBarScrollBehavior(isAlwaysCollapsed, 56.dp, 200.dp)

class JobsTest {
    @Test
    fun collapseEndsCollapsed() = runBlocking {
        val scrollBehavior = behavior()
        var calls = 0
        // coroutineScope returns only after every child launched in it ends, so the asserts below
        // run after the collapse passed this scope is done.
        coroutineScope { scrollBehavior.collapse(delay = 1, coroutineScope = this) { calls++ } }

        assertEquals(56.dp, scrollBehavior.currentTopBarHeight)
        assertEquals(CollapsingTopBarState.COLLAPSED, scrollBehavior.currentState)
        // -144 is 56 minus 200, the negated heightOffsetLimit.
        assertEquals(-144f, scrollBehavior.heightOffset)
        assertFalse(scrollBehavior.ignorePreScrollDetection)
        assertEquals(1, calls)
    }

    @Test
    fun expandEndsExpanded() = runBlocking {
        val scrollBehavior = behavior()
        val calls = AtomicInteger()
        val done = CompletableDeferred<Unit>()
        coroutineScope {
            scrollBehavior.collapse(delay = 20, coroutineScope = this)
            // Gives the collapse started with delay 20 time to be under way before expand is
            // called.
            delay(50)
            scrollBehavior.expand(delay = 1) { calls.incrementAndGet(); done.complete(Unit) }
        }
        // expand gets no scope here, so the test waits on the deferred instead, and the timeout
        // bounds that wait.
        withTimeout(5000) { done.await() }
        // Extra wait so that a late second callback would raise the count the next asserts check.
        delay(100)

        assertEquals(200.dp, scrollBehavior.currentTopBarHeight)
        assertEquals(CollapsingTopBarState.EXPANDED, scrollBehavior.currentState)
        assertEquals(1, calls.get())
    }
}

class RulesTest {
    @Test
    fun alwaysCollapsedRunsNeitherJob() = runBlocking {
        val scrollBehavior = behavior(isAlwaysCollapsed = true)
        var calls = 0
        coroutineScope { scrollBehavior.collapse(delay = 1, coroutineScope = this) { calls++ } }
        // The test expects neither this callback nor the collapse one above to run.
        scrollBehavior.expand(delay = 1) { calls++ }
        delay(100)

        assertEquals(56.dp, scrollBehavior.currentTopBarHeight)
        assertFalse(scrollBehavior.ignorePreScrollDetection)
        assertEquals(0, calls)
    }

    @Test
    fun collapseOnAnotherInstanceCancelsRunningOne() = runBlocking {
        val first = behavior()
        val second = behavior()
        var firstCalls = 0
        coroutineScope {
            first.collapse(delay = 20, coroutineScope = this) { firstCalls++ }
            delay(50)
            // Starts a collapse on another instance while the first one's collapse may still be
            // running; firstCalls staying 0 shows the first callback never ran.
            second.collapse(delay = 1, coroutineScope = this)
        }
        first.expand(delay = 50) { firstCalls++ }
        delay(50)
        coroutineScope { second.collapse(delay = 1, coroutineScope = this) }
        // Captured after the second instance collapses again; the assert below expects the first
        // bar not to move after this point.
        val height = first.currentTopBarHeight
        delay(100)

        assertEquals(CollapsingTopBarState.COLLAPSED, second.currentState)
        assertEquals(height, first.currentTopBarHeight)
        assertEquals(0, firstCalls)
    }
}
