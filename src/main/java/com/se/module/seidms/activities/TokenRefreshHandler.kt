/*
 * Callback for token refresh results that, whatever token arrives, including null, only writes a
 * debug log entry carrying the current module instance.
 */
package com.se.module.seidms.activities

import com.welvibex.nativesso.SSOAuthStateToken
import idms.SeIdmsModule
import logger.SELogger
import logmodel.LogMessage

object TokenRefreshHandler : (SSOAuthStateToken?) -> Unit {
    override fun invoke(token: SSOAuthStateToken?) {

        val module = SeIdmsModule.instance
        SELogger.log(LogMessage(
            "selogger.log",
            "Token refreshed through bus event",
            "RefreshTokenMessageHandler",
            "debug",
            module
        ))
    }
}
