package com.solravex.imemodule.manager.layout

import android.content.Context
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * Rows that wrap: the emoji and symbol pages (SymbolPagerAdapter) and the expanded candidate grid
 * set their direction, wrap and justification on it.
 */
class CustomFlexboxLayoutManager(context: Context) : FlexboxLayoutManager(context)
