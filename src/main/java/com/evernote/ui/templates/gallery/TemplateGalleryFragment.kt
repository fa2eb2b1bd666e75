/*
 * Hosts a web-based template gallery in a fragment: a JavaScript bridge feeds page messages into a
 * view model, and the view model's pending editor action is turned into Android navigation,
 * dialogs or activity results. onCreate reads the arguments and builds the dependency component,
 * onViewCreated builds the bridge and the responder that replies to the page, and onStart connects
 * bridge and view model until onStop clears those subscriptions. Dialog choices, form results and
 * payment syncs travel back to the page as bridge commands. Template application ends in openNote,
 * finishWithSpaceResult or finishWithNoteResult, which hand a result to the host activity or open
 * the new content.
 */
package com.evernote.ui.templates.gallery

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.auth.ServiceLevel
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.binding.OptionsPopupOption
import com.evernote.android.ce.confirmalert.ConfirmAlertDialogFragment
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.SnackbarActionNotificationFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.javascript.bridge.BridgeMessage
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.payment.PaymentEvent
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.evernote.util.FeatureFlags
import com.obnevio.evertask.R
import io.reactivex.rxkotlin.plusAssign
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.ThemeUtils
import confirmalert.ConfirmAlertListener
import services.ServiceLocator as ComponentRegistry
import app.editor2.EditorType
import com.obnevio.rxbus.RxBus
import androidx.core.os.bundleOf
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.bridge.BridgeTemplate
import app.bridge.EventTemplate
import kotlinx.android.synthetic.main.fragment_template_gallery.*
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import logging.logd
import logging.loge
import logging.logi
import navigation.ActivityRouter
import supernote.SuperNoteSource

/**
 * 模板展示界面
 */
class TemplateGalleryFragment : Fragment(), TemplateOptionsCallback, ConfirmAlertListener, BackPressHandler {
    /**
     * Read from the arguments with a default of false; finishWithSpaceResult uses it to choose
     * between returning the space result to the host activity and opening the space itself.
     */
    private var launchFromNote: Boolean = false

    /**
     * Set only in onCreate, with UNO as the fallback; SUPERNOTE changes back-press handling and
     * hides the toolbar, and the value also goes with form-dialog and confirm-alert replies.
     */
    private lateinit var templateType: EditorType

    /**
     * Built in onCreate from the type, promo flag and the three ids, then handed to the web
     * builder as its bridge info in onViewCreated.
     */
    private lateinit var templateJsInfoProvider: EditorUrlBuilder
    /**
     * Passed both to the component builder and to the template appliers, so both work on the same
     * note.
     */
    private lateinit var noteData: NoteData
    private var promo = false
    private var seriesId = ""
    private var subSeriesId = ""
    private var templateId = ""
    /**
     * Holds the subscriptions made in onStart; clearing it in onStop keeps the page and the view
     * model disconnected while the fragment is not visible.
     */
    private val lifecycleDisposables = CompositeDisposable()
    private val viewDisposables = CompositeDisposable()
    internal val mainHandler = Handler(Looper.getMainLooper())

