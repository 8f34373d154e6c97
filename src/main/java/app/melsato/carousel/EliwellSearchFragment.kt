/*
 * Hosts the sensor-replacement search screen. onCreate reads the channel, group and new MAC from
 * the arguments and builds a CarouselViewModel backed by a SavedStateHandle. onCreateView builds a
 * four-page pager with matching bullet indicators and observes the view model's model. The
 * replacement work starts only while the view model holds no worker id, and onStateChanged cancels
 * that work and clears the id. The host must be a MelsaToActivity, assigned in onAttach before
 * onCreate runs, because the help title and help content are read from it and written to it.
 */
package app.melsato.carousel

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.ui.binding.FragmentMelsaToBinding
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.group.Channel
import com.fenvozo.smartlink.model.group.Group
import com.fenvozo.smartlink.ui.replace_sensor.MelsaToActivity
import ui.controls.StatefulFragment

class EliwellSearchFragment : StatefulFragment() {

    /**
     * Assigned in onCreateView and dereferenced with !!, so code using it must run after the view
     * is created.
     */
    @JvmField var binding: FragmentMelsaToBinding? = null
    lateinit var parentActivity: MelsaToActivity
    private var carouselAdapter: MelsaToPagerAdapter? = null
    val circleImages: MutableList<ImageView> = ArrayList()
    @JvmField var replaceGroup: Group? = null
    @JvmField var channelToReplace: Channel? = null
    lateinit var newMacAddress: String
    lateinit var viewModel: CarouselViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires arguments to be set, and the non-null casts throw if the channel or group entry
        // is missing.
        arguments!!.apply {
            channelToReplace = getSerializable("melsaToChannel") as Channel
            replaceGroup = getSerializable("melsaToGroup") as Group
            // A missing MAC becomes an empty string, so the lateinit field is always initialised
            // here.
            newMacAddress = getString("melsaToNewMac").orEmpty()
        }

        val context = requireContext()
        val applicationContext = context.applicationContext
        // ViewModelProvider reuses an existing view model for this fragment, so create runs only
        // when none is stored yet, and then with the application context and the saved-state
        // handle.
        viewModel = ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, savedInstanceState) {
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                @Suppress("UNCHECKED_CAST")
                return CarouselViewModel(applicationContext, handle) as T
            }
        }).get(CarouselViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMelsaToBinding.bind(inflater.inflate(R.layout.replace_sensor_fragment_eliwell_search, container, false))
        binding!!.root.visibility = View.VISIBLE
        //keep navigation buttons actions
        binding!!.nextButton.setOnClickListener(PageNavigationClickListener(this, 0))
        binding!!.secondaryButton.setOnClickListener(PageNavigationClickListener(this, 1))
        binding!!.actionButton.setOnClickListener(PageNavigationClickListener(this, 2))

        carouselAdapter = MelsaToPagerAdapter(childFragmentManager, 4)
        binding!!.viewPager.offscreenPageLimit = 3
        binding!!.viewPager.adapter = carouselAdapter
        binding!!.viewPager.currentItem = DEFAULT_POSITION
        binding!!.viewPager.setOnTouchListener(TouchConsumer.INSTANCE)
        binding!!.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Fills only the bullet at the selected index and hollows the rest. For example, i = 2
            // fills the third bullet and hollows bullets 0, 1 and 3. The index is then passed to
            // the view model.
            override fun onPageSelected(i: Int) {
                val length = circleImages.size - 1
                for (j in 0..length) {
                    val drawableId = if (i == j) R.drawable.bullet_filled else R.drawable.bullet_hollow

                    circleImages[j].setImageResource(drawableId)
                }
                viewModel.updateState(i)
            }
        })
        binding!!.viewPager.offscreenPageLimit = 4
        binding!!.viewPager.setCurrentItem(DEFAULT_POSITION, false)
        binding!!.viewPager.visibility = View.VISIBLE
        // The list outlives the view, so clearing it keeps onCreateView, when run again, from
        // appending a second set of bullets that would break the index match with the pages.
        circleImages.clear()
        circleImages.add(binding!!.imgCircle1Eliwell)
        circleImages.add(binding!!.imgCircle2Eliwell)
        circleImages.add(binding!!.imgCircle3Eliwell)
        circleImages.add(binding!!.imgCircle4Eliwell)

        viewModel.model.observe(viewLifecycleOwner, ScreenStateObserver(this))

        // A non-null workerId means a replacement is already running from an earlier view, so it
        // is not started twice.
        if (viewModel.workerId == null) {
            viewModel.startReplacement(
                newMacAddress,
                channelToReplace!!.channelId,
                replaceGroup!!.getGroupId(),
            )
        }

        return binding!!.root
    }

    override fun onResume() {
        super.onResume()

        // The help title is set first, and then the help content is taken from whichever fragment
        // currently occupies frame_layout.
        parentActivity.helpTitleRes = R.string.replace_sensor_help_part2

        val currentFragment =
            parentActivity.supportFragmentManager.findFragmentById(R.id.frame_layout) as StatefulFragment?
        if (currentFragment != null) {
            parentActivity.setHelpContent(
                currentFragment.getDefaultValue(),
                currentFragment.getStateValue()
            )
        }
    }

    /**
     * The work is cancelled and its id is cleared before persisting, so the stored model no longer
     * refers to the worker and the next view starts a new replacement.
     */
    override fun onStateChanged() {
        viewModel.cancelWork()
        viewModel.workerId = null
        viewModel.persistModel()
    }

    override fun getStateValue(): Int {
        // Returns the help title that onResume assigned.
        return parentActivity.getHelpTitleRes()
    }

    override fun getDefaultValue(): Int {
        // Fails if the fragment is not attached to its activity yet
        parentActivity
        return 1
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Fails fast when the host is not a MelsaToActivity, because the help title and
            // help content depend on it.
            parentActivity = activity as MelsaToActivity
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must be MelsaToActivity")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("argIsBackNavigation", true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
