package com.solravex.imemodule.ui.activity

import androidx.appcompat.app.AppCompatActivity

// Placeholder: The settings app: SettingsActivity and its screens
class SettingsActivity : AppCompatActivity()
