/*
 * Adds nullable title and forwarded-extras properties to Bundle. Each is delegated to a
 * BundleArgument with a null default, whose get and put pick the matching typed Bundle accessor
 * for the key they receive.
 */
package app.screen.args

import android.os.Bundle
import bundleargs.BundleArgument

var Bundle.screenTitle: CharSequence? by object : BundleArgument<CharSequence>(null) {
    override fun get(bundle: Bundle, key: String): CharSequence? {
        return bundle.getCharSequence(key)
    }

    override fun put(bundle: Bundle, key: String, value: CharSequence) {
        bundle.putCharSequence(key, value)
    }
}

var Bundle.forwardedExtras: Bundle? by object : BundleArgument<Bundle>(null) {
    override fun get(bundle: Bundle, key: String): Bundle? {
        return bundle.getBundle(key)
    }

    override fun put(bundle: Bundle, key: String, value: Bundle) {
        bundle.putBundle(key, value)
    }
}
