/*
 * Transparent activity that asks the SeIdms module to refresh its token. When the module is
 * activated and has nativeSSO, the refresh runs with TokenRefreshHandler as the callback.
 * Otherwise a warning is logged and the handler is called directly with null, and without a module
 * instance nothing happens.
 */
package com.se.module.seidms.activities

import android.app.Activity
import android.os.Bundle
import com.fenvozo.smartlink.R
import idms.SeIdmsModule
import idms.TokenRefreshCallback
import logger.SELogger
import logmodel.LogMessage
import app.module.ModuleActivation

class EmptyActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.seidms_Theme_Transparent)
        val module = SeIdmsModule.instance
        if (module != null) {
            if (module.activation == ModuleActivation.ACTIVATED && module.nativeSSO != null) {
                module.nativeSSO?.refreshToken(this, TokenRefreshCallback(TokenRefreshHandler, 0))
            } else {
                SELogger.log(LogMessage(
                    "selogger.log",
                    "nativeSSO not initialized or module not activated",
                    SeIdmsModule::class.java.name,
                    "warn",
                    module
                ))
                TokenRefreshHandler(null)
            }
        }
    }

}
