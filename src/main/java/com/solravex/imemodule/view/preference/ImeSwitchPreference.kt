package com.solravex.imemodule.view.preference

import android.content.Context
import androidx.preference.SwitchPreferenceCompat

/**
 * The settings screens' on/off row.
 */
class ImeSwitchPreference(context: Context) : SwitchPreferenceCompat(context)
