/*
 * Pairs a main image with a small alert badge drawn over it. setAlarm shows or hides the badge
 * according to a rule status, while the image setters and the background color act only on the
 * main image.
 */
package com.fenvozo.smartlink.ui.group

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.rule.RuleStatus
import androidx.viewbinding.ViewBindings

class ImageWithAlarmView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    lateinit var alertImageView: ImageView
    lateinit var imageView: ImageView

    init {
        // With a non-null root and no attach flag, the layout is attached to this frame before the
        // children are looked up.
        LayoutInflater.from(context).inflate(R.layout.image_with_alarm_view, this)
        val alarmImage = ViewBindings.findChildViewById<ImageView>(this, R.id.alarm_image_view)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.alarm_image_view))
        val image = ViewBindings.findChildViewById<ImageView>(this, R.id.image_view)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.image_view))
        alertImageView = alarmImage
        imageView = image
    }

    /**
     * Replaces the badge's image and background but leaves its visibility as the last setAlarm
     * call set it.
     */
    fun setAlertImage(image: Drawable?, color: Int) {
        alertImageView.setImageDrawable(image)
        alertImageView.setBackgroundColor(color)
    }

    fun setAlarm(status: RuleStatus) {
        // RED shows the error icon, and YELLOW or ORANGE shows the warning icon. Any other status
        // hides the badge with GONE, so it takes no layout space.
        when (status) {
            RuleStatus.RED -> {
            alertImageView.visibility = View.VISIBLE
            alertImageView.setImageResource(R.drawable.ic_level_error_16dp)
        }
            RuleStatus.YELLOW,
            RuleStatus.ORANGE -> {
            alertImageView.visibility = View.VISIBLE
            alertImageView.setImageResource(R.drawable.ic_level_warn_16dp)
        }
            else -> {
                alertImageView.visibility = View.GONE
            }
        }
    }

    /**
     * false maps to GREEN, which falls into the hiding branch.
     */
    fun setAlarm(alarm: Boolean) = setAlarm(if (alarm) RuleStatus.RED else RuleStatus.GREEN)

    /**
     * Overridden so that the color goes to the main image rather than to this frame.
     */
    override fun setBackgroundColor(color: Int) {
        imageView.setBackgroundColor(color)
    }

    fun setImageDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    fun setImageResource(resId: Int) {
        imageView.setImageResource(resId)
    }
}
