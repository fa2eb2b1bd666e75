// View properties of layout fragment_template_gallery, as the Kotlin Android Extensions plugin would
// generate them (each looks its view up by id in the fragment's view).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_template_gallery

import com.evernote.android.ce.webview.CeWebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.obnevio.evertask.R

val Fragment.template_gallery_toolbar: Toolbar get() = requireView().findViewById(R.id.template_gallery_toolbar)
val Fragment.templates_web_view_container: CeWebView get() = requireView().findViewById(R.id.templates_web_view_container)
