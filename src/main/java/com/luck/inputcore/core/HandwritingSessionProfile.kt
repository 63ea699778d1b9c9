/*
 * Names the two handwriting session profiles, normal and conservative.
 */
package com.luck.inputcore.core

enum class HandwritingSessionProfile {
    NORMAL,
    CONSERVATIVE,
}
