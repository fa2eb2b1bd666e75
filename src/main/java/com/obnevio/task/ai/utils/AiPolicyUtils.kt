/*
 * Reads and writes the AI agreement flag in NoAccountPrefs, defaulting to not agreed.
 */
package com.obnevio.task.ai.utils

import android.content.Context
import com.evernote.util.AppComponents
import com.obnevio.utils.NoAccountPrefs
import util.ApiHelpers

object AiPolicyUtils {

    fun isAgreed(context: Context): Boolean {
        return NoAccountPrefs.getBoolean4(context, policyKey(), false)
    }

    fun setAgreed(context: Context, agreed: Boolean) {
        NoAccountPrefs.putBoolean(context, policyKey(), agreed)
    }

    // Agreement is stored per account
    private fun policyKey(): String {
        // The prefix ends in a space, so userId 42 gives "TASK_AI_POLICY_AGREE 42"; switching
        // account changes which key is read.
        return ApiHelpers.newBuilderWith("TASK_AI_POLICY_AGREE ")
            .append(AppComponents.accountManager().activeAccountOrDefault.userId)
            .toString()
    }
}
