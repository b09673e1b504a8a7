/*
 * Drives one scroll behavior through a collapse and then an expand, printing its height and state
 * after each; each call's completion callback completes a deferred, so main waits for it before
 * reading.
 */
package com.garlelio.collapsingtopbar.example

import androidx.compose.ui.unit.dp
import com.garlelio.collapsingtopbar.CollapsingTopBarScrollBehavior
import com.garlelio.collapsingtopbar.collapse
import com.garlelio.collapsingtopbar.expand
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking

fun main() = runBlocking {
    val scrollBehavior = CollapsingTopBarScrollBehavior(
        isAlwaysCollapsed = false,
        collapsedTopBarHeight = 56.dp,
        expandedTopBarMaxHeight = 200.dp
    )

    val collapsed = CompletableDeferred<Unit>()
    scrollBehavior.collapse(coroutineScope = this) { collapsed.complete(Unit) }
    // Suspends until the collapse callback fires, so the print below sees the final height, not a
    // value from partway through.
    collapsed.await()
    println("collapsed: ${scrollBehavior.currentTopBarHeight} ${scrollBehavior.currentState}")

    val expanded = CompletableDeferred<Unit>()
    scrollBehavior.expand { expanded.complete(Unit) }
    expanded.await()
    println("expanded: ${scrollBehavior.currentTopBarHeight} ${scrollBehavior.currentState}")
}
