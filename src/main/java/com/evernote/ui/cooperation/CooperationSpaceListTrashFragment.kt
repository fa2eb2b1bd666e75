/*
 * Shows the user's trashed cooperation spaces in a list and lets them restore, permanently delete,
 * or empty the trash. reloadSpaces fetches the trashed list on an IO thread, sorts it by sortKey
 * and refills the shared items list that the MultiTypeAdapter displays. It runs on resume and on
 * two bus events. The restore and delete menu items record pendingAction and start an action mode
 * on the toolbar; onCreateActionMode labels the action button from pendingAction, and
 * onActionItemClicked sends the selected guids to SpaceRequest and reloads. onCreateView must run
 * before a reload completes, since onComplete reads the lateinit emptyViewStub.
 */
package com.evernote.ui.cooperation

import android.content.DialogInterface
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.rxbus.RxBus
import app.callback.FailureCallback
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ToastUtils
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.request.SpaceRequest
import com.obnevio.evertask.R
import com.obnevio.retrofit.error.ErrorHandler
import com.obnevio.rxbus.RxBusSubscribe
import app.cooperation.SelectionListener
import app.cooperation.SimplifiedCooperationSpaceAdapter
import app.velvitra.VelviTraStore
import converter.ConverterTypes
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers as IoSchedulers
import model.VelviTraInfo as CoSpaceInfo
import app.obveto.PayWallManager

class CooperationSpaceListTrashFragment : EvernoteFragment(), ActionMode.Callback {

    companion object {
        @JvmStatic
        private fun expungeAllSpaces(frag: CooperationSpaceListTrashFragment) {
            val sb = StringBuilder()
            val guids = Array(frag.items.size) {
                val guid = (frag.items[it] as CoSpaceInfo).guid
                sb.append(guid)
                sb.append(' ')
                guid
            }
            LOG.log("coop_space: Guid --- $sb", null)
            // Creates the shared SpaceRequest lazily when none is set. The same step is repeated
            // before each restore and delete call so getInstance()!! has a value.
            if (SpaceRequest.getInstance() == null) {
                synchronized(SpaceRequest::class.java){
                    SpaceRequest.setInstance(SpaceRequest())
                }
            }
            SpaceRequest.getInstance()!!.deleteSpaces(guids, EmptyTrashCallback(frag))
        }

    }

    /**
     * Item binder registered for CoSpaceInfo rows. It also holds the select-mode flag and reports
     * the selected guids and the count used by the action mode.
     */
    private val selectionManager: SimplifiedCooperationSpaceAdapter =
        SimplifiedCooperationSpaceAdapter()

    /**
     * Backing list handed to the adapter through setItems. reloadSpaces clears and refills it in
     * place, so the adapter sees the changes without being given a new list.
     */
    private val items: Items = Items()

    private val adapter: MultiTypeAdapter = MultiTypeAdapter()

    // id of the menu item that started the current action mode, 0 when none
    private var pendingAction: Int = 0
    /**
     * Key passed to TrashListComparator. It is read from the "co_space_list_sort_key" preference
     * in onCreate, and is 0 when that preference is unset.
     */
    var sortKey: Int = 0

    /**
     * Assigned in onCreateView and read in the reload's onComplete.
     */
    private lateinit var emptyViewStub: ViewStub

