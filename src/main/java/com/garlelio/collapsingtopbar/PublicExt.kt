package com.garlelio.collapsingtopbar

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * These jobs are shared by every scroll behavior, so starting a collapse on one instance cancels a
 * running collapse on any other.
 */
private var collapseJob: Job? = null
private var expandJob: Job? = null

fun CollapsingTopBarScrollBehavior.collapse(
    delay: Long = 10,
    steps: Dp = 5.dp,
    coroutineScope: CoroutineScope,
    onFinishedCollapsing: () -> Unit = {}
) {
    // When always collapsed, nothing runs and onFinishedCollapsing is never called.
    if (!isAlwaysCollapsed) {
        // Ignore pre-scroll detection while the animation runs; it is set back
        // to false once the collapsed height is reached.
        ignorePreScrollDetection = true

        // Cancel a running collapse or expand so two loops never step the height at once.
        collapseJob?.cancel()
        expandJob?.cancel()
        collapseJob = coroutineScope.launch {
            // One iteration per whole dp between the collapsed and the expanded height.
            (collapsedTopBarHeight.value.toInt()..expandedTopBarMaxHeight.value.toInt())
                .sortedDescending()
                .forEach { _ ->
                    val valueDecreasedTo = currentTopBarHeight - steps
                    // The next step reaches the collapsed height: snap to the collapsed state.
                    if (valueDecreasedTo <= collapsedTopBarHeight) {
                        heightOffset = -heightOffsetLimit
                        // With an expanded height of 200dp and a heightOffset of -144, the height
                        // snaps to 56dp.
                        currentTopBarHeight = expandedTopBarMaxHeight + heightOffset.dp
                        ignorePreScrollDetection = false

                        countWhenHeightOffSetIsZero = 0
                        defineCurrentState(this@collapse)
                        onFinishedCollapsing()
                        return@launch
                    }

                    // Not yet at the collapsed height: step down and wait before the next step.
                    if (valueDecreasedTo > collapsedTopBarHeight) {
                        currentTopBarHeight = valueDecreasedTo
                        defineCurrentState(this@collapse)
                        // Each step waits delay ms, so 144dp at 5dp steps takes about 29 steps, or
                        // roughly 290ms.
                        delay(delay)
                    }
                }
        }
    }
}

// --------------------------------------------------------------------------------------------
/** Runs the expand animation on GlobalScope */
@OptIn(DelicateCoroutinesApi::class)
fun CollapsingTopBarScrollBehavior.expand(
    delay: Long = 10,
    steps: Dp = 5.dp,
    onFinishedExpanding: () -> Unit = {}
) {
    if (!isAlwaysCollapsed) {
        // Ignore pre-scroll detection while the animation runs; it is set back
        // to false once the expanded height is reached.
        ignorePreScrollDetection = true

        expandJob?.cancel()
        collapseJob?.cancel()
        // Runs on GlobalScope, so it outlives the caller and is cancelled only by the next expand or
        // collapse call.
        expandJob = GlobalScope.launch {
            // One iteration per whole dp between the collapsed and the expanded height.
            (collapsedTopBarHeight.value.toInt()..expandedTopBarMaxHeight.value.toInt())
                .forEach { _ ->
                    val valueIncreasedTo = currentTopBarHeight + steps
                    // The next step reaches the expanded height: snap to the expanded state.
                    if (valueIncreasedTo >= expandedTopBarMaxHeight) {
                        // Here heightOffset holds the full expanded height, not an offset, so the next
                        // line sets the height to exactly the expanded maximum.
                        heightOffset = expandedTopBarMaxHeight.value
                        currentTopBarHeight = heightOffset.dp
                        ignorePreScrollDetection = false

                        // A value of 3 marks the top bar as expanded.
                        countWhenHeightOffSetIsZero = 3

                        defineCurrentState(this@expand)
                        onFinishedExpanding()
                        return@launch
                    }

                    // Not yet at the expanded height: step up and wait before the next step.
                    if (valueIncreasedTo < expandedTopBarMaxHeight) {
                        currentTopBarHeight = valueIncreasedTo
                        defineCurrentState(this@expand)
                        delay(delay)
                    }
                }
        }
    }
}
