/*
 * Lists the account's chats in a ListView and opens a chat when a row is tapped. Each onResume
 * reads the threads and their participants on the io scheduler and passes them to show on the main
 * thread. show creates the list adapter the first time and afterwards only refreshes its data. The
 * loading disposable is shared by loadThreads and onDestroyView, so a new load or a destroyed view
 * cancels a read still in flight. A nested adapter offers recipient suggestions for a shared note
 * or notebook, loaded in the same background way. newInstance hands over a host toolbar, which
 * onViewCreated sets up.
 */
package com.evernote.messaging

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.evernote.ui.EvernoteFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The user's chats, newest first (received and still-outbound threads, with their participants);
 * a tap opens the chat. The list is read again whenever the screen comes back.
 */
class MessageThreadListFragment : EvernoteFragment() {

    private var listView: ListView? = null
    private var adapter: MessageThreadListAdapter? = null
    private var loading: Disposable? = null
    /** The toolbar of the screen that shows this list (newInstance), if any. */
    private var hostToolbar: androidx.appcompat.widget.Toolbar? = null

    override fun getDialogId(): Int = 0

    override fun getFragmentName(): String = "MessageThreadListFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        // The row id the list adapter reports for the tapped row is used directly as the thread id
        // to open.
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, id -> openThread(id) }
        listView = list
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // hostToolbar is set only through newInstance, so a fragment created any other way sets up
        // no toolbar here.
        hostToolbar?.let { setupToolbar(it) }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreateView means threads that changed while another
        // screen, such as an opened chat, was in front are read again on return.
        loadThreads()
    }

    override fun onDestroyView() {
        // Disposing here keeps a late result from reaching show after the view is gone; show also
        // returns early once listView is null.
        loading?.dispose()
        listView = null
        adapter = null
        super.onDestroyView()
    }

    private fun loadThreads() {
        // The previous load is disposed first, so two overlapping reads never both update the
        // list.
        loading?.dispose()
        val messageUtil = account.messageUtil()
        loading = Single.fromCallable {
            // The empty query matches every thread, because getThreadsByName searches with "%%".
            val threads = messageUtil.getThreadsByName("")
            // The participants are read in the same callable as the threads, so both come from one
            // pass on the io thread and arrive together as a Pair.
            Pair(threads, messageUtil.getParticipants(threads.map { it.threadId }))
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (threads, participants) -> show(threads, participants) },
                        { error -> LOG.error("loadThreads(): failed", error) })
    }

    private fun show(threads: List<ThreadInfo2>, participants: Map<Long, List<ParticipantInfo>>) {
        val list = listView ?: return
        val current = adapter
        if (current == null) {
            // The adapter is created once per view; later loads give the same adapter new
            // participants and items instead of replacing it.
            val created = MessageThreadListAdapter(requireContext(), account, threads, null)
            created.setMessagesByThread(HashMap(participants))
            adapter = created
            list.adapter = created
        } else {
            current.setMessagesByThread(HashMap(participants))
            current.setItems(threads, true, true)
        }
    }

    private fun openThread(threadId: Long) {
        // An id of 0 opens nothing.
        if (threadId == 0L) {
            return
        }
        val intent = Intent(requireContext(), MessageThreadActivity::class.java)
        intent.putExtra("ExtraThreadId", threadId)
        startActivity(intent)
    }

    /**
     * Suggestions of people for a new chat that shares a notebook or note: the people who already
     * got that content in other chats (rows are [com.evernote.messaging.recipient.RecipientItem]s,
     * which the chat's suggestion list adds as recipients when tapped). [setSource] loads them in
     * the background for the content's guid.
     */
    class SuggestedPeopleAdapter(private val context: android.content.Context) : android.widget.BaseAdapter() {
        private var items: List<com.evernote.messaging.recipient.RecipientItem> = emptyList()
        private var source: String? = null
        private var loading: Disposable? = null

        fun setSource(guid: String?) {
            // Passing the guid already shown does nothing, so callers may call this on every
            // change without reloading; a null guid clears the rows at once.
            if (guid == source) return
            source = guid
            // The load for the previous guid is cancelled, so its late result cannot overwrite the
            // rows of the new one.
            loading?.dispose()
            if (guid == null) {
                items = emptyList()
                notifyDataSetChanged()
                return
            }
            // The people come from the active account, or the default one, not from a fragment's
            // account.
            val account = com.evernote.util.AppComponents.accountManager().activeAccountOrDefault
            loading = Single.fromCallable { account.messageStore().getPeopleForGuid(guid) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ people ->
                    items = people.map { person ->
                        val user = person.user
                        // Each person becomes a RecipientItem of the thread-participants provider.
                        // The item also keeps the person's user id, so a tapped suggestion carries
                        // a known user.
                        com.evernote.messaging.recipient.RecipientItem(
                            app.recipient.ProviderType.ThreadParticipants.getProvider(),
                            user.getName(), user.getId(), user.getType()
                        ).also { it.mUserId = person.userId }
                    }
                    notifyDataSetChanged()
                }, { e -> LOG.error("SuggestedPeopleAdapter: couldn't load the people of $guid", e) })
        }

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): com.evernote.messaging.recipient.RecipientItem = items[position]

        /**
         * Ids are plain positions, so they do not identify a person across reloads.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView as? android.widget.TextView
                ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as android.widget.TextView
            val item = items[position]
            // A row shows the name, or the contact id when the name is null or empty.
            view.text = if (item.mName.isNullOrEmpty()) item.mContactId else item.mName
            return view
        }
    }

    companion object {
        private val LOG = logging.Logger2("MessageThreadListFragment", null)

        /** The list shown inside another screen, whose toolbar carries this list's menu. */
        @JvmStatic
        fun newInstance(toolbar: androidx.appcompat.widget.Toolbar?): MessageThreadListFragment {
            val fragment = MessageThreadListFragment()
            // The toolbar is only held here until onViewCreated sets it up.
            fragment.hostToolbar = toolbar
            return fragment
        }
    }
}
