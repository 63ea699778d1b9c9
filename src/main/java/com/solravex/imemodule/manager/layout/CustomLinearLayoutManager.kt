package com.solravex.imemodule.manager.layout

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The horizontal rows of the candidate bar. The toolbar row is laid out from the right
 * (reverseLayout), so the bar hands it its items in reverse order.
 */
class CustomLinearLayoutManager(context: Context, reverseLayout: Boolean) :
    LinearLayoutManager(context, HORIZONTAL, reverseLayout)
