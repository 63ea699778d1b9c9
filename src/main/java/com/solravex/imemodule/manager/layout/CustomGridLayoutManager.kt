package com.solravex.imemodule.manager.layout

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The function grid's columns: FunctionPanel sets a new one with the column count whenever the
 * keyboard width changes.
 */
class CustomGridLayoutManager(context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount)
