/*
 * Shows the people on a note as a horizontal row of round avatars, plus a counter that blinks and
 * opens a popup listing all of them. onCreateView wires up the list, adapter, layout manager and
 * helper handlers. Unless the arguments mark a history note, it also registers a connectivity
 * receiver, which onDestroyView unregisters. updatePortraits compares an incoming user list with
 * the adapter's current list and keeps the users found in both. It then either fetches profiles
 * for newcomers from the server or hands the change to a task run on the UI thread. Fetched
 * profiles are written into the UserInfo objects and posted back through a refresh task.
 */
package com.evernote.ui.note

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import httpclient.HttpClient
import httprequest.RequestBuilder
import com.evernote.Evernote
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.bean.PortraitDataBean
import com.evernote.widget.PortraitPopupWindowUtil
import com.google.gson.Gson
import com.obnevio.evertask.R
import httpcallback.JsonCallback
import logging.Logger2
import java.util.concurrent.atomic.AtomicInteger

class NoteRtePortraitFragment : EvernoteFragment() {

  private lateinit var portraitContainer: RelativeLayout

  internal lateinit var portraitRV: RecyclerView

  private lateinit var portraitMore: TextView

  private lateinit var adapter: RtePortraitAdapter

  internal lateinit var layoutManager: RtePortraitLayoutManager

  private lateinit var animator: ObjectAnimator

  /**
   * Set by the counter click and through the companion setter; it stays null until a popup has
   * been shown.
   */
  internal var popupWindow: PopupWindow? = null

  /**
   * Nullable because it is read from the arguments with a safe call; it is null when there are no
   * arguments, and then no receiver is registered or unregistered.
   */
  private var isHistoryNote: Boolean? = false

  private var networkIntentFilter: IntentFilter? = null
  private var networkReceiver: NetworkChangeReceiver? = null

  /**
   * Guid passed to the most recent updatePortraits call; null before the first call.
   */
  internal var noteGuid: String? = null

