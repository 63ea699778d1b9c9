package com.solravex.imemodule.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import androidx.preference.PreferenceManager
import com.alibaba.fastjson.JSONObject
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.data.theme.ThemeManager
import com.taobao.weex.bridge.JSCallback
import unnamed.DarkModeUtils
import unnamed.KeyboardManager
import unnamed.MiaoyuCacheManager
import unnamed.ProgressListener2
import unnamed.RimeAssetInstaller
import unnamed.SettingsManager
import unnamed.PreferenceBroadcast

/**
 * The SDK's side of the host app: the application context, the settings, and the init data that
 * the host sends (kept in prefs "data" under "value", where the panels read it).
 */
class ImeSdkApplication private constructor() {

    /** The host page's callback for events the keyboard reports. */
    @Volatile
    var uniAppCallback: JSCallback? = null
        private set

    /** The host's module instance (the uni-app SDK instance) that started the SDK. */
    @Volatile
    var uniSDKInstance: Any? = null
        private set

    fun setUniAppCallback(callback: JSCallback?) {
        uniAppCallback = callback
    }

    fun setUniSDKInstance(instance: Any?) {
        uniSDKInstance = instance
    }

    /** Reads the stored init data again and tells the shown keyboard of a new revision. */
    fun applyInitData() {
        val revision = getInitDataRevision()
        Log.i(TAG, "host init data applied revision=$revision")
        refreshShownKeyboard()
    }

    /** The cached AI panels and the toolbar take the new init data; nothing is built for it. */
    fun refreshShownKeyboard() {
        KeyboardManager.instance?.refreshAiPersonaPanels()
    }

    /** Fetches the 妙语 categories that have no fresh cache, so that the panel opens with them. */
    fun warmUpMiaoyuAfterImeStarted() {
        MiaoyuCacheManager.getInstance(context).warmUp(getInitData())
    }

    // Set once the Rime runtime was prepared for input; a failed load clears it.
    @Volatile
    private var imeEnginePrepared = false

    /**
     * Installs the Rime runtime if needed and opens the chosen schema, telling [listener] the
     * progress; throws if that fails. Done once until [invalidateImeEnginePrepared] or a manual retry.
     */
    fun prepareImeEngineForInput(listener: ProgressListener2, manualRetry: Boolean) {
        if (imeEnginePrepared && !manualRetry && Kernel.isRimeBackendActive) return
        RimeAssetInstaller.progressListeners.add(listener)
        try {
            val schema = SettingsManager.instance!!.layoutPrefs.rimeInputMode.getValue()
            // The handwriting layout decodes with the pinyin schema.
            if (!Kernel.prepareImeSchema(if (schema == "handwriting") "pinyin" else schema)) {
                imeEnginePrepared = false
                throw IllegalStateException("Rime engine not prepared for $schema", RimeAssetInstaller.lastError)
            }
            imeEnginePrepared = true
        } finally {
            RimeAssetInstaller.progressListeners.remove(listener)
        }
    }

    fun invalidateImeEnginePrepared() {
        imeEnginePrepared = false
    }

    companion object {
        private const val TAG = "solraVexSDK-App"
        private const val INIT_DATA_PREFS = "data"
        private const val INIT_DATA_KEY = "value"

        @JvmStatic
        lateinit var context: Context

        private val instance = ImeSdkApplication()
        private val initDataLock = Any()
        private var initDataRaw: String? = null
        private var initData = JSONObject()
        private var initDataRevision = 0L
        private var preferenceSyncContext: Context? = null

        /**
         * Sets the application context, and on first use the settings, their sync and the night
         * mode the system starts in, and returns the SDK object.
         */
        @JvmStatic
        fun prepareForImeService(ctx: Context): ImeSdkApplication {
            synchronized(instance) {
                context = ctx.applicationContext ?: ctx
                if (preferenceSyncContext !== context) {
                    preferenceSyncContext = context
                    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                    val settings = SettingsManager(preferences)
                    preferences.registerOnSharedPreferenceChangeListener(settings.preferenceListener)
                    SettingsManager.instance = settings
                    registerPreferenceSync(context)
                    ThemeManager.darkMode = DarkModeUtils.isDarkMode(context.resources.configuration)
                }
            }
            return instance
        }

        private fun registerPreferenceSync(appContext: Context) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    PreferenceBroadcast.applyChange(context.applicationContext ?: context, intent)
                }
            }
            val filter = IntentFilter("com.solravex.imemodule.action.PREFERENCE_CHANGED")
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                appContext.registerReceiver(receiver, filter)
            }
        }

        /**
         * The host's init data as last stored; an empty object when none or unreadable.
         */
        @JvmStatic
        fun getInitData(): JSONObject {
            synchronized(initDataLock) {
                val raw = context.getSharedPreferences(INIT_DATA_PREFS, Context.MODE_PRIVATE)
                    .getString(INIT_DATA_KEY, null)
                if (raw != initDataRaw) {
                    initData = runCatching { JSONObject.parseObject(raw) }.getOrNull() ?: JSONObject()
                    initDataRaw = raw
                    initDataRevision += 1
                }
                return initData
            }
        }

        /** Grows by one each time the stored init data differs from what was last read. */
        @JvmStatic
        fun getInitDataRevision(): Long {
            getInitData()
            synchronized(initDataLock) {
                return initDataRevision
            }
        }

        internal fun storeInitData(ctx: Context, json: String): Boolean =
            ctx.getSharedPreferences(INIT_DATA_PREFS, Context.MODE_PRIVATE).edit()
                .putString(INIT_DATA_KEY, json)
                .commit()
    }
}
