/*
 * Shows one page of a multi-step sensor replacement carousel, chosen by an integer position read
 * from the fragment arguments. All pages share one CarouselViewModel scoped to the parent
 * fragment, so a single screen state reaches every page. onCreate reads the position and gets the
 * view model, onCreateView inflates the layout and builds the binding by hand, and onViewCreated
 * subscribes to the model and renders any value it already holds. showState maps the position to
 * images and texts; only position 2 changes with the state's resource, showing success, loading or
 * an error view.
 */
package app.melsato.carousel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import app.data.LoadingResource
import app.data.ProgressResource
import app.data.SuccessResource
import app.ui.binding.CarouselBinding
import app.util.toMelsaToError
import com.fenvozo.smartlink.R

class CarouselFragment : Fragment() {

    /**
     * Backing field for binding; it stays null until onCreateView assigns it, so reading binding
     * earlier throws.
     */
    private var _binding: CarouselBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: CarouselViewModel

    /**
     * Page index this fragment renders; onCreate replaces it from the arguments, so START_POSITION
     * is only the value before that.
     */
    private var position: Int = START_POSITION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle throws here; a missing key makes getInt return 0, which is
        // START_POSITION.
        position = arguments!!.getInt("position_key")
        // Because the parent fragment is the ViewModelStoreOwner, every carousel page under the
        // same parent gets the same CarouselViewModel instance.
        viewModel = ViewModelProvider(
            requireParentFragment(),
            ViewModelFactory(
                context = requireContext(),
                owner = requireParentFragment()
            )
        ).get(CarouselViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val carouselView = inflater.inflate(
            R.layout.replace_sensor_fragment_screen_carousel_eliwell,
            container,
            false
        )

        // Looks up a required child view and fails with its resource name when it is missing.
        fun <T : View> findRequiredView(id: Int): T =
            ViewBindings.findChildViewById<T>(carouselView, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + carouselView.resources.getResourceName(id)
                )

        // The root must be a LinearLayout or the cast throws, and each findRequiredView throws for
        // a missing id, so the binding is built only when every view exists.
        _binding = CarouselBinding(
            root = carouselView as LinearLayout,
            eliwellCarouselDescription1 = findRequiredView(R.id.eliwell_carousel_description1),
            eliwellCarouselDescription2 = findRequiredView(R.id.eliwell_carousel_description2),
            eliwellCarouselHeader = findRequiredView(R.id.eliwell_carousel_header),
            loadPhone = findRequiredView(R.id.load_phone),
            mainImgCarousel = findRequiredView(R.id.main_img_carousel),
            searchingEliwell = findRequiredView(R.id.searching_eliwell),
            statusIcon = findRequiredView(R.id.status_icon),
            textLayout = findRequiredView(R.id.text_layout)
        )
        return carouselView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observation is tied to the view lifecycle, so updates stop when the view is destroyed.
        viewModel.model.observe(viewLifecycleOwner, ScreenStateObserver(this))
        // Renders a value that is already present straight away; a null value skips rendering.
        viewModel.model.value?.let(::showState)
    }

