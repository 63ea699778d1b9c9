package com.solravex.imemodule.application

import android.content.Context

/**
 * The SDK's side of the host app. Here only the application context that the Rime paths are
 * built on; the foundations give the rest of this class.
 */
class ImeSdkApplication private constructor() {

    companion object {
        @JvmStatic
        lateinit var context: Context
    }
}
