// Stand-in for EasyFloat's ShowPattern (com.lzf.easyfloat, not served by the registries here).
package com.lzf.easyfloat.enums

/** Where a float shows: ALL_TIME is a system overlay window, shown over every app. */
enum class ShowPattern {
    ALL_TIME
}
