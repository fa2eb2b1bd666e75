/*
 * Shows the image at the launching intent's data Uri as a center-cropped, rounded picture and
 * offers to add it to the library. The add button starts LibraryActivity with the same Uri and
 * closes this screen. Touching the container or outside it, or the activity stopping, also
 * finishes it, and every finish slides out to the left.
 */
package com.obnevio.library

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.database.dao.DimensionUtil
import com.evernote.ui.BetterActivity
import com.obnevio.evertask.R

class ScreenshotActivity : BetterActivity() {

    override fun finish() {
        super.finish()
        // Called after super.finish to set the exit animation: no enter animation (0) and a fast
        // slide to the left.
        overridePendingTransition(0, R.anim.slide_left_out_fast)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setBackgroundDrawable(null)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.library_add_screenshot)
        val img = findViewById<ImageView>(R.id.library_screenshot_img)
        val uri = intent.data
        // RoundedCorners takes pixels, so the 22dp radius is converted first.
        val roundRadius = DimensionUtil.dpToPx(this, 22f)
        Glide.with(img).asDrawable().load(uri)
                .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(roundRadius))).into(img)
        // Returning true consumes the touch.
        findViewById<View>(R.id.library_screenshot_container).setOnTouchListener { v, event ->
            finish()
            true
        }
        findViewById<View>(R.id.library_add_screenshot).setOnClickListener {
            val intent = Intent()
            intent.setClass(this@ScreenshotActivity, LibraryActivity::class.java)
            intent.data = uri
            startActivity(intent)
            finish()
        }
        setFinishOnTouchOutside(true)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen ends it, so the screenshot prompt is not kept when the user returns.
        finish()
    }
}
