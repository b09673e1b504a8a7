package com.garlelio.collapsingtopbar

import androidx.compose.ui.unit.Dp

enum class CollapsingTopBarState { COLLAPSED, IN_BETWEEN, EXPANDED }

class CollapsingTopBarScrollBehavior(
    val isAlwaysCollapsed: Boolean,
    val collapsedTopBarHeight: Dp,
    val expandedTopBarMaxHeight: Dp
) {
    /** How far the top bar can shrink, in dp: 144 for 200dp expanded and 56dp collapsed. */
    val heightOffsetLimit = expandedTopBarMaxHeight.value - collapsedTopBarHeight.value
    /**
     * Always-collapsed bars start fully shrunk: -144 for 200dp and 56dp.
     */
    var heightOffset = if (isAlwaysCollapsed) -heightOffsetLimit else 0f
    var currentTopBarHeight = if (isAlwaysCollapsed) collapsedTopBarHeight else expandedTopBarMaxHeight
    var ignorePreScrollDetection = false

    /** A value of 3 marks the top bar as expanded. */
    var countWhenHeightOffSetIsZero = if (isAlwaysCollapsed) 0 else 3
    /**
     * Placeholder only; init overwrites it before the constructor returns.
     */
    var currentState = CollapsingTopBarState.EXPANDED
        internal set

    init {
        // Kotlin runs initializers in textual order, so this must follow every property it reads.
        defineCurrentState(this)
    }
}

/** Sets currentState from where the top bar's height stands. */
internal fun defineCurrentState(scrollBehavior: CollapsingTopBarScrollBehavior) = with(scrollBehavior) {
    currentState = when {
        // Checked first, so a height at or below collapsed wins whatever the counter holds.
        currentTopBarHeight <= collapsedTopBarHeight -> CollapsingTopBarState.COLLAPSED
        // Full height alone still yields IN_BETWEEN unless the counter is 3.
        currentTopBarHeight >= expandedTopBarMaxHeight && countWhenHeightOffSetIsZero == 3 ->
            CollapsingTopBarState.EXPANDED
        else -> CollapsingTopBarState.IN_BETWEEN
    }
}
