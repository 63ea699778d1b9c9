// Stand-in for EasyFloat's SidePattern (com.lzf.easyfloat, not served by the registries here).
package com.lzf.easyfloat.enums

/**
 * How a dragged float settles: DEFAULT stays where it is let go; RESULT_SIDE moves to the nearest
 * screen edge when the drag ends; AUTO_SIDE keeps to the nearest edge while it is dragged too.
 */
enum class SidePattern {
    DEFAULT,
    RESULT_SIDE,
    AUTO_SIDE
}
