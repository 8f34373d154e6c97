/*
 * Starts a VIEW intent for the parsed URL and rethrows a missing handler activity as
 * BrowserLaunchException, which callers must catch.
 */
package app.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.errors.BrowserLaunchException

/**
 * Opens a web page in the device's browser.
 */
object BrowserLauncher {
    fun openUrl(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            throw BrowserLaunchException(e)
        }
    }
}
