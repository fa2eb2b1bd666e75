/*
 * A framework Preference that always inflates its row from the redesign preference layout.
 */
package com.obnevio.preference

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.obnevio.evertask.R

class RedesignPreference @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?, defstyle: Int = 0
) : Preference(context, attributeSet, defstyle) {

    override fun onCreateView(parent: ViewGroup?): View {
        // This is set before super.onCreateView so that the inflation there uses the redesign
        // layout. It is applied again on every view creation.
        layoutResource = R.layout.redesign_preference
        return super.onCreateView(parent)
    }

}
