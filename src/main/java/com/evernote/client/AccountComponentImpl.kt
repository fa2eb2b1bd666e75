/*
 * Builds each screen's objects for one account by hand. Each component method returns a builder or
 * injector, and its inject or attach call sets the screen's fields from the account, app-wide
 * singletons and new objects. View models are made through ViewModelFactory, which holds one
 * lambda per class and runs it only when the lifecycle library asks. Builders keep the screen, and
 * for the gallery also the note data, between their setters and build(), so the setters must come
 * first. The only mutable state the graph itself holds is thirdPartyProvider.
 */
package com.evernote.client

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.buildinfo.BuildChannel
import app.ce.CeContentLoader
import app.ce.CeRetrofitProvider
import app.ce.CeUrlProvider
import app.ce.DownloadExecutorProvider
import app.ce.RetrofitCeApiProvider
import app.ce.TestUrlHandler
import app.converter.StringConverterFactory
import app.editor2.CeEditor
import app.json.MoshiProvider
import app.provider.OkHttpClientFactory
import app.provider.OkHttpCreator
import com.evernote.EditorTestConfig
import com.evernote.EvernoteComponent
import com.evernote.android.ce.event.CeJavascriptEventParser_Factory
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter_Factory
import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder
import com.evernote.android.ce.javascript.bridge.JsEventBridge_Factory
import com.evernote.android.ce.javascript.bridge.WebViewJsBridge_Factory
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer_Factory
import com.evernote.android.ce.webview.CeWebView
import com.evernote.ui.templates.gallery.CeOpenLinkParserFactory
import com.evernote.ui.templates.gallery.PersonalTemplateApplier
import com.evernote.ui.templates.gallery.TemplateApplier
import com.evernote.ui.templates.gallery.TemplateGalleryConstants
import com.evernote.ui.templates.gallery.TemplateGalleryFragment
import com.evernote.ui.templates.gallery.TemplateGalleryViewModel
import com.evernote.ui.templates.gallery.TemplateGalleryViewModelFactory
import com.evernote.ui.templates.gallery.TemplateSpaceApplier
import com.evernote.ui.templates.gallery.TemplateViewModelProvider
import com.squareup.moshi.Moshi
import editor.EditorManager
import feature.TemplateFeature
import initializer.InitializerProvider
import io.reactivex.Scheduler
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import services.ServiceLocator
import app.filter.SharedWithMeFilterComponent
import com.evernote.AppPreferences
import com.evernote.android.ce.formdialogrequest.Component
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.formdialogrequest.FormDialogRequestProvider
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModel
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialActivityInjector
import com.evernote.messages.MessageManager
import com.evernote.messages.OfferCodeProvider
import com.evernote.messages.card.HvaCarouselInjector
import com.evernote.messages.card.HvaCarouselPageFragment
import com.evernote.messages.card.HvaCarouselPresenter
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel
import com.evernote.android.experiment.Experiment
import rb.ExperimentVariant
import com.evernote.messaging.notesoverview.NoteGroupCreator
import com.evernote.messaging.notesoverview.SharedWithMeComponent
import com.evernote.messaging.notesoverview.SharedWithMeFragment
import com.evernote.messaging.notesoverview.SharedWithMeViewModel
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel
import com.evernote.provider.ThirdPartyIntegrationProvider
import com.evernote.ui.templates.gallery.TemplateGalleryComponent
import com.evernote.ui.workspace.detail.WorkspaceDetailComponent
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.AppComponents
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider

/**
 * The dependency graph of one account (what [AccountManager.createAccountComponent] builds for
 * each signed-in account): the screen components below get their objects made for this account.
 */
class AccountComponentImpl(private val account: BaseAccount) : AccountComponent {

    /** The third-party provider last attached to this account's graph. */
    @Volatile
    var thirdPartyProvider: ThirdPartyIntegrationProvider? = null
        /**
         * Only attachProvider writes it. Because the field is volatile, a provider attached on one
         * thread is seen by reads on other threads.
         */
        private set