    fun reloadSpaces() {
        // The store query runs on the IO scheduler and results are delivered on the main thread,
        // so onNext and onComplete may touch views and the adapter. Each list is copied into a
        // mutable list so it can be sorted in place.
        VelviTraStore().listTrashedSpaces()
                .map { it.toMutableList() }
                .subscribeOn(IoSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MutableList<CoSpaceInfo>> {
                    override fun onComplete() {
                        // The stub can be inflated only once. After inflation its parent becomes
                        // null, so the check stops a second inflate from throwing. Afterwards the
                        // stub passes its visibility on to the inflated view.
                        if (items.isEmpty() && emptyViewStub.parent != null) {
                            emptyViewStub.inflate()
                        } else {
                            emptyViewStub.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                        }
                        // Rebuilding the options menu runs onPrepareMenu, which shows or hides the
                        // three trash actions depending on whether items is now empty.
                        if (mActivity != null) {
                            mActivity.invalidateOptionsMenu()
                        }
                    }

                    override fun onNext(list: MutableList<CoSpaceInfo>) {
                        // Clearing first means each emission replaces the whole list; an empty
                        // result leaves items empty.
                        items.clear()
                        list.sortWith(TrashListComparator(sortKey))
                        LOG.log("\n coop_space: ---------- 协作空间废纸篓列表如下 ----------------", null)
                        if (list.size != 0) {
                            for (space in list) {
                                LOG.log("coop_space: 空间名称 --> " + space.name + " guid --> " + space.guid, null)
                            }
                            items.addAll(list)
                        }
                        LOG.log("coop_space: -----------------------------------------------\n", null)
                        // Hides the toolbar actions at once when the trash is empty; onPrepareMenu
                        // applies the same rule whenever the menu is rebuilt. The !! calls require
                        // all three items to exist in the inflated toolbar menu.
                        if (items.isEmpty()) {
                            toolbar?.menu?.findItem(R.id.delete_cooperation_space)!!.isVisible = false
                            toolbar?.menu?.findItem(R.id.restore_cooperation_space)!!.isVisible = false
                            toolbar?.menu?.findItem(R.id.clear_cooperation_space_trash)!!.isVisible = false
                        }
                        // A full refresh is used because the whole list was replaced.
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {}

                    override fun onSubscribe(d: Disposable) {}
                })
    }

    override fun getMenuResId(): Int {
        return R.menu.cooperation_space_list_trash_menu
    }

    override fun getDialogId(): Int {
        return 6000
    }

    override fun getFragmentName(): String? {
        return "CooperationSpaceTrashFragment"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        title = getString(R.string.space_list_trash)
    }

    @Keep
    @RxBusSubscribe
    fun onCoDataRefresh(evt: VelviTraRequestAllData) {
        reloadSpaces()
    }

    @Keep
    @RxBusSubscribe
    fun onCoNotesRefresh(evt: VelviTraNotesSyncDone) {
        reloadSpaces()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getInstance().register(this)
        sortKey = PreferenceManager.getDefaultSharedPreferences(context).getInt("co_space_list_sort_key", 0)
    }

    /**
     * Runs when startActionMode is called from onOptionsItemSelected. It hands the mode to the
     * hosting activity, switches the binder into select mode and redraws the rows. The title is
     * the trash title when nothing is selected, otherwise the count; for example, two selected
     * spaces give selected_n formatted with 2.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mActivity?.let {
            (it as EvernoteFragmentActivity).setActionMode(mode)
        }
        selectionManager.isSelectMode = true
        adapter.notifyDataSetChanged()
        setRefreshEnabled(true)
        if (selectionManager.getSelectedCount() == 0) {
            mode.title = getString(R.string.space_list_trash)
        } else {
            mode.title = getString(R.string.selected_n, selectionManager.getSelectedCount())
        }
        mode.menuInflater.inflate(R.menu.cooperation_space_trash_action_mode, menu)
        val mActionTitle: MenuItem = menu.findItem(R.id.action_btn)
        // Only the action button's label differs between the two modes. pendingAction was set just
        // before startActionMode; for any other value the inflated title is kept.
        when (pendingAction) {
            R.id.delete_cooperation_space -> {
                mActionTitle.title = getString(R.string.space_delete)
            }
            R.id.restore_cooperation_space -> {
                mActionTitle.title = getString(R.string.space_restore)
            }
           }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.cooperation_space_trash_activity, container, false)
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.let { setToolbar(it) }
        setHasOptionsMenu(true)
        val mList = view?.findViewById<RecyclerView>(R.id.cooperation_space_trash_list)
        // The layout must contain the trash_empty stub, because reloadSpaces relies on this field
        // being set.
        emptyViewStub = view?.findViewById(R.id.trash_empty)!!
        this.toolbar?.overflowIcon = resources.getDrawable(R.drawable.ic_more_green, null)
        // While selecting, a row click updates the action-mode title with the new selected count.
        // Otherwise it opens the space detail screen with the row's guid and name.
        selectionManager.setListener(object : SelectionListener {
            override fun onItemClick(item: CoSpaceInfo) {
                if (selectionManager.isSelectMode) {
                    mActivity.setActionModeTitle(getString(R.string.selected_n, selectionManager.getSelectedCount()))
                } else {
                    CooperationSpaceDetailActivity.launch(context, item.guid, item.name, true)
                }
            }
        })
        // Stable ids have to be set before the adapter is attached to the RecyclerView, which
        // happens a few lines below.
        adapter.setHasStableIds(true)
        adapter.register(CoSpaceInfo::class.java, selectionManager)
        adapter.setItems(items)
        mList!!.layoutManager = LinearLayoutManager(context)
        mList.adapter = adapter
        return view
    }

    override fun onDestroy() {
        RxBus.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Clears the selected flag on each space so a later action mode starts with nothing selected,
     * and leaves select mode. Resetting pendingAction to 0 makes onActionItemClicked do nothing
     * until a new action starts.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        for (i in 0 until items.size) {
            if (items[i] is CoSpaceInfo) {
                (items[i] as CoSpaceInfo).selected = false
            }
        }
        selectionManager.isSelectMode = false
        adapter.notifyDataSetChanged()
        pendingAction = 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId ?: 0) {
            R.id.delete_cooperation_space -> {
                // Recorded before the action mode starts because onCreateActionMode reads it
                // during startActionMode to label the button.
                pendingAction = R.id.delete_cooperation_space
                LOG.log("coop_space: del Cooperation Space btn is clicked.", null)
                Tracker.track("SPACE", "Delete_Square_Page", "ShowPage", null)
                toolbar!!.startActionMode(this)
                return true
            }
            R.id.restore_cooperation_space -> {
                pendingAction = R.id.restore_cooperation_space
                LOG.log("coop_space: restore Cooperation Space btn is clicked.", null)
                val arguments = arguments
                // Number of spaces passed in the fragment arguments, or 0 when there are no
                // arguments.
                val count: Int = if (arguments != null) {
                    arguments.getInt("CO_SPACE_LIST_SIZE_KEY", 0)
                } else {
                    0
                }
                if (PayWallManager.instance == null) {
                    synchronized(PayWallManager::class.java) {
                        if (PayWallManager.instance == null) {
                            PayWallManager.instance = PayWallManager()
                        }
                    }
                }
                // Restore enters selection only while count is below the current paywall's
                // countLimit. For example, with a limit of 5, a count of 4 starts the action mode,
                // while a count of 5 opens the paywall activity instead.
                if (count < PayWallManager.instance!!.currentPayWall.countLimit) {
                    Tracker.track("SPACE", "Return_Square_Page", "ShowPage", null)
                    toolbar!!.startActionMode(this)
                } else {
                    CooperationSpacePaywallActivity.start(context, PayWallType.PAY_WALL_TYPE_SPACE_COUNT, R.string.co_space_pay_wall_space_restore_toast_for_premium)
                }
                return true
            }
            R.id.clear_cooperation_space_trash -> {
                LOG.log("coop_space: clear all Cooperation Spaces btn is clicked.", null)
                val dialogBuilder = ENAlertDialogBuilder(mActivity)
                val title = getString(R.string.spaces_trash_list_expunge_all_dialog_title)
                val message = getString(R.string.spaces_trash_list_expunge_all_dialog_content)
                dialogBuilder.setTitle(title)
                dialogBuilder.setMessage(message)
                // Only the positive button deletes every listed space; the negative button just
                // closes the dialog.
                dialogBuilder.setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which -> expungeAllSpaces(this) })
                dialogBuilder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, which ->
                    // Do nothing
                })
                dialogBuilder.create().show()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        reloadSpaces()
    }

    override fun onPrepareMenu(menu: Menu) {
        // Runs when the options menu is prepared. All three trash actions are visible exactly when
        // the list is non-empty.
        menu?.findItem(R.id.delete_cooperation_space)?.isVisible = !items.isEmpty()
        menu?.findItem(R.id.restore_cooperation_space)?.isVisible = !items.isEmpty()
        menu?.findItem(R.id.clear_cooperation_space_trash)?.isVisible = !items.isEmpty()
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Dispatches on pendingAction rather than on the clicked item, because the action-mode
        // menu has one action button whose meaning depends on how the mode was started. With
        // pendingAction 0 nothing happens and true is returned.
        when (pendingAction) {
            R.id.restore_cooperation_space -> {
                LOG.log("coop_space: restore Cooperation Space btn", null)
                // Null ids are dropped. When nothing is left, a toast asks for at least one space
                // and the mode stays open.
                val guids: Array<String> = selectionManager.getSelectedIds().filterNotNull().toTypedArray()
                val sb: StringBuilder = StringBuilder()
                for (guid in guids) {
                    sb.append(guid)
                    sb.append(' ')
                }
                LOG.log("coop_space: Guid --- $sb", null)
                if (guids.size == 0) {
                    ToastUtils.showShortMessage(R.string.co_space_choose_at_least_one_space)
                    return true
                }
                if (SpaceRequest.getInstance() == null) {
                    synchronized(SpaceRequest::class.java) {
                        SpaceRequest.setInstance(SpaceRequest())
                    }
                }
                // Success arrives through onCancel of FailureCallback. Both outcomes reload the
                // list and finish the mode, which clears the selection through
                // onDestroyActionMode.
                SpaceRequest.getInstance()!!.removeSpaces(guids, object : FailureCallback {
                    override fun onCancel() {
                        LOG.log("coop_space: 还原协作空间成功", null)
                        ToastUtils.showShortMessage(R.string.space_content_restored)
                        Tracker.track("SPACE", "Return_Square_Page", "Return_Space_Success", null)
                        reloadSpaces()
                        mode.finish()
                    }

                    override fun onError(e: ErrorHandler.ApiException) {
                        LOG.log("coop_space: 还原协作空间失败 ${e.message}", null)
                        // The generic failure toast is shown only for codes that ConverterTypes
                        // does not recognize.
                        if (!ConverterTypes.isKnownErrorCode(e.code)) {
                            ToastUtils.showShortMessage(R.string.failed_to_restore)
                        }
                        // 露出付费墙
                        if (e.code == 11035) {
                            // Error code 11035 opens the space-count paywall, passing -1 as the
                            // message resource.
                            CooperationSpacePaywallActivity.start(context, PayWallType.PAY_WALL_TYPE_SPACE_COUNT, -1)
                        }
                        reloadSpaces()
                        mode.finish()
                    }
                })
                return true
            }
            R.id.delete_cooperation_space -> {
                // Checked before the dialog is shown, so an empty selection never reaches
                // confirmation.
                if (selectionManager.getSelectedIds().size == 0) {
                    ToastUtils.showShortMessage(R.string.co_space_choose_at_least_one_space)
                    return true
                }
                val builder = ENAlertDialogBuilder(mActivity)
                builder.setTitle(R.string.co_space_dialog_delete_title)
                builder.setMessage(R.string.co_space_dialog_delete_content)
                builder.setPositiveButton(R.string.confirm,
                        DialogInterface.OnClickListener { _dialog, _which ->
                            LOG.log("coop_space: del Cooperation Space", null)
                            val sb: StringBuilder = StringBuilder()
                            val guids: Array<String> = selectionManager.getSelectedIds().filterNotNull().toTypedArray()
                            for (i in guids.indices) {
                                sb.append(guids[i])
                                sb.append(' ')
                            }
                            LOG.log("coop_space: Guid --- $sb", null)
                            // Checked again inside the confirm click, because null ids are
                            // filtered out only here.
                            if (guids.size == 0) {
                                return@OnClickListener
                            }
                            if (SpaceRequest.getInstance() == null) {
                                synchronized(SpaceRequest::class.java) {
                                    SpaceRequest.setInstance(SpaceRequest())
                                }
                            }
                            SpaceRequest.getInstance()!!.deleteSpaces(guids, object : FailureCallback {
                                override fun onCancel() {
                                    LOG.log("coop_space: 删除协作空间成功", null)
                                    Tracker.track("SPACE", "Delete_Square_Page", "Delete_Space_Success", null)

                                    reloadSpaces()
                                    // mode.finish goes through runOnUiThread, so the action mode
                                    // is closed on the main thread whichever thread calls the
                                    // callback.
                                    mActivity.runOnUiThread { mode.finish() }
                                }

                                override fun onError(e: ErrorHandler.ApiException) {
                                    LOG.log("coop_space: 删除协作空间失败 ${e.message}", null)
                                    ConverterTypes.isKnownErrorCode(e.code)
                                    // On failure the mode closes without a reload, so the list
                                    // keeps its current entries.
                                    mActivity.runOnUiThread { mode.finish() }
                                }
                            })
                        })
                builder.setNegativeButton(R.string.cancel, null)
                builder.create()
                        .show()
                return true
            }
        }
        return true
    }
}
