/*
 * Hosts the emergency-light group list and answers its MergedGroupListener callbacks. When groups
 * start refreshing, it starts the device refresh service unless it is a WcsLogoutActivity, then
 * updates the no-network dialog and the connection banner. A group click opens GroupDetailActivity
 * for a result, and result code 7841 closes this screen through onBackPressed.
 */
package com.fenvozo.smartlink.ui.emergency_light

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.ui.ToolbarActivity
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.auth.WcsLogoutActivity
import com.fenvozo.smartlink.model.group.Group
import com.fenvozo.smartlink.model.group.Groups
import com.fenvozo.smartlink.service.device.DeviceService
import com.fenvozo.smartlink.ui.group.GroupDetailActivity
import app.data.AppPreferences

class GarveRoListActivity : ToolbarActivity(), GarveRoListFragment.MergedGroupListener {

    override fun getMenuId() = R.id.view_group_action
    override fun getLayoutId() = R.layout.emmergency_light_list_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the drawer indicator off, the home button acts as back through
        // onOptionsItemSelected.
        drawerToggle.setDrawerIndicatorEnabled(false)
        supportActionBar?.setTitle(getString(R.string.emergency_lights_title))
    }

    override fun onGroupsRefreshing() {
        if ((this as Any) !is WcsLogoutActivity) {
            startService(DeviceService.refreshDataIntent(this))
        }
        showNoNetworkDialog()
        showConnectionBanner(AppPreferences.isGroupConnected(this))
    }

    override fun onGroupsLoaded(groups: Groups) {}

    override fun onGroupClick(group: Group, view: View) {
        val intent = Intent(Intent.ACTION_EDIT, null, this, GroupDetailActivity::class.java)
        intent.putExtra("argGroup", group)
        startActivityForResult(intent, 6842)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so the result code alone decides whether this screen
        // closes.
        if (resultCode == 7841) {
            onBackPressed()
        }
    }
}
