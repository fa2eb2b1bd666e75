/*
 * Shows a static screen: it loads the layout, puts the string resource into the title text, and
 * closes itself when the back image is tapped.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.EvernoteActivity
import com.obnevio.evertask.R

class EverHubAccountLogOffActivity : EvernoteActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_account_log_off)
        findViewById<TextView>(R.id.tv_title).setText(R.string.ever_hub)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ends only this activity; nothing is passed back to the caller.
                finish()
            }
        })
    }
}