    /**
     * Makes the view models of this account's screens from their constructor arguments; a class
     * it does not know is an error, as a missing binding would be.
     */
    private inner class ViewModelFactory(private val creators: Map<Class<*>, () -> ViewModel>) : ViewModelProvider.Factory {
        /**
         * The cast cannot fail as long as each map key is the class that its lambda builds.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Lookup is by exact class. A subclass, or a class missing from this factory's map,
            // gets no creator. For example, asking the form dialog's factory for
            // SharedWithMeViewModel throws.
            val creator = creators[modelClass]
                ?: throw IllegalArgumentException("No view model binding for ${modelClass.name} in the account graph")
            // Each call runs the lambda again and returns a new instance. Reuse across
            // configuration changes comes from the ViewModelStore that calls this factory.
            return creator() as T
        }
    }

    /**
     * The interstitial's billing-picker experiment. No allocation reaches the device (remote config
     * keeps its defaults), so every account is in the control group.
     */
    private val condensedBillingPickerExperiment = object : Experiment<ExperimentVariant> {
        override val name: String = "upgrade_interstitial_billing_picker"
        override val defaultGroup: ExperimentVariant = ExperimentVariant.A_CONTROL
        override fun getGroup(): ExperimentVariant = defaultGroup
    }

    // ---- ThirdPartyProviderCallback ----

    override fun attachProvider(provider: ThirdPartyIntegrationProvider) {
        // A later call replaces the provider attached before, and nothing here clears it.
        thirdPartyProvider = provider
    }

    // ---- ComponentProvider (form dialog) ----

    override fun builder(): Component.Builder = object : Component.Builder {
        // Each builder() call returns a new builder object, so separate builds never share this
        // field.
        private var activity: FormDialogRequestActivity? = null

        override fun activity(activity: FormDialogRequestActivity): Component.Builder {
            this.activity = activity
            return this
        }

        override fun build(): Component {
            // Calling build() before activity() fails here, not later inside inject.
            val bound = activity ?: throw IllegalStateException("activity must be set before build")
            return object : Component {
                override fun inject(activity: FormDialogRequestActivity) {
                    // The request comes from the activity bound at build time, not from inject's
                    // parameter, which only receives the fields.
                    val request = FormDialogRequestProvider.getRequest(bound)
                    activity.request = request
                    // The view model is given the same request object that was just set on the
                    // activity.
                    activity.factory = ViewModelFactory(mapOf(
                        FormDialogRequestViewModel::class.java to { FormDialogRequestViewModel(request) }
                    ))
                }
            }
        }
    }

    // ---- InterstitialComponent ----

    override fun getInjectorBuilder(): InterstitialActivityInjector.InterstitialActivityInjectorBuilder =
        object : InterstitialActivityInjector.InterstitialActivityInjectorBuilder {
            private var activity: InterstitialActivity? = null

            override fun activity(activity: InterstitialActivity): InterstitialActivityInjector.InterstitialActivityInjectorBuilder {
                this.activity = activity
                return this
            }

            override fun build(): InterstitialActivityInjector {
                val bound = activity ?: throw IllegalStateException("activity must be set before build")
                return object : InterstitialActivityInjector {
                    override fun inject(activity: InterstitialActivity) {
                        // The offer code is read once per inject, from the bound activity through
                        // a Provider. That one value goes both to the activity and to
                        // NoTierInterstitialViewModel.
                        val offerCode = OfferCodeProvider(Provider { bound }).get()
                        activity.offerCode = offerCode
                        activity.viewModelFactory = ViewModelFactory(mapOf(
                            FreeTrialInterstitialViewModel::class.java to { FreeTrialInterstitialViewModel(AppComponents.tracker()) },
                            NoTierInterstitialViewModel::class.java to {
                                NoTierInterstitialViewModel(AppComponents.tracker(), offerCode, condensedBillingPickerExperiment)
                            }
                        ))
                    }
                }
            }
        }

    // ---- HvaCarouselComponent ----

    override fun getInjector(): HvaCarouselInjector = object : HvaCarouselInjector {
        override fun inject(injected: HvaCarouselPageFragment) {
            // DoubleCheck.lazy builds the presenter on the first get() and returns that instance
            // afterwards. So each injected fragment gets at most one presenter, and none if it
            // never asks.
            injected.lazyPresenter = dagger.internal.DoubleCheck.lazy(Provider {
                // The message manager and the reintroduce duration are read when the presenter is
                // made, not when inject runs.
                HvaCarouselPresenter(account, MessageManager.getInstance(), AppPreferences.reintroduceCardsDuration, AppComponents.tracker())
            })
        }
    }

    // ---- SharedWithMeComponentProvider ----

    override fun componentBuilder(): SharedWithMeComponent.Builder = object : SharedWithMeComponent.Builder {
        private var fragment: SharedWithMeFragment? = null

        override fun fragment(fragment: SharedWithMeFragment): SharedWithMeComponent.Builder {
            this.fragment = fragment
            return this
        }

        override fun build(): SharedWithMeComponent {
            // The context for NoteGroupCreator comes from this bound fragment, not from inject's
            // parameter.
            val bound = fragment ?: throw IllegalStateException("fragment must be set before build")
            return object : SharedWithMeComponent {
                override fun inject(fragment: SharedWithMeFragment) {
                    fragment.factory = ViewModelFactory(mapOf(
                        SharedWithMeViewModel::class.java to {
                            // The lambda delays requireContext until the view model is first
                            // requested. requireContext throws if the fragment is detached at that
                            // moment.
                            SharedWithMeViewModel(NoteGroupCreator(bound.requireContext(), account.messageUtil), AppComponents.tracker(), Schedulers.io())
                        }
                    ))
                    fragment.mainThreadScheduler = AndroidSchedulers.mainThread()
                }
            }
        }
    }

    // ---- SharedWithMeFilterComponentProvider ----

    override fun getComponentBuilder(): SharedWithMeFilterComponent.SharedWithMeFilterComponentBuilder =
        object : SharedWithMeFilterComponent.SharedWithMeFilterComponentBuilder {
            // The fragment is dropped and never kept, so build() needs no setter call before it.
            override fun fragment(fragment: SharedWithMeFilterFragment): SharedWithMeFilterComponent.SharedWithMeFilterComponentBuilder = this

            override fun build(): SharedWithMeFilterComponent = object : SharedWithMeFilterComponent {
                override fun inject(fragment: SharedWithMeFilterFragment) {
                    fragment.factory = ViewModelFactory(mapOf(
                        SharedWithMeFilterViewModel::class.java to { SharedWithMeFilterViewModel(account.messageUtil) }
                    ))
                    fragment.mainScheduler = AndroidSchedulers.mainThread()
                }
            }
        }

    // ---- ComponentBuilderProvider (workspace detail) ----

    override fun getComponentBuilder2(): WorkspaceDetailComponent.Builder = object : WorkspaceDetailComponent.Builder {
        // As with the filter builder, the fragment is not kept and build() works without it.
        override fun setFragment(fragment: WorkspaceDetailFragment): WorkspaceDetailComponent.Builder = this

        override fun build(): WorkspaceDetailComponent = object : WorkspaceDetailComponent {
            override fun inject8(workspaceDetailFragment: WorkspaceDetailFragment) {
                // The fragment has no injected members.
            }
        }
    }

    override fun templateAccess(): BaseAccount = account

    // ---- AppAccountComponent ----

    override fun accountManager(): AppAccountComponent.AccountCredentials = object : AppAccountComponent.AccountCredentials {
        // The Provider reads the token on every get(), so a token changed after the graph was
        // built is seen by later calls.
        override fun authTokenProvider(): Provider<String> = Provider { account.info().authToken }
    }

    // ---- TemplateGalleryComponentProvider ----

    override fun builder2(): TemplateGalleryComponent.TemplateGalleryComponentBuilder =
        object : TemplateGalleryComponent.TemplateGalleryComponentBuilder {
            private var fragment: TemplateGalleryFragment? = null
            private var noteData: NoteData? = null

            override fun fragment(fragment: TemplateGalleryFragment): TemplateGalleryComponent.TemplateGalleryComponentBuilder {
                this.fragment = fragment
                return this
            }

            override fun noteData(data: NoteData): TemplateGalleryComponent.TemplateGalleryComponentBuilder {
                this.noteData = data
                return this
            }

            // Both values must be set before build(). The fragment is checked first, so when both
            // are missing the error names the fragment.
            override fun build(): TemplateGalleryComponent = templateGalleryComponent(
                fragment ?: throw IllegalStateException("fragment must be set before build"),
                noteData ?: throw IllegalStateException("noteData must be set before build"))
        }

    /**
     * The gallery's graph: its view model, the page's editor (web view, JS bridge, initializer)
     * and the appliers that make the picked template's notes, from the factories in the tree.
     */
    private fun templateGalleryComponent(bound: TemplateGalleryFragment, noteData: NoteData): TemplateGalleryComponent {
        // The context is read from the fragment on each get(), and requireContext throws if this
        // happens while the fragment is detached. The editor objects receive the application
        // context, not the fragment's.
        val context = Provider<Context> { bound.requireContext().applicationContext }
        val moshi = Provider { MoshiProvider.getInstance().get() as Moshi }
        val parser = CeJavascriptEventParser_Factory(moshi)
        val releaseType = Provider { BuildChannel.CURRENT }
        val scheduler = Provider<Scheduler> { AndroidSchedulers.mainThread() }
        // The lazy delegate makes one EditorManager per gallery component, on first use. The view
        // model factory and the JS bridge adapter share it through editorManager.
        val sharedEditorManager by lazy {
            EditorManager(context.get(), ServiceLocator.get(bound, EvernoteComponent::class.java).getWebComponent(),
                BuildChannel.CURRENT, EditorTestConfig())
        }
        val editorManager = Provider { sharedEditorManager }
        // An unset test editor URL preference becomes an empty string rather than null.
        val ceUri = CeUrlProvider(Provider { TestUrlHandler(AppPreferences.Test.EXTERNAL_COMMON_EDITOR_URL.value ?: "") })
        // Unlike the editor manager, each get() builds a new Retrofit and OkHttp chain and a new
        // content loader.
        val ceContent = Provider {
            DownloadExecutorProvider(RetrofitCeApiProvider(CeRetrofitProvider(ceUri, Provider { RxJava2CallAdapterFactory.create() },
                Provider { StringConverterFactory() }, Provider { OkHttpCreator(OkHttpClientFactory(context.get())) })), ceUri)
                .get() as CeContentLoader
        }
        // The view model factory receives only providers, so nothing behind them is made until it
        // reads them. noteData is the value that was set on the builder.
        val viewModels = TemplateGalleryViewModelFactory(CeOpenLinkParserFactory(moshi), releaseType, ceContent,
            Provider { TemplateViewModelProvider.getInstance().get() as TemplateGalleryConstants }, editorManager,
            Provider { TemplateFeature() }, Provider { account }, Provider { noteData })
        return object : TemplateGalleryComponent {
            override fun attach(fragment: TemplateGalleryFragment) {
                // viewModels.get() runs only when the fragment's ViewModelProvider first asks for
                // the gallery view model.
                fragment.factory = ViewModelFactory(mapOf(TemplateGalleryViewModel::class.java to { viewModels.get() as ViewModel }))
                fragment.preferenceHelper = AppComponents.features()
                // The same parser factory is also given to the JS event bridge in build(), where
                // the bridge reads it.
                fragment.eventParser = parser.get()
                fragment.personalTemplateApplier = PersonalTemplateApplier(account)
                // The space applier is set right after construction, before the fragment can reach
                // the applier.
                fragment.templateApplier = TemplateApplier(account).also { it.spaceApplier = TemplateSpaceApplier(account) }
            }

            // Each getBuilder() call returns a new editor builder, and its three setters fill the
            // fields that build() reads through Providers.
            override fun getBuilder(): CeEditor.CeEditorBuilder = object : CeEditor.CeEditorBuilder {
                private var webView: CeWebView? = null
                private var info: EditorUrlBuilder? = null
                private var setup: TalroLinSetup? = null

                override fun setWebView(webView: CeWebView): CeEditor.CeEditorBuilder = apply { this.webView = webView }

                override fun setBridge(bridge: EditorUrlBuilder): CeEditor.CeEditorBuilder = apply { info = bridge }

                override fun setSetup(setup: TalroLinSetup): CeEditor.CeEditorBuilder = apply { this.setup = setup }

                override fun build(): CeEditor {
                    // The null checks sit inside Providers. A missing web view, bridge or setup
                    // throws only when a factory first reads that Provider, which need not happen
                    // inside build().
                    val web = Provider { webView ?: throw IllegalStateException("webView must be set before build") }
                    val url = Provider { info ?: throw IllegalStateException("bridge must be set before build") }
                    val initializer = TemplateGalleryJsInitializer_Factory.create(context,
                        Provider { setup ?: throw IllegalStateException("setup must be set before build") }, scheduler, url)
                    // The initializer is wrapped so the bridge sees it as an InitializerProvider.
                    // The web and url providers are shared by the event bridge, the WebView bridge
                    // and the adapter, so all of them read the same builder fields.
                    val events = JsEventBridge_Factory(Provider<InitializerProvider> { initializer.get() }, web, url, WebViewJsBridge_Factory(web), scheduler, parser)
                    // The adapter is made once per build(), and that editor's getJsBridgeAdapter
                    // returns the same instance on every call.
                    val adapter = CeJsBridgeAdapter_Factory(events, scheduler, ceContent, editorManager, url, releaseType, web).get()
                    return object : CeEditor {
                        override fun getJsBridgeAdapter(): CeJsBridgeAdapter = adapter
                    }
                }
            }
        }
    }
}