    /**
     * Positions 0 and 1 show fixed steps, position 2 depends on state.resourceInfo, and position 3
     * shows the final step; the when has no else, so any other position leaves the views
     * unchanged.
     */
    fun showState(state: SensorReplacementScreenState): Unit = with(binding) {
        when (position) {
            START_POSITION, 1 -> {
                // Example: position 1 takes the else branch, so it shows the second image and
                // starts animation index 1.
                if (position == START_POSITION) {
                    mainImgCarousel.setImageResource(R.drawable.sefdfirmwaremanager_eliwell_carousel_1)
                    // post queues the starter on the view's message queue, so it runs on a later
                    // main-thread turn rather than inside this call.
                    mainImgCarousel.post(CarouselAnimationStarter(this@CarouselFragment, 0))
                    eliwellCarouselDescription2.setText(R.string.replace_sensor_step_one_title)
                } else {
                    mainImgCarousel.setImageResource(R.drawable.sefdfirmwaremanager_eliwell_carousel_2)
                    mainImgCarousel.post(CarouselAnimationStarter(this@CarouselFragment, 1))
                    eliwellCarouselDescription2.setText(R.string.replace_sensor_step_two_title)
                }
            }

            2 -> {
                // These searching defaults are set before the resource branch, so a resource type
                // matched by no branch keeps them.
                searchingEliwell.visibility = View.VISIBLE
                mainImgCarousel.setImageResource(R.drawable.sefdfirmwaremanager_eliwell_carousel3_1)
                eliwellCarouselHeader.text = getText(R.string.replace_sensor_step_three_title_one)
                eliwellCarouselDescription1.text = getText(R.string.replace_sensor_step_three_title_two)
                eliwellCarouselDescription2.text = getText(R.string.replace_sensor_step_three_subtitle)
                eliwellCarouselHeader.isVisible = true
                eliwellCarouselDescription1.isVisible = true
                eliwellCarouselDescription2.isVisible = true

                when (val resource = state.resourceInfo) {
                    is SuccessResource -> {
                        // getDrawable must not return null or the assertion throws; the tint is
                        // applied before the drawable is set.
                        statusIcon.setImageDrawable(
                            requireActivity().getDrawable(R.drawable.notification_ok)!!.apply {
                                setTint(resources.getColor(R.color.schneider))
                            }
                        )
                        statusIcon.visibility = View.VISIBLE
                        // On success the searching indicator and the second description are
                        // hidden, leaving the header and the success info.
                        searchingEliwell.visibility = View.GONE
                        eliwellCarouselHeader.text = getString(
                            R.string.replace_sensor_step_three_success_title
                        )
                        eliwellCarouselDescription1.text = getString(
                            R.string.replace_sensor_step_three_success_info
                        )
                        eliwellCarouselHeader.isVisible = true
                        eliwellCarouselDescription1.isVisible = true
                        eliwellCarouselDescription2.isVisible = false
                    }

                    is LoadingResource -> {
                        searchingEliwell.visibility = View.VISIBLE
                        statusIcon.visibility = View.GONE
                        mainImgCarousel.setImageDrawable(
                            requireContext().getDrawable(
                                R.drawable.sefdfirmwaremanager_eliwell_carousel3_1
                            )
                        )
                        mainImgCarousel.visibility = View.VISIBLE
                        // The loading branch resets height, padding, text colour and texts that
                        // the error branch changes, so moving from error back to loading restores
                        // the normal look.
                        textLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        // Converts 5 dp to pixels rounded to nearest; at density 2.0, 5 * 2.0 +
                        // 0.5 = 10.5, truncated to 10.
                        val paddingInPx = (5 * resources.displayMetrics.density + 0.5f).toInt()
                        eliwellCarouselDescription1.setPadding(
                            paddingInPx,
                            paddingInPx,
                            paddingInPx,
                            paddingInPx
                        )
                        eliwellCarouselHeader.setText(
                            R.string.replace_sensor_step_three_title_one
                        )
                        eliwellCarouselDescription1.setText(
                            R.string.replace_sensor_step_three_title_two
                        )
                        eliwellCarouselDescription2.setText(R.string.replace_sensor_step_three_subtitle)
                        eliwellCarouselDescription1.setTextColor(resources.getColor(R.color.Black))
                        eliwellCarouselHeader.isVisible = true
                        eliwellCarouselDescription1.isVisible = true
                        eliwellCarouselDescription2.isVisible = true
                    }

                    is ProgressResource<*> -> {
                        // Same dp-to-pixel rounding with 20 dp; at density 3.0, 20 * 3.0 + 0.5 =
                        // 60.5 gives 60.
                        val paddingInPx = (20 * resources.displayMetrics.density + 0.5f).toInt()
                        // The progress payload is converted into an object whose messageResId
                        // becomes the red error text below.
                        val progress = resource.progress.toMelsaToError()
                        statusIcon.setImageDrawable(
                            requireActivity().getDrawable(R.drawable.ic_notification_error)!!.apply {
                                setTint(resources.getColor(R.color.Red))
                            }
                        )
                        // MATCH_PARENT lets the text block take the full height while the image is
                        // hidden further down.
                        textLayout.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        statusIcon.visibility = View.VISIBLE
                        searchingEliwell.visibility = View.GONE
                        eliwellCarouselHeader.text = getString(
                            R.string.replace_sensor_step_three_error_title
                        )
                        eliwellCarouselDescription1.setTextColor(resources.getColor(R.color.Red))
                        eliwellCarouselDescription1.text = getString(progress.messageResId)
                        eliwellCarouselDescription1.setPadding(
                            paddingInPx,
                            paddingInPx,
                            paddingInPx,
                            paddingInPx
                        )
                        // The customer service string is formatted with the support number as its
                        // argument.
                        eliwellCarouselDescription2.text = getString(
                            R.string.replace_sensor_step_three_error_customer_service,
                            getString(R.string.support_number)
                        )
                        eliwellCarouselHeader.isVisible = true
                        eliwellCarouselDescription1.isVisible = true
                        eliwellCarouselDescription2.isVisible = true
                        // INVISIBLE hides the image but keeps its space in the layout, unlike
                        // GONE.
                        mainImgCarousel.visibility = View.INVISIBLE
                    }
                }
            }

            3 -> {
                mainImgCarousel.setImageResource(R.drawable.eliwell_finalize)

                eliwellCarouselHeader.text = getText(R.string.replace_sensor_step_four_title)
                eliwellCarouselDescription2.text = getText(R.string.replace_sensor_step_four_info)

                // Same 5 dp padding as the loading state, so the final page's text lines up with
                // step three's normal look.
                val paddingInPx = (5 * resources.displayMetrics.density + 0.5f).toInt()
                eliwellCarouselDescription1.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx)

                eliwellCarouselHeader.isVisible = true
                eliwellCarouselDescription1.isVisible = true
            }
        }
    }

    companion object {

        /**
         * Index of the first carousel page, also used when the position argument is absent.
         */
        const val START_POSITION = 0
    }
}
