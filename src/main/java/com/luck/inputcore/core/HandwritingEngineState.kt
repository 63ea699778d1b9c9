/*
 * Lists the lifecycle states a handwriting engine can be in.
 */
package com.luck.inputcore.core

enum class HandwritingEngineState {
    UNINITIALIZED,
    READY,
    COOLDOWN,
    RELEASING,
}
