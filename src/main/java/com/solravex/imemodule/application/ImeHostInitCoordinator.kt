package com.solravex.imemodule.application

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

/**
 * Takes the init options that the host sends, stores them as the init data and applies them.
 */
object ImeHostInitCoordinator {
    private const val TAG = "solraVexSDK-HostInit"

    /**
     * Options that are not a JSON object are refused and the stored init data stays as it was.
     */
    @JvmStatic
    fun submit(context: Context, optionsJson: String?, app: ImeSdkApplication): Boolean {
        val options = runCatching { JSON.parse(optionsJson) }.getOrNull()
        if (options !is JSONObject) {
            Log.e(TAG, "init options are not a JSON object, kept the stored init data")
            return false
        }
        ImeSdkApplication.prepareForImeService(context)
        if (!ImeSdkApplication.storeInitData(context, options.toJSONString())) {
            Log.e(TAG, "storing init options failed")
            return false
        }
        app.applyInitData()
        return true
    }
}
