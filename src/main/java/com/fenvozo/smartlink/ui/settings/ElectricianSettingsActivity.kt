/*
 * Form screen for electrician settings that takes its title from resources and supplies
 * ElectricianSettingsFragment through FormActivity's createContentFragment hook.
 */
package com.fenvozo.smartlink.ui.settings

import android.os.Bundle
import com.fenvozo.smartlink.R
import app.settings2.ElectricianSettingsFragment
import app.ui.BaseFragment
import app.ui.FormActivity

class ElectricianSettingsActivity : FormActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = resources.getString(R.string.settings_electrician_title)
    }

    override fun createContentFragment(): BaseFragment {
        return ElectricianSettingsFragment()
    }
}
