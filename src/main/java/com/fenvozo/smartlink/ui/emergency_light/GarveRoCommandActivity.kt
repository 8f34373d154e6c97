/*
 * Hosts one emergency-light command page, chosen from the argCommand extra, inside container_view.
 * On first creation onCreate builds and adds the fragment; after recreation it takes back the
 * instance the fragment manager restored, so `fragment` is set in both cases. The toolbar home
 * button and the back key both go through onBackPressed, which asks for confirmation while the
 * fragment reports needsExitConfirmation.
 */
package com.fenvozo.smartlink.ui.emergency_light

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.fenvozo.smartlink.R
import android.content.DialogInterface
import app.garvero.PageFragment as EmergencyLightCommandFragment
import app.garvero.FunctionalTestFragment as FunTestFragment
import app.garvero.InhibitCommand as InhibitFragment
import app.garvero.LocateCommand as LocateFragment
import app.ui.ConnectionActivity
import app.ui.TitledDialogBuilder

class GarveRoCommandActivity : ConnectionActivity() {
  /**
   * Assigned in both branches of onCreate; reading it before then throws.
   */
  lateinit var fragment: EmergencyLightCommandFragment

  // PAGE
  override fun onBackPressed() {
    if (fragment.needsExitConfirmation) {
      val builder = TitledDialogBuilder(this, null, null)
      builder.titleView.text = getString(R.string.emergency_light_command_exit_confirmation_title)
      builder.messageView.text = getString(R.string.emergency_light_command_exit_confirmation)
      builder.setCancelable(true)
      // The empty handler just lets the dialog close and keeps the user on the page.
      builder.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
      // Calling super skips this override, so confirming does not ask again.
      builder.setPositiveButton(getString(R.string.ok)) { _, _ -> super.onBackPressed() }
      builder.create().show()
    } else
      super.onBackPressed()
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.emergency_light_command_activity)
    setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
    supportActionBar?.also {
      it.setDisplayHomeAsUpEnabled(true)
      it.setHomeButtonEnabled(true)
    }
    // Fragment
    if (savedInstanceState == null) {
      // argCommand must be "inhibit", "funTest" or "locate", as set by
      // GarveRoCommandsActivity. A missing or other value throws and the activity fails to
      // start.
      fragment = when (intent.getStringExtra("argCommand")) {
        "inhibit" -> InhibitFragment()
        "funTest" -> FunTestFragment()
        "locate" -> LocateFragment()
        else -> throw IllegalArgumentException("bad command")
      }
      // Only done on first creation; after recreation the fragment manager restores the fragment
      // itself, and adding it again would put a second one in the container.
      supportFragmentManager.beginTransaction().add(R.id.container_view, fragment).commit()
    } else {
      // restore
      fragment = supportFragmentManager.findFragmentById(R.id.container_view) as EmergencyLightCommandFragment
    }
  }

  // PAGE
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        // Routed through onBackPressed so the up arrow gets the same exit confirmation as the back
        // key.
        onBackPressed(); true
      }
      else              -> super.onOptionsItemSelected(item)
    }
  }

  /** The exit dialog's OK: leaves without asking again. */
  fun confirmExit(dialog: DialogInterface?, which: Int) {
    super.onBackPressed()
  }

  companion object {
    const val DEFAULT_VALUE = 0
  }
}
