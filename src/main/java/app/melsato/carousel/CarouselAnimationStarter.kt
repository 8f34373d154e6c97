/*
 * Starts the frame animation of the carousel's main image when run as a Runnable, so it can be
 * posted for later execution. The fragment must have a view whose main image holds an
 * AnimationDrawable.
 */
package app.melsato.carousel

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import com.fenvozo.smartlink.R

class CarouselAnimationStarter(private val fragment: CarouselFragment, private val mode: Int) : Runnable {

    // Every mode starts the animation of the carousel's main image
    override fun run() {
        when (mode) {
            1 -> {
                // If the fragment's view is null the !! throws, and if the drawable is not an
                // AnimationDrawable the cast throws ClassCastException.
                val animation = (fragment.view!!.findViewById<View>(R.id.main_img_carousel) as ImageView).drawable as AnimationDrawable
                animation.start()
            }
            else -> {
                val animation = (fragment.view!!.findViewById<View>(R.id.main_img_carousel) as ImageView).drawable as AnimationDrawable
                animation.start()
            }
        }
    }
}
