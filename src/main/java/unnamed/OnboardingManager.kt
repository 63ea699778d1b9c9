/*
 * Tracks whether the input-layout onboarding is still due, as an InputLayoutType code stored in
 * SharedPreferences. initOnboardingState sets the state once, replacing UNKNOWN.
 * markOnboardingShown and isOnboardingPending go through the layoutOnboarding preference of
 * SettingsManager.instance, so that instance must already be set.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * 输入布局引导状态管理
 */
object OnboardingManager {

    /**
     * 初始化引导状态：仅在状态未知时写入；首次安装时间等于最近更新时间记为待引导，否则（或无法读取安装信息时）记为已完成
     */
    @SuppressLint("ApplySharedPref")
    fun initOnboardingState(context: Context, preferences: SharedPreferences) {
        val raw = preferences.getInt("input_layout_onboarding_v1", InputLayoutType.UNKNOWN.code())
        // Any stored state other than UNKNOWN is kept, so repeated calls write at most once.
        if (InputLayoutType.fromCode(raw) != InputLayoutType.UNKNOWN) return

        val state = runCatching {
            val pkgInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val firstInstall = pkgInfo.firstInstallTime
            val lastUpdate = pkgInfo.lastUpdateTime
            // Equal, nonzero times mean no update since install: first 5000 and last 5000 give
            // PENDING, while first 5000 and last 9000 give COMPLETED.
            if (firstInstall > 0 && firstInstall == lastUpdate) InputLayoutType.PENDING
            else InputLayoutType.COMPLETED
        }.onFailure { e ->
            Log.w("solraVexSDK-Onboarding", "package install metadata unavailable; skip onboarding", e)
        }.getOrDefault(InputLayoutType.COMPLETED)
        // commit() writes synchronously, so the state is saved before the log line and the return.
        preferences.edit().putInt(
            "input_layout_onboarding_v1",
            state.code(),
        ).commit()
        Log.i("solraVexSDK-Onboarding", "initialized state=$state")
    }

    /** 标记引导已展示 */
    @SuppressLint("ApplySharedPref")
    fun markOnboardingShown() {
        val onboardingPref = SettingsManager.instance!!.layoutPrefs.layoutOnboarding
        // Writes the raw code 1 into that preference's own store and key, synchronously.
        onboardingPref.preferences.edit().putInt(onboardingPref.key, 1).commit()
    }

    /**
     * Read fresh on every access, so it is true only while the stored code maps to PENDING.
     */
    val isOnboardingPending: Boolean
        get() = InputLayoutType.fromCode(
            SettingsManager.instance!!.layoutPrefs.layoutOnboarding.readValue(),
        ) == InputLayoutType.PENDING
}
