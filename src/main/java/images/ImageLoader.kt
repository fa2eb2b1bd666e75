package images

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/**
 * Loads a remote image (e.g. an attendee avatar) into an ImageView, showing [placeholder] while it
 * loads and when the url is missing or fails.
 */
object ImageLoader {

    @JvmStatic
    fun load(view: ImageView, url: String?, @DrawableRes placeholder: Int) {
        if (url.isNullOrEmpty()) {
            view.setImageResource(placeholder)
            return
        }
        Glide.with(view)
            .load(url)
            .placeholder(placeholder)
            .error(placeholder)
            .into(view)
    }
}
