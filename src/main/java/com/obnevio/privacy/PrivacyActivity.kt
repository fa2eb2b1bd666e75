/*
 * Shows either the service terms or the privacy terms, chosen by the int extra
 * "privacy_service_type": 0 picks service terms and any other value picks privacy terms. onCreate
 * sets up the toolbar with a close icon wired to CloseClickListener and a title chosen by type. It
 * then runs TermsHtmlLoader on the io scheduler and hands the parsed text, on the main thread, to
 * ContentTextConsumer, which writes it through getContentView. A load error is turned into an
 * empty Spanned, so the page stays blank instead of crashing.
 */
package com.obnevio.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.evertask.R
import androidx.appcompat.widget.Toolbar
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

/**
 * Service Terms and Privacy Terms.
 */
class PrivacyActivity : BetterFragmentActivity() {

    private lateinit var mTvContent: TextView
    private var mToolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        mTvContent = findViewById(R.id.privacy_content)
        val type = intent.getIntExtra("privacy_service_type", 0)
        mToolbar = findViewById(R.id.toolbar)
        mToolbar!!.run {
            setNavigationIcon(R.drawable.ic_banner_close)
            setNavigationOnClickListener(CloseClickListener(this@PrivacyActivity))
            title = if (type == 0) {
                "服务条款"
            } else {
                "隐私条款"
            }
        }
        setSupportActionBar(mToolbar)
        // mTvContent is assigned above before this subscription starts, because the consumer reads
        // it through getContentView when the result arrives.
        Single.fromCallable(TermsHtmlLoader(this@PrivacyActivity, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(Html.fromHtml(""))
                .subscribe(ContentTextConsumer<Spanned>(this@PrivacyActivity), Functions.ON_ERROR_MISSING)
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {

        /**
         * Gives ContentTextConsumer access to the private view; calling it before onCreate has run
         * throws, because the lateinit field is still unassigned.
         */
        @JvmStatic
        fun getContentView(activity: PrivacyActivity): TextView {
            return activity.mTvContent
        }

        /**
         * The type passed here is read back in onCreate with a default of 0, so an intent without
         * the extra shows the service terms.
         */
        @JvmStatic
        fun launch(context: Context, type: Int) {
            val intent = Intent()
            intent.setClass(context, PrivacyActivity::class.java)
            intent.putExtra("privacy_service_type", type)
            context.startActivity(intent)
        }
    }

}
