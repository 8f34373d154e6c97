/*
 * Screen listing report types. As the fragment's Listener it opens the temperature or
 * emergency-light report screen, and it closes when onActivityResult sees result code 7841 or the
 * toolbar home button is pressed.
 */
package com.fenvozo.smartlink.ui.reports

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.group.Group
import app.ui.ToolbarActivity

class ReportTypesActivity : ToolbarActivity(), ReportTypesFragment.Listener {

    override fun getLayoutId(): Int = R.layout.report_types_activity

    override fun getSelectedMenuItemId(): Int = R.id.view_reports_action

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With the drawer indicator off, the toolbar home button is handled in
        // onOptionsItemSelected as a back press.
        drawerToggle.setDrawerIndicatorEnabled(false)

        supportActionBar?.apply {
            setTitle(this@ReportTypesActivity.getString(R.string.drawer_item_reports))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 7841 is the result that makes this screen close as well.
        if (resultCode == 7841) {
            onBackPressed()
        }
    }

    override fun openTempReport() {
        val intent = Intent(Intent.ACTION_VIEW, null, this, TempReportActivity::class.java)
        // TempReportActivity is handed a Group under the key temperatureReportGroup, and this
        // screen passes one built from an empty string.
        intent.putExtra("temperatureReportGroup", Group(""))
        startActivity(intent)
    }

    override fun openElReport() {
        startActivity(Intent(Intent.ACTION_VIEW, null, this, ElReportActivity::class.java))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
