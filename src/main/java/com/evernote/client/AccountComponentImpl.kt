package com.evernote.client

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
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
        private set

    /**
     * Makes the view models of this account's screens from their constructor arguments; a class
     * it does not know is an error, as a missing binding would be.
     */
    private inner class ViewModelFactory(private val creators: Map<Class<*>, () -> ViewModel>) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val creator = creators[modelClass]
                ?: throw IllegalArgumentException("No view model binding for ${modelClass.name} in the account graph")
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
        thirdPartyProvider = provider
    }

    // ---- ComponentProvider (form dialog) ----

    override fun builder(): Component.Builder = object : Component.Builder {
        private var activity: FormDialogRequestActivity? = null

        override fun activity(activity: FormDialogRequestActivity): Component.Builder {
            this.activity = activity
            return this
        }

        override fun build(): Component {
            val bound = activity ?: throw IllegalStateException("activity must be set before build")
            return object : Component {
                override fun inject(activity: FormDialogRequestActivity) {
                    val request = FormDialogRequestProvider.getRequest(bound)
                    activity.request = request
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
            injected.lazyPresenter = dagger.internal.DoubleCheck.lazy(Provider {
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
            val bound = fragment ?: throw IllegalStateException("fragment must be set before build")
            return object : SharedWithMeComponent {
                override fun inject(fragment: SharedWithMeFragment) {
                    fragment.factory = ViewModelFactory(mapOf(
                        SharedWithMeViewModel::class.java to {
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
        override fun authTokenProvider(): Provider<String> = Provider { account.info().authToken }
    }

    // ---- TemplateGalleryComponentProvider ----

    override fun builder2(): TemplateGalleryComponent.TemplateGalleryComponentBuilder =
        throw UnsupportedOperationException(
            "The template gallery graph (editor, JS bridge, gallery view model) is not part of the account graph yet")
}
