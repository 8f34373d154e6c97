/*
 * Hosts the GarveRoSyncFragment declared in its layout under a toolbar with an up button, and
 * guards leaving the screen. Both the back key and the toolbar home button read the fragment's
 * state. When that state's ordinal is 1 or 2, a confirmation dialog appears, and its positive
 * button gets an ExitConfirmListener for this activity. onExitConfirmed leaves through the default
 * back handling.
 */
package com.fenvozo.smartlink.ui.emergency_light

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.ui.ConnectionActivity
import app.ui.TitledDialogBuilder
import com.fenvozo.smartlink.R
import app.garvero.ClickHandler as ExitConfirmListener
import app.garvero.NoOpClickListener
import util.ResourceUtils as EnumUtils

class GarveRoSyncActivity : ConnectionActivity() {
    lateinit var fragment: GarveRoSyncFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.emergency_light_sync_activity)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
        // The cast throws if container_view holds no GarveRoSyncFragment, so the layout must
        // declare it. onBackPressed relies on fragment being set here.
        val garveRoFragment =
            supportFragmentManager.findFragmentById(R.id.container_view) as GarveRoSyncFragment
        fragment = garveRoFragment
        setTitle(R.string.emergency_lights_sync_title)
    }

    override fun onBackPressed() {
        // Only ordinals 1 and 2 ask for confirmation; every other value takes the default back
        // path.
        val handleExitNatively = when (EnumUtils.ordinal(fragment.state)) {
            1, 2 -> true
            else -> false
        }
        if (!handleExitNatively) {
            super.onBackPressed()
        } else {
            TitledDialogBuilder(this, null, null).let {
                it.titleView.text = getString(R.string.emergency_light_command_exit_confirmation_title)
                it.messageView.text = getString(R.string.emergency_light_sync_exit_confirmation)
                it.setCancelable(true)
                it.setNegativeButton(
                    getString(R.string.cancel),
                    NoOpClickListener.INSTANCE
                )
                it.setPositiveButton(
                    getString(R.string.ok),
                    ExitConfirmListener(this)
                )
                it.create().show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Routing home through onBackPressed gives the up button the same confirmation as the
            // back key.
            item.itemId == android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Calling super directly skips the state check in onBackPressed, so confirming does not open a
     * second dialog.
     */
    fun onExitConfirmed(paramDialogInterface: DialogInterface?, paramInt: Int) {
        super.onBackPressed()
    }

    companion object
}