    // Lazily obtains the view model from the injected factory and ties it to the fragment lifecycle
    private val viewModel: TemplateGalleryViewModel by object : ReadOnlyProperty<Fragment, TemplateGalleryViewModel> {
        // Cached after the first read so later reads return the same instance and the lifecycle
        // observer is added only once.
        private var value: TemplateGalleryViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): TemplateGalleryViewModel {
            if (value == null) {
                // Reads the injected factory, so the first read must come after onCreate has
                // attached the component; in the code shown the first read is createEditorSetup in
                // onViewCreated.
                value = ViewModelProvider(thisRef, factory).get(TemplateGalleryViewModel::class.java).also {
                    thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it))
                }
            }
            return value!!
        }
    }

    // Dependency Injection
    lateinit var factory: ViewModelProvider.Factory
    lateinit var preferenceHelper: FeatureFlags
    lateinit var eventParser: CeJavascriptEventParser
    lateinit var personalTemplateApplier: PersonalTemplateApplier
    lateinit var templateApplier: TemplateApplier
    /**
     * Assigned in onViewCreated rather than injected, so it must not be used before the view
     * exists; onStart and the dialog callbacks rely on that order.
     */
    internal lateinit var bridge: CeJsBridgeAdapter
    private lateinit var component: TemplateGalleryComponent
    private lateinit var actionNotificationPipeline: ActionNotificationPipeline
    internal lateinit var commandDispatcher: TemplateEventResponder

    /**
     * Code 521 matches the startActivityForResult call in handleEvent for form dialogs; when the
     * response extra is missing, nothing is sent to the page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            521 -> {
                data?.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")?.let {
                    commandDispatcher.sendFormDialog(it, templateType).subscribe()
                }
            }
            else -> {
                logd { "Unrecognized requestCode :: $requestCode" }
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * For SUPERNOTE the press is reported as handled and a backward command goes to the page
     * instead; every other type returns false so the default back handling runs.
     */
    override fun onBackPressed(): Boolean = when (templateType) {
        EditorType.SUPERNOTE -> true.also {
            bridge.sendCommandWithArgument(BridgeTemplate.HandleBackwardCommand, null).subscribe()
        }
        else -> false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All setup below runs only when the arguments hold note data; without it no fields are
        // set and no component is built.
        arguments?.getParcelable<NoteData>("com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA")?.let {
            noteData = it
            // The type is stored with putSerializable in newInstance, so it is read back with a
            // cast; a missing entry gives UNO.
            templateType = arguments?.get("com.evernote.ui.templates.gallery.TemplateGalleryFragment.TEMPLATE_TYPE") as EditorType? ?: EditorType.UNO
            launchFromNote = arguments?.getBoolean("com.evernote.ui.templates.gallery.TemplateGalleryFragment.LAUNCH_FROM_NOTE ") ?: false
            promo = arguments?.getBoolean("com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO") ?: false
            seriesId = arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID") ?: ""
            subSeriesId = arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID") ?: ""
            templateId = arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID") ?: ""
            logi { "current template type is $templateType, isLaunchedFromNote = $launchFromNote" }
            // Built only after every id and the promo flag are read, since the builder takes them
            // all at construction.
            templateJsInfoProvider = EditorUrlBuilder(templateType, promo, seriesId, subSeriesId, templateId)

            // The component receives this fragment and the note data; attach is the step that can
            // fill the injected fields, so it must precede any read of viewModel.
            val builder = ComponentRegistry.get(this, TemplateGalleryComponentProvider::class.java).builder2()
            builder.fragment(this)
            builder.noteData(noteData)
            component = builder.build()
            component.attach(this)

            // The payment handler is sticky, so a PaymentEvent posted before this registration is
            // still delivered once registration happens.
            RxBus.getDefault().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_template_gallery, container, false)

    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        // Dropping the sticky PaymentEvent here keeps a later gallery instance from receiving the
        // same payment again on its own registration.
        RxBus.getDefault().removeStickyEvent(PaymentEvent::class.java)
        super.onDestroy()
    }

    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        // On phones the screen is locked to portrait while resumed (see onResume) and released to
        // full sensor here; tablets are never changed.
        if (!DisplayUtil.isTablet()) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
        super.onPause()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceivePaymentCompleted(paymentCompletedBean: PaymentEvent) {
        logi { "receive payment completed message, success=${paymentCompletedBean.success}, error=${paymentCompletedBean.error}" }
        val account = AppComponents.defaultAccount()
        // Syncs the user and refreshes account info off the main thread, because these calls go to
        // the network through the session.
        Observable.create<Boolean> {
            try {
                val session = EvernoteService.getSession(context, account.info)
                SyncService.syncUser(session)
                SyncService.updateUserInfo(session, context, session.user, account)
                it.onNext(true)
                it.onComplete()
            } catch (e: Throwable) {
                it.onError(e)
            }
        }.subscribeOn(Schedulers.computation())
            .doOnError { loge(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs on the main thread only after a successful sync and sends the account type
                // to the page; on failure the error is logged and the empty handler drops it, so
                // the page gets nothing.
                commandDispatcher.sendQuotedString(account.accountType).subscribe()
            }, { })
    }

    override fun onResume() {
        super.onResume()

        if (!DisplayUtil.isTablet()) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onStart() {
        super.onStart()
        // 连接 web 页面 JsBridge
        lifecycleDisposables += Observable.merge<BridgeMessage>(bridge.observeNotifications(), bridge.observeEvents())
            .map<TemplateGalleryAction> { TemplateGalleryAction.HandleJsRequest(it) }
            .subscribe(viewModel)

        // Each state emission is rendered on the main thread through its ceAction; since this is
        // cleared in onStop, actions emitted while stopped are not handled here.
        lifecycleDisposables += viewModel.observeState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleEvent(it.ceAction)
            }
    }

    override fun onStop() {
        lifecycleDisposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The web view, editor setup and bridge info are set before build, because build produces
        // the adapter that the bridge and responder both use.
        component.getBuilder().apply {
            /*
             * web view container
             */
            setWebView(templates_web_view_container)

            /*
             * js url
             */
            setSetup(viewModel.createEditorSetup(promo, templateType))

            /*
             * JS environment info
             */
            setBridge(templateJsInfoProvider)

            // 设置 web 对应的 JS Bridge 通路
            val jsBridgeAdapter = build().getJsBridgeAdapter()
            // The adapter observes the fragment lifecycle, so it follows the same start and stop
            // events as the fragment.
            lifecycle.addObserver(jsBridgeAdapter)
            bridge = jsBridgeAdapter

            // Replies to the page in onActivityResult, onConfirmAlertResult and the payment
            // handler all go through this responder on the same adapter.
            commandDispatcher = TemplateEventResponder(jsBridgeAdapter, eventParser)
        }
        // toolbar
        if (templateType == EditorType.SUPERNOTE) {
            // Supernote templates have no native toolbar; back navigation then goes through the
            // page via onBackPressed.
            val toolbar: ViewGroup = template_gallery_toolbar
            toolbar.visibility = View.GONE
        }

        // Snackbars are anchored to the fragment's root view, and user responses to them flow to
        // EventResponseConsumer on the main thread.
        val actionNotificationFactory = SnackbarActionNotificationFactory(view)
        actionNotificationPipeline = ActionNotificationPipeline(actionNotificationFactory)

        // 设置 JS Bridge 消息处理
        actionNotificationPipeline.observeResponses()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EventResponseConsumer(this))

        // Template 的导航返回按钮
        template_gallery_toolbar?.run {
            // The safe call skips the listener when the layout has no toolbar view.
            setNavigationOnClickListener(BackButtonListener(this@TemplateGalleryFragment))
        }
    }

    override fun onConfirmAlertResult(dialogId: String, result: ConfirmAlertResult) {
        // The dialog id lets the page match this result to the alert it asked for.
        commandDispatcher.sendConfirmAlert(dialogId, result, templateType).subscribe()
    }

    override fun onOptionSelected(dialogId: String, option: OptionsPopupOption) {
        // The dialog id is the correlation id that handleEvent placed in the bottom dialog's
        // arguments, so the page can tell which popup the option answers.
        val response = OptionsPopupResponse(dialogId, option.id)
        bridge.sendCommand(EventTemplate.OptionsPopupTemplate, eventParser.toMessage(response)).subscribe()
    }

    private fun handleEvent(action: CeAction?) {
        when (action) {
            // Null covers a state with no action yet; both cases leave the screen unchanged.
            null, CeAction.NoCeActions -> {
                // no editor request pending
            }

            is CeAction.OpenLink -> {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, action.uri).apply {
                        putExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", true)
                    }
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // Thrown when no app can handle the link; the user gets a toast instead of a
                    // crash.
                    Toast.makeText(context, R.string.browser_unavailable, Toast.LENGTH_LONG).show()
                }
            }

            is CeAction.OptionsPopup -> {
                val optionsPopupReq = action.optionsPopupRequest
                val dialog = TemplateOptionsBottomDialogFragment()
                dialog.arguments = bundleOf(
                    "SI_CORRELATION_ID_KEY" to optionsPopupReq.correlationId,
                    "SI_OPTIONS_KEY" to optionsPopupReq.options
                )

                dialog.show(childFragmentManager, "template_options_bottom_dialog")
            }

            is CeAction.DialogRequest -> {
                val formDialogReq = action.formDialogRequest
                activity?.let {
                    val intent = Intent(it, FormDialogRequestActivity::class.java)
                    intent.putExtra("EXTRA_FORM_DIALOG_REQUEST", formDialogReq)
                    // Uses request code 521 so onActivityResult routes the form response back to
                    // the page.
                    startActivityForResult(intent, 521)
                }
            }

            is CeAction.ActivateApp -> {
                // Only the CE app is handled; any other app value is ignored and the screen stays
                // open.
                if (action.app.app == CeApp.CE) {
                    (activity as? TemplateGalleryActivity)?.let { templateGalleryActivity ->
                        val data = action.app

                        val resultIntent = Intent()
                        resultIntent.putExtra("TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP", data)
                        // The result is set only when the host is a TemplateGalleryActivity, but
                        // the activity is finished in either case.
                        templateGalleryActivity.setResult(Activity.RESULT_OK, resultIntent)
                    }
                    activity?.finish()
                }
            }

            is CeAction.NotificationRequest -> {
                actionNotificationPipeline.showRequest(action.notificationRequest)
            }

            is CeAction.ConfirmAlert -> {
                val request = action.confirmAlertRequest
                val dialog = ConfirmAlertDialogFragment()
                dialog.arguments = bundleOf("SI_REQUEST_KEY" to request)
                dialog.show(childFragmentManager, "confirm_alert_dialog")
            }

            is CeAction.CloseSuperTemplate -> {
                activity?.finish()
            }

            is CeAction.SuperTemplatePayWall -> {
                val account = AppComponents.defaultAccount()
                val context = context
                val level = action.payWallEvent.serviceLevel
                // Matching ignores case, so "Pro" and "professional" both give PRO; any other
                // value, including "team" or null, falls back to BASIC.
                val serviceLevel = when {
                    "plus".equals(level, ignoreCase = true) -> ServiceLevel.PLUS
                    "premium".equals(level, ignoreCase = true) -> ServiceLevel.PREMIUM
                    "professional".equals(level, true) || "pro".equals(level, true) -> ServiceLevel.PRO
                    "business".equals(level, ignoreCase = true) -> ServiceLevel.BUSINESS
                    else -> ServiceLevel.BASIC
                }
                startActivity(NewTierCarouselActivity.buildLaunchIntent(
                    account,
                    context,
                    true,
                    serviceLevel,
                    action.payWallEvent.offer))
            }

            is CeAction.ApplyPersonalTemplate -> {
                // Completion is reported through a listener that holds this fragment, so the
                // applier's result can reach the methods below.
                personalTemplateApplier.apply(action.applyPersonalTemplateEvent, noteData, context, ApplyFinishedListener(this))
            }

            is CeAction.ApplySuperTemplate -> {
                templateApplier.applyTemplate(action.templateData, noteData, context, TemplateApplyCallback(this))
            }
        }
    }

    /**
     * Does nothing when there is no note guid or the fragment is detached; the SOURCE extra is
     * added only for super notes.
     */
    internal fun openNote(action: TemplateNoteApplyResult) {
        if (action.noteGuid != null && context != null) {
            val intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(context!!, ActivityRouter.noteViewerClass())
            intent.putExtra("note_guid", action.noteGuid)
            if (action.isSuperNote) {
                intent.putExtra("SOURCE", SuperNoteSource.FROM_TEMPLATE)
            }
            startActivity(intent)
        }
    }

    internal fun finishWithSpaceResult(action: TemplateSpaceApplyResult) {
        // From a note, the space result is returned to a TemplateGalleryActivity host; otherwise
        // the new space's detail screen is opened directly, and in both cases the gallery closes.
        if (launchFromNote) {
            (activity as? TemplateGalleryActivity)?.let { templateGalleryActivity ->
                val intent = Intent()
                intent.putExtra("TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT", action)
                templateGalleryActivity.setResult(Activity.RESULT_OK, intent)
            }
        } else {
            CooperationSpaceDetailActivity.launch(context, action.spaceGuid, action.spaceName, false)
        }
        activity?.finish()
    }

    internal fun finishWithNoteResult(noteGuid: String?, isSuperNote: Boolean) {
        // With no guid or no context nothing happens and the gallery stays open; the result itself
        // is set only when the host is a TemplateGalleryActivity.
        if (noteGuid != null && context != null) {
            (activity as? TemplateGalleryActivity)?.let { templateGalleryActivity ->
                val result = TemplateNoteApplyResult(noteGuid, true, isSuperNote)
                val intent = Intent()
                intent.putExtra("TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT", result)
                templateGalleryActivity.setResult(Activity.RESULT_OK, intent)
            }
            activity?.finish()
        }
    }

    companion object {
        /** The gallery for a note (or none), with the arguments onCreate reads back. */
        @JvmStatic
        fun newInstance(
            noteData: NoteData?,
            templateType: EditorType,
            promo: Boolean,
            seriesId: String?,
            subSeriesId: String?,
            templateId: String?
        ): TemplateGalleryFragment = TemplateGalleryFragment().apply {
            // Each key here mirrors one read in onCreate; a null noteData makes onCreate skip its
            // whole setup.
            arguments = Bundle().apply {
                putParcelable("com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA", noteData)
                putSerializable("com.evernote.ui.templates.gallery.TemplateGalleryFragment.TEMPLATE_TYPE", templateType)
                putBoolean("com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO", promo)
                putString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID", seriesId)
                putString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID", subSeriesId)
                putString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID", templateId)
            }
        }
    }
}
