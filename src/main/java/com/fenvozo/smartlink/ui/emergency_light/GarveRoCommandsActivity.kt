/*
 * Shows the command choices for a group under a toolbar and opens the chosen one. ToolbarActivity
 * takes its layout and action view from the two id getters, and onCreate hides that action view
 * and sets the title. As GroupCommandsListener it receives the inhibit, functional test and locate
 * callbacks, and each starts GarveRoCommandActivity with the group in argGroup and its command
 * name in argCommand.
 */
package com.fenvozo.smartlink.ui.emergency_light

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.group.Group
import app.ui.ToolbarActivity

class GarveRoCommandsActivity : ToolbarActivity(), GarveRoCommandsFragment.GroupCommandsListener {
  // PAGE
  override fun getLayoutId(): Int {
    return R.layout.emergency_light_commands_activity
  }

  // PAGE
  override fun getActionViewId(): Int {
    return R.id.view_group_action
  }

  // PAGE
  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The action view supplied by getActionViewId stays hidden on this page.
    actionView.setVisible(false)
    supportActionBar?.setTitle(getString(R.string.emergency_lights_commands))
  }

  // PAGE
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        // The up arrow leaves the same way as the back key.
        onBackPressed(); true
      }
      else              -> {
        super.onOptionsItemSelected(item)
      }
    }
  }

  override fun onInhibit(group: Group) {
    // Each command opens the same activity. The argCommand strings here must match those accepted
    // in GarveRoCommandActivity, or its creation throws.
    val commandsIntent = Intent(Intent.ACTION_VIEW, null, this, GarveRoCommandActivity::class.java)
    // The same pair of extras, argGroup and argCommand, is sent by each of the three callbacks,
    // and only the command name differs.
    commandsIntent.putExtra("argGroup", group)
    commandsIntent.putExtra("argCommand", "inhibit")
    startActivity(commandsIntent)
  }

  override fun onFunTest(group: Group) {
    val commandsIntent = Intent(Intent.ACTION_VIEW, null, this, GarveRoCommandActivity::class.java)
    commandsIntent.putExtra("argGroup", group)
    commandsIntent.putExtra("argCommand", "funTest")
    startActivity(commandsIntent)
  }

  override fun onLocate(group: Group) {
    val commandsIntent = Intent(Intent.ACTION_VIEW, null, this, GarveRoCommandActivity::class.java)
    commandsIntent.putExtra("argGroup", group)
    commandsIntent.putExtra("argCommand", "locate")
    startActivity(commandsIntent)
  }
}
