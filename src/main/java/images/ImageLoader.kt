package images

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/**
 * Loads a remote image (e.g. an attendee avatar) into an ImageView, showing [placeholder] while it
 * loads and when the url is missing or fails.
 */
object ImageLoader {

    /** Loads an image (a remote url or a local file path, e.g. an album thumbnail) with no placeholder. */
    @JvmStatic
    fun load(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            view.setImageDrawable(null)
            return
        }
        Glide.with(view)
            .load(url)
            .into(view)
    }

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
