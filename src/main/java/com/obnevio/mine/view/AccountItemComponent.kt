/*
 * Builds the row in code: a 40 dp avatar, then a column with the name above the e-mail that takes
 * the width left over, then a check mark at the end. On refresh, the avatar is loaded through
 * Glide when there is one and cleared when there is none. The check mark is hidden without giving
 * up its space. The business flag changes only the row's content description.
 */
package com.obnevio.mine.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * One row of the account list on the "mine" tab: avatar, name, e-mail and a mark on the account in
 * use. The setters only store; [refresh] shows what was set.
 */
class AccountItemComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var mName: String? = null
    private var mAvatar: String? = null
    private var mEmail: String? = null
    private var checked = false
    private var business = false

    private val avatarView = ImageView(context)
    private val nameView = TextView(context)
    private val emailView = TextView(context)
    private val checkView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 40 dp becomes pixels through the screen density; at a density of 2.0 the avatar is 80 ×
        // 80 px, with any fraction dropped by toInt.
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(avatarView, LayoutParams(size, size))
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.addView(nameView)
        texts.addView(emailView)
        // A width of 0 with weight 1 lets the text column fill whatever the avatar and the check
        // mark leave over.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        checkView.setImageResource(android.R.drawable.checkbox_on_background)
        addView(checkView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMName(name: String?) {
        mName = name
    }

    fun setMAvatar(avatar: String?) {
        mAvatar = avatar
    }

    fun setMEmail(email: String?) {
        mEmail = email
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    fun setBusiness(business: Boolean) {
        this.business = business
    }

    fun refresh() {
        nameView.text = mName
        emailView.text = mEmail
        // A null or empty avatar clears the image, so a later refresh without an avatar doesn't
        // keep showing an earlier picture.
        if (mAvatar.isNullOrEmpty()) {
            avatarView.setImageDrawable(null)
        } else {
            Glide.with(this).load(mAvatar).into(avatarView)
        }
        // INVISIBLE rather than GONE keeps the mark's space, so the text column is the same width
        // on checked and unchecked rows.
        checkView.visibility = if (checked) VISIBLE else INVISIBLE
        // The business flag is shown nowhere else; it only sets the content description.
        contentDescription = if (business) "business" else "personal"
    }
}
