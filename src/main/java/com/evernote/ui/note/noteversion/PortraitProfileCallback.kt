/*
 * Fills in the avatar and nickname of adapter users once a profile JSON reply arrives. A user
 * matches when the profile's userId, as a string, equals that user's userID.
 */
package com.evernote.ui.note.noteversion

import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.note.bean.PortraitDataBean
import com.google.gson.Gson
import httpcallback.JsonCallback

class PortraitProfileCallback(private val adapter: ItemHistoryPortraitAdapter) : JsonCallback() {
    override fun onSuccess(code: Int, response: String) {
        val portraitData = Gson().fromJson(response, PortraitDataBean::class.java)

        portraitData.userProfile?.let {
            val userId = it.userId
            // Matches are collected first and then updated. The adapter is refreshed once per
            // matched user, and not at all when no user matches.
            val toList = arrayListOf<UserInfo>()
            adapter.users.forEach { user ->
                if (userId.toString() == user.userID) {
                    toList.add(user)
                }
            }
            toList.forEach { user ->
                user.avatarUrl = it.avatarUrl
                user.name = it.nickname
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onError(code: Int, error: String) {

    }

}