  companion object {

    private const val EXTRA_IS_HISTORY_NOTE = "EXTRA_IS_HISTORY_NOTE"

    // Accessors for the portrait tasks and handlers of this package.
    @JvmStatic fun getAdapter(fragment: NoteRtePortraitFragment): RtePortraitAdapter = fragment.adapter
    @JvmStatic fun getLayoutManager(fragment: NoteRtePortraitFragment): RtePortraitLayoutManager = fragment.layoutManager
    @JvmStatic fun getPopupWindow(fragment: NoteRtePortraitFragment): PopupWindow? = fragment.popupWindow
    @JvmStatic fun setPopupWindow(fragment: NoteRtePortraitFragment, window: PopupWindow?) {
      fragment.popupWindow = window
    }
    @JvmStatic fun getPortraitRecyclerView(fragment: NoteRtePortraitFragment): RecyclerView = fragment.portraitRV
    @JvmStatic fun getPortraitContainer(fragment: NoteRtePortraitFragment): RelativeLayout = fragment.portraitContainer
    @JvmStatic fun getNoteGuid(fragment: NoteRtePortraitFragment): String? = fragment.noteGuid
    @JvmStatic fun updatePortraitMore(fragment: NoteRtePortraitFragment, portraits: List<UserInfo>) =
      fragment.updatePortraitMore(portraits)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val rootView =
      inflater.inflate(
        R.layout.include_note_header_layout_portrait,
        container,
        false
      )
    portraitContainer = rootView.findViewById(R.id.portraitContainer)
    portraitRV = rootView.findViewById(R.id.portraitRV)
    portraitMore = rootView.findViewById(R.id.portraitMore)
    // The popup gets the adapter's list at click time, so it reflects the latest list set by
    // updatePortraits.
    portraitMore.setOnClickListener {
      popupWindow =
        PortraitPopupWindowUtil.show(
          requireContext(),
          portraitContainer,
          adapter.portraits
        )
    }
    // Each start runs a single blink: alpha goes from 1 to 0 and back to 1 over one second at
    // constant speed.
    animator = ObjectAnimator.ofFloat(portraitMore, "alpha", 1f, 0f, 1f)
        .apply {
          duration = 1000L
          interpolator =
            LinearInterpolator()
        }

    layoutManager = RtePortraitLayoutManager(requireContext())
    layoutManager.orientation = RecyclerView.HORIZONTAL
    portraitRV.layoutManager = layoutManager
    adapter = RtePortraitAdapter(requireContext())
    portraitRV.adapter = adapter

    adapter.itemClickListener = PortraitAvatarClickHandler(this)
    layoutManager.listener = PortraitLayoutCallback(this)

    // The drawing order callback is set before invalidate, so the next draw of the row already
    // uses it.
    portraitRV.setChildDrawingOrderCallback(ReverseChildDrawingOrder)
    portraitRV.invalidate()

    isHistoryNote = arguments?.getBoolean(EXTRA_IS_HISTORY_NOTE, false)
    isHistoryNote?.let {
      if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, "####### isHistoryNote: $isHistoryNote")
      }
      // Only notes not flagged as history listen for connectivity changes; the same false check
      // guards unregistering in onDestroyView, so the receiver is released when the view is
      // destroyed.
      if (!it) {
        networkIntentFilter = IntentFilter()
            .also {
              it.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            }
        networkReceiver =
          NetworkChangeReceiver(PortraitNetworkStateHandler(this))
        requireActivity().registerReceiver(
          networkReceiver,
          networkIntentFilter
        )
      }
    }

    return rootView
  }

  override fun getFragmentName(): String {
    return NoteRtePortraitFragment::class.java.name
  }

  override fun getDialogId(): Int {
    return 0
  }

  override fun onDestroyView() {
    // Mirrors the registration condition; comparing with false also skips the null case, where
    // nothing was registered.
    if (isHistoryNote == false) {
      networkReceiver?.let {
        requireActivity().unregisterReceiver(it)
      }
      networkReceiver = null
    }
    super.onDestroyView()
  }

  // The "more" counter is only shown, and blinks, when there are more than three portraits.
  internal fun updatePortraitMore(portraits: List<UserInfo>) {
    // For example, 5 portraits show the counter with "5" and start a blink, while 3 portraits hide
    // it even though the text is still set to "3".
    if (portraits.size > 3) {
      portraitMore.visibility = View.VISIBLE
      portraitMore.text = portraits.size.toString()
      animator.start()
    } else {
      portraitMore.visibility = View.GONE
      portraitMore.text = portraits.size.toString()
    }
    // Asks the list for a new layout pass after the counter's visibility or text may have changed.
    portraitRV.requestLayout()
  }

  /**
   * Synchronized on the fragment, like the two private helpers, so the server callbacks that post
   * results wait while an update runs.
   */
  @Synchronized
  fun updatePortraits(
    portraits: List<UserInfo>,
    noteGuid: String
  ) {
    this.noteGuid = noteGuid
    // sorted() uses UserInfo's natural ordering, and the contains checks below rely on its equals.
    val sortPortraits: MutableList<UserInfo> = portraits.sorted().toMutableList()
    // Holds the previous list object: adapter.portraits is replaced below, not mutated, so this
    // keeps the old contents for the comparisons and for the insert task.
    val oldPortraits: MutableList<UserInfo> = adapter.portraits
    val removedPortraits = mutableListOf<UserInfo>()
    // Collects users that are in the new list but not in the old one, that is, users new to the
    // row.
    sortPortraits
        .filter {
          !oldPortraits.contains(it)
        }
        .forEach {
          removedPortraits.add(it)
        }
    val addedPortraits: MutableList<UserInfo> = mutableListOf()
    // Collects old users that are still present in the new list, in their old order.
    oldPortraits
        .filter {
          sortPortraits.contains(it)
        }
        .forEach {
          addedPortraits.add(it)
        }
    val clearedPortraits: MutableList<UserInfo> = mutableListOf()
    // Collects old users that are missing from the new list.
    oldPortraits
        .filter {
          !sortPortraits.contains(it)
        }
        .forEach {
          clearedPortraits.add(it)
        }

    val portraitList: MutableList<UserInfo> =
      mutableListOf()

    portraitList.apply {
      addAll(addedPortraits)
    }
    // The adapter now holds only the kept users; for example, old [A, B, C] and new [B, C, D] give
    // removedPortraits [D], addedPortraits [B, C] and clearedPortraits [A].
    adapter.portraits = portraitList

    // Users not shown yet get their profiles fetched before the list is refreshed.
    if (removedPortraits.isNotEmpty()) {
      this.pullPortraitsFromServer(removedPortraits)
    } else {
      // With no newcomers, a shrink goes to the insert task with the dropped, previous and sorted
      // lists; an unchanged set of users goes to the clear task with the sorted list.
      if (clearedPortraits.isNotEmpty()) {
        requireActivity().runOnUiThread(
          PortraitInsertTask(
            this, clearedPortraits, oldPortraits, sortPortraits
          )
        )
      } else {
        requireActivity().runOnUiThread(
          PortraitClearTask(
            this, sortPortraits
          )
        )
      }
    }
  }

  @Synchronized
  private fun postPortraitsUpdate(portraits: List<UserInfo>) {
    // activity is null once the fragment is detached, and in that case the result is dropped.
    activity?.runOnUiThread(PortraitRefreshTask(this, portraits))
  }

  @Synchronized
  private fun pullPortraitsFromServer(users: List<UserInfo>) {
    // Counts finished requests, successes and failures alike, and the refresh is posted when the
    // count reaches the number of users; for example, three users with one failure still post
    // after the third callback.
    val current = AtomicInteger(0)
    val total = users.size
    users.forEach { userInfo ->
      val token = account.info().authToken
      val request: RequestBuilder =
        HttpClient.getInstance().newRequest()
      // One request is sent per user, carrying the account's auth token and that user's id.
      request.addHeader("auth", token)
      request.addParam(
        "userId",
        userInfo.userID.toString()
      )
      request.url(
        "${account.info().serviceUrl}/third/profile/public/restful/public-user-profile"
      )

      request.execute(
        object : JsonCallback() {
          override fun onFailure(
            code: Int,
            error: String
          ) {
            current.incrementAndGet()
            if (current.get() >= total) {
              postPortraitsUpdate(users)
            }
          }

          override fun onSuccess(
            code: Int,
            response: String
          ) {
            val dataBean =
              Gson().fromJson(
                response,
                PortraitDataBean::class.java
              )
            // Only a response that contains a profile updates anything: the profile's userId is
            // compared as text with each user's userID, and every match takes the avatar URL and
            // nickname.
            dataBean.userProfile?.also {
              if (Logger2.isLoggable(3, null)) {
                Logger2.log(
                  3, null, null,
                  "##### AwarenessChangeEvent pullPortraitsFromServer userProfile"
                )
              }
              users.filter { userItem ->
                it.userId.toString() == userItem.userID
              }.forEach { userItem ->
                if (Logger2.isLoggable(3, null)) {
                  Logger2.log(
                    3, null, null,
                    "##### AwarenessChangeEvent pullPortraitsFromServer ======== ${it.avatarUrl}"
                  )
                }
                userItem.avatarUrl =
                  it.avatarUrl
                userItem.name = it.nickname
              }
            }
            // The request is counted even when the response carried no profile.
            current.incrementAndGet()
            if (current.get() >= total) {
              postPortraitsUpdate(users)
            }
          }
        }
      )
    }
  }

  /**
   * On every received intent, reports whether the active network is available, read from the
   * connectivity service rather than from the intent.
   */
  class NetworkChangeReceiver(private var listener: OnNetworkChangeListener?) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      // Uses the application context, not the receiving context, to get the connectivity service.
      val connectivityManager =
        Evernote.getAppContext().getSystemService("connectivity") as ConnectivityManager
      try {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable) {
          listener?.onNetworkChange(true)
        } else {
          listener?.onNetworkChange(false)
        }
      } catch (e: Exception) {
        // A failure while querying the network is only logged, and the listener is not called for
        // that broadcast.
        if (Logger2.isLoggable(3, null)) {
          Logger2.log(3, null, null, "###### e = $e")
        }
      }
    }
  }

  /**
   * Implemented by the handler passed in from onCreateView; it receives true when an active
   * network is available.
   */
  interface OnNetworkChangeListener {
    fun onNetworkChange(isAvailable: Boolean)
  }

}
