/*
 * Shows a mind-map upsell dialog whose banner, title, description, tracking labels and upgrade
 * offer all depend on a Type passed in through the fragment arguments. showPayWall puts the type
 * and note id into the arguments Bundle, and onCreate reads them back into lateinit fields.
 * onViewCreated then uses those fields to fill the views, log a show event and wire the two
 * buttons. Upgrade logs an accept event through trackUpsellAccept, opens the tier carousel with a
 * service level chosen from the type and the account tier, and dismisses the dialog; cancel only
 * dismisses it.
 */
package com.obnevio.mindmap.paywall

import tier.AccountTier
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.auth.ServiceLevel
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AppComponents
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.evertask.R
import com.obnevio.mindmap.analytics.AnalyticsParams
import membership.TierNameResolver
import org.jetbrains.anko.sdk27.coroutines.onClick
import app.tracking.TrackingParamKey

class MindMapPayWall : DialogFragment() {

    companion object {

        /**
         * Maps each type to a triple: first is the page, second is the action passed to
         * Tracker.track, and third is the label. It reads the dialog's lateinit fields, so it only
         * works after the dialog's onCreate has run.
         */
        fun trackUpsellAccept(wall: MindMapPayWall) {
            val triple = when (wall.type) {
                Type.NODE_OVER -> Triple("mindmap_editor", "click_accept_upsell", "mindmap_node_limit_reached")
                Type.OUTLINE_MODE -> Triple("mindmap_outline", "click_switch_outline_show_accept", "paywall")
                Type.NOTEBOOK_DIR -> Triple("mindmap_editor", "click_accept_upsell", "create_mindmap_table")
                Type.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show_accept", "paywall")
                else -> null
            }
            triple?.apply {

                AnalyticsParams().apply {
                    page = first
                    label = third
                    addParam(TrackingParamKey.NOTE_ID to wall.noteId)
                    addParam((TrackingParamKey.USER_ID to AppComponents.accountManager().account.userId.toString()))
                    Tracker.track(page, second, label, params, null)
                }
            }
        }

        /**
         * A null manager returns without creating or showing any dialog. The type is stored with
         * putSerializable, which works because Kotlin enums are Serializable.
         */
        fun showPayWall(manager: FragmentManager?, type: Type, noteId: String?) {
            if (manager == null) {
                return
            }
            val dialog = MindMapPayWall()
            dialog.arguments = Bundle().apply {
                putSerializable("type", type)
                putString("noteId", noteId)
            }
            dialog.show(manager, PayWalls::class.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was built without arguments, so the dialog has
        // to be created through showPayWall. The cast fails if the "type" key is missing.
        this.type = requireArguments().getSerializable("type") as Type
        // A null noteId argument from showPayWall is stored as an empty string.
        this.noteId = requireArguments().getString("noteId") ?: ""
    }

    /**
     * Set in onCreate and read in onViewCreated and trackUpsellAccept; reading it before onCreate
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var noteId: String

    private lateinit var type: Type

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_mind_map_pay_wall, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.banner).apply {
            setImageResource(type.icon)
        }
        requireView().findViewById<TextView>(R.id.title).apply {
            setText(type.title)
        }
        requireView().findViewById<TextView>(R.id.desc).apply {
            // The NODE_OVER description is a format string that takes the tier name and the node
            // limit. For example, a BASIC account gets 20, PREMIUM gets 200, and BUSINESS passes
            // -1 as it is. Any other tier throws IllegalArgumentException, which ends view
            // creation.
            if (type == Type.NODE_OVER) {
                val account = AppComponents.accountManager().activeAccountOrDefault
                val tier = account.accountType
                val tierName = getString(TierNameResolver.resolve(tier))
                val upperBound = when (tier) {
                    AccountTier.BASIC, AccountTier.PLUS -> 20
                    AccountTier.PREMIUM -> 200
                    AccountTier.BUSINESS -> -1
                    else -> throw IllegalArgumentException()
                }
                text = getString(type.desc, tierName, upperBound)

            } else {
                setText(type.desc)
            }
        }
        requireView().findViewById<Button>(R.id.upgrade).onClick {
            trackUpsellAccept(this@MindMapPayWall)
            val intent = run {
                // OUTLINE_MODE always offers PRO. NODE_OVER offers PRO to a user who is already
                // PREMIUM and PREMIUM to everyone else. EXPORT_MAP and NOTEBOOK_DIR fall to
                // PREMIUM.
                val serviceLevel = when (type) {
                    Type.OUTLINE_MODE -> ServiceLevel.PRO
                    Type.NODE_OVER -> {
                        if (AppComponents.accountManager().activeAccountOrDefault.accountType == AccountTier.PREMIUM) {
                            ServiceLevel.PRO
                        } else {
                            ServiceLevel.PREMIUM
                        }
                    }
                    else -> ServiceLevel.PREMIUM
                }
                // The intent gets the active account, the dialog's context, the chosen service
                // level and the type's offerCode.
                NewTierCarouselActivity.buildLaunchIntent(
                    AppComponents.accountManager().activeAccountOrDefault,
                    requireContext(),
                    true,
                    serviceLevel,
                    type.offerCode
                )
            }
            startActivity(intent)
            // Dismissing with allowed state loss avoids the exception that a plain dismiss raises
            // once the host's state has been saved.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.cancel).onClick {
            dismissAllowingStateLoss()
        }
        // The show event is logged each time the view is created, so a recreated dialog logs it
        // again. NODE_OVER has no entry here, so only its accept click is tracked.
        val triple = when (type) {
            Type.OUTLINE_MODE -> Triple("mindmap_outline", "click_switch_outline_show", "paywall")
            Type.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show", "paywall")
            Type.NOTEBOOK_DIR -> Triple("mindmap_editor", "show_upsell_message", "create_mindmap_table")
            else -> null
        }
        triple?.apply {
            AnalyticsParams().apply {
                page = first
                label = third
                addParam(TrackingParamKey.NOTE_ID to noteId)
                addParam((TrackingParamKey.USER_ID to AppComponents.accountManager().account.userId.toString()))
                Tracker.track(page, second, label, params, null)
            }
        }
    }

    /**
     * Each constant bundles the banner drawable, title and description string resources, and the
     * offer code sent to the carousel.
     */
    enum class Type(@DrawableRes val icon: Int, @StringRes val title: Int, @StringRes val desc: Int, val offerCode: String) {
        EXPORT_MAP(
            icon = R.drawable.icon_mind_map_pall_wall_export_map,
            title = R.string.mindmap_paywall_upgrade,
            desc = R.string.mindmap_paywall_export_img,
            offerCode = "mind_mapping_unpro_outline_exportpic_mode"
        ),
        OUTLINE_MODE(
            icon = R.drawable.icon_mind_map_pall_wall_outline_mode,
            title = R.string.mindmap_paywall_upgrade,
            desc = R.string.mindmap_paywall_outline_mode,
            offerCode = "mind_mapping_unpro_outline_mode"
        ),
        /**
         * This is the only type with its own title, and its desc is formatted in onViewCreated
         * rather than set directly.
         */
        NODE_OVER(
            icon = R.drawable.icon_mind_map_pall_wall_node_limit,
            title = R.string.mindmap_paywall_node_exceeds_limit,
            desc = R.string.mindmap_paywall_node_exceeds_limit_desc,
            offerCode = "mindmap_node_limit_reached"
        ),
        NOTEBOOK_DIR(
            icon = R.drawable.icon_mind_map_pall_wall_create_contents,
            title = R.string.mindmap_paywall_upgrade,
            desc = R.string.mindmap_paywall_dir,
            offerCode = "mindmap_create_mindmap_table"
        );
    }

}
