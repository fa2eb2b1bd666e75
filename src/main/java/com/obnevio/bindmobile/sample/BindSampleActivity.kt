/*
 * Hosts the bind-mobile fragment in a closeable overlay for standalone use. onCreate inflates the
 * layout and wires close-icon and outside-tap dismissal. It then reuses the fragment already
 * registered under its class-name tag or creates a new one, hands it a stub service, and shows it
 * through switchFragment. switchFragment hides the fragment shown before and tracks the new one in
 * curFragment.
 */
package com.obnevio.bindmobile.sample

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.api.ServiceApi
import com.obnevio.bindmobile.databinding.LayoutActivityBindSampleBinding
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.bindmobile.vm.BindMobileViewModel
import com.obnevio.evertask.R
import io.reactivex.Single
import logging.Logger2
import org.json.JSONObject

class BindSampleActivity : AppCompatActivity() {

    private var binding: LayoutActivityBindSampleBinding? = null
    private val TAG = "BindSampleActivity"

    private val viewModel: BindMobileViewModel by viewModels()

    // fragment
    private var curFragment: Fragment? = null

    /**
     * Stub service: both fetch methods emit an empty JSONObject, getSyncStatus returns 0,
     * isEnabled returns false and logEvent does nothing.
     */
    private val apiListener = object : ServiceApi {
        override fun clearCache(key: String?) {
            TODO("Not yet implemented")
        }

        override fun fetchJsonAsync(url: String?): Single<JSONObject> {
            return Single.fromCallable<JSONObject> {
                JSONObject()
            }
        }

        override fun fetchJsonAsyncWithKey(url: String?, key: String?): Single<JSONObject> {
            return Single.fromCallable<JSONObject> {
                JSONObject()
            }
        }

        override fun getSyncStatus(mobile: String): Int {
            return 0
        }

        override fun isEnabled(): Boolean {
            return false
        }

        override fun logEvent(
            category: String,
            action: String,
            label: String?,
            value: Long?,
            map: HashMap<String, String>?
        ) {

        }

    }

    override fun finish() {
        super.finish()
        // Zero for both animations means the activity closes with no exit transition.
        overridePendingTransition(0, 0)
    }

    @Suppress("unused")
    @SuppressLint("SyntheticAccessor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mBinding = LayoutActivityBindSampleBinding.inflate(layoutInflater)
        binding = mBinding
        setContentView(mBinding.root)

        binding?.ivClose?.setOnClickListener {
            finish()
        }
        // A tap on the root layout closes the activity, the same as the close icon.
        binding?.rootLayout?.setOnClickListener {
            finish()
        }
        binding?.containerBind?.setOnClickListener {
            // consume clicks inside the container so the root listener does not finish
        }

        // A recreated activity may already hold the fragment under its class-name tag. Reusing it
        // avoids a duplicate, and pendingParams is set on either path.
        switchFragment(((supportFragmentManager.findFragmentByTag(BindMobileFragment::class.java.name)
                as? BindMobileFragment) ?: BindMobileFragment()).apply {
            pendingParams = apiListener
        })
    }

    private fun switchFragment(targetFragment: Fragment) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "Mobile_Bind: $TAG" + " switchFragment targetFragment=" + targetFragment + ", curFragment=" + curFragment)
        }
        val transaction = supportFragmentManager.beginTransaction()
        // 隐藏当前的fragment，add下一个到Activity中
        if (curFragment != null) {
            transaction.hide(curFragment!!)
        }
        // The class-name tag given on add is the one onCreate searches for; a fragment that is
        // already added is only shown.
        if (!targetFragment.isAdded) {
            transaction
                .add(R.id.container_bind, targetFragment, targetFragment::class.java.name)
        } else {
            transaction
                .show(targetFragment)
        }
        curFragment = targetFragment
        // Allowing state loss lets the commit run after state is saved, but such a change may be
        // lost on restore.
        transaction.commitAllowingStateLoss()
    }
}
