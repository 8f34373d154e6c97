package app.ui.binding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Views of one sensor search carousel page (layout replace_sensor_fragment_screen_carousel_eliwell).
 */
class CarouselBinding(
    val root: LinearLayout,
    val eliwellCarouselDescription1: TextView,
    val eliwellCarouselDescription2: TextView,
    val eliwellCarouselHeader: TextView,
    val loadPhone: ImageView,
    val mainImgCarousel: ImageView,
    val searchingEliwell: ProgressBar,
    val statusIcon: ImageView,
    val textLayout: LinearLayout
)
