package com.solravex.imemodule.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeSdkApplication

/**
 * The settings app: hosts the settings_nav graph, opens at its first screen from the launcher and
 * at the screen that a deep link (the keyboard's menu and side column) names.
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        ImeSdkApplication.prepareForImeService(this)
        super.onCreate(savedInstanceState)
        setContentView(FragmentContainerView(this).apply { id = R.id.settings_nav_host })
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.navigation.settings_nav)
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_nav_host, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
        }
        // Each screen shows its label from the graph, also after going back.
        (supportFragmentManager.findFragmentById(R.id.settings_nav_host) as NavHostFragment).navController
            .addOnDestinationChangedListener { _, destination, _ -> supportActionBar?.title = destination.label }
    }
}
