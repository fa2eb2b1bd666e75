/*
 * Defines the three kinds of message identifiers: list cards, system notifications and dialog
 * categories, all sharing CardIdentifier's string id and show limit. Each enum constant builds its
 * producer on the first call to its synchronized getter, through a private static switch that maps
 * constants to producer classes. The producer is then cached in that constant for the life of the
 * process. The static fromId fills one map from the ids of all three enums on its first call and
 * answers every later lookup from that map.
 */
package com.evernote.messages;

import com.evernote.client.BaseAccount;
import com.evernote.help.EducationalCards;
import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.messages.promo.PromotionCardProducer;
import com.evernote.messages.promo.TSDProducer;
import com.evernote.messaging.MessageFailedNotificationUtil;
import com.evernote.messaging.MessageNotificationUtil;
import com.evernote.messaging.MessagePendingNotificationUtil;
import com.evernote.messaging.tutorial.WorkChatTutorial;
import com.evernote.util.EmailConfirmationUtil;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kinds of in-app messages: cards shown in lists, system notifications and dialog categories,
 * with the state each one can be in. MessageManager keeps the state of each under its id.
 */
public final class MessageTypes {

    /**
     * Not instantiable; callers use only the nested enums and the static lookup.
     */
    private MessageTypes() {
    }

    /** State of one card, notification or dialog category. */
    public enum CardState {
        NOT_SHOWN, SHOWING, SHOWN, FORCE_SHOWN, DISMISSED, USER_DISMISSED, DISMISSED_FOREVER, COMPLETE, BLOCKED
    }

    /** Anything whose state MessageManager keeps. */
    public interface CardIdentifier {
        String getId();

        /** How many times it may be shown; 0 means no limit. */
        int getMaxCount();

        /**
         * Every implementer here is an enum, so the built-in Enum.name() satisfies this without
         * extra code.
         */
        String name();
    }

    /** Cards shown in the card lists. */
    public enum CardType implements CardIdentifier {
        /**
         * Constructor arguments are id, icon drawable, title, body and action-text string
         * resources, then the show limit; a resource of 0 means none is set here. For example,
         * each NEAR_QUOTA_* card may show 3 times, while UPDATE_TO_LATEST, with 0, has no limit.
         */
        NEAR_QUOTA_BASIC("near_quota_basic", 0, 0, 0, 0, 3),
        NEAR_QUOTA_PLUS("near_quota_plus", 0, 0, 0, 0, 3),
        NEAR_QUOTA_PREMIUM("near_quota_premium", 0, 0, 0, 0, 3),
        QUOTA_REACHED_BASIC("quota_reached_basic", 0, 0, 0, 0, 3),
        QUOTA_REACHED_PLUS("quota_reached_plus", 0, 0, 0, 0, 3),
        PREMIUM_ABOUT_TO_EXPIRE("premium_about_to_expire", 0, 0, 0, 0, 1),
        PREMIUM_EXPIRED("premium_expired", 0, 0, 0, 0, 1),
        PRO_ABOUT_TO_EXPIRE("pro_about_to_expire", 0, 0, 0, 0, 1),
        PRO_EXPIRED("pro_expired", 0, 0, 0, 0, 1),
        PLUS_ABOUT_TO_EXPIRE("plus_about_to_expire", 0, 0, 0, 0, 1),
        PLUS_EXPIRED("plus_expired", 0, 0, 0, 0, 1),
        SET_PASSWORD("set_password", 0, 0, 0, 0, 1),
        UPDATE_TO_LATEST("update_to_latest", 0, 0, 0, 0, 0),
        TUTORIAL_PIN_LOCK("tutorial_pin_lock", 0, 0, 0, 0, 1),
        ACTIVATE_BUNDLE_DEAL("activate_bundle_deal", 0, 0, 0, 0, 0),
        QUICK_NOTE_NOTIFICATION_CARD("quick_note_notification_card", 0, 0, 0, 0, 1),
        SHARE_NOTEBOOK("share_notebook", 0, 0, 0, 0, 1),
        SHARE_NOTEBOOK_INVITE("share_notebook_invite", 0, 0, 0, 0, 1),
        SHARE_BUSINESS_NOTEBOOK("share_business_notebook", 0, 0, 0, 0, 1),
        PUBLISH_BUSINESS_NOTEBOOK("publish_business_notebook", 0, 0, 0, 0, 1),
        INSPIRE_1("inspire_1", 0, 0, 0, 0, 1),
        INSPIRE_2("inspire_2", 0, 0, 0, 0, 1),
        INSPIRE_3("inspire_3", 0, 0, 0, 0, 1),
        NO_COVER_INSPIRE_1("no_cover_inspire_1", 0, 0, 0, 0, 1),
        NO_COVER_INSPIRE_2("no_cover_inspire_2", 0, 0, 0, 0, 1),
        NO_COVER_INSPIRE_3("no_cover_inspire_3", 0, 0, 0, 0, 1),
        COLLECT_FLE_CARD("collect_fle_card", 0, R.string.card_collect_title, R.string.card_collect_body, R.string.card_collect_action, 1),
        FREE_TRIAL_CARD("free_trial_card", 0, 0, 0, 0, 1),
        HVA_CAROUSEL_INTRO_CARD("hva_carousel_intro_card", 0, R.string.home_page_introduction_hint, R.string.platforms_description, R.string.next, 1),
        HVA_CAROUSEL_CAMERA_CARD("hva_carousel_camera_card", 0, R.string.amsc_mode_photo, R.string.skittle_tutorial_description_camera, R.string.amsc_mode_photo, 1),
        /**
         * This is the only card with an icon resource; every other card passes 0.
         */
        HVA_CAROUSEL_CLIP_CARD("hva_carousel_clip_card", R.drawable.everhub_clipper_logo, R.string.clipper_education_title, R.string.clipper_education_text, R.string.clipper_feature, 1),
        HVA_CAROUSEL_DESKTOP_CARD("hva_carousel_desktop_card", 0, R.string.platforms, R.string.platforms_description, R.string.learn_more, 1),
        HVA_CAROUSEL_PHOTOS_LIBRARY_CARD("hva_carousel_photos_library_card", 0, R.string.collect_find_photos, R.string.skittle_tutorial_description_library, R.string.collect_gallery_fle_view_photos, 1),
        OFFLINE_NOTEBOOK_UPSELL("offline_notebook_upsell", 0, 0, 0, 0, 1),
        OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER("offline_notebook_upsell_offline_ver", 0, 0, 0, 0, 1),
        OFFLINE_NOTEBOOK_UPSELL_REMINDER("offline_notebook_upsell_reminder", 0, 0, 0, 0, 1),
        TUTORIAL_WEB_CLIPPER("tutorial_web_clipper", 0, 0, 0, 0, 1),
        WELCOME_CAMERA("welcome_camera", 0, 0, 0, 0, 1),
        RATE_OVERALL("rate_overall", 0, 0, 0, 0, 1),
        // Educational cards (EducationalCards fills them in)
        CONTEXT_INTRO("context_intro", 0, 0, 0, R.string.card_context_action_0, 1),
        CONTEXT_INTRO_JP("context_intro_jp", 0, 0, 0, R.string.card_context_action_0, 1),
        WIDGET("widget", 0, 0, 0, R.string.card_widget_action_0, 1),
        EMAIL_TO_EVERNOTE("email_to_evernote", 0, 0, 0, R.string.card_email_action_0, 1),
        PIN_LOCK_FINGERPRINT("pin_lock_fingerprint", 0, 0, 0, R.string.card_pinlock_paying_user_action, 1),
        BUSINESS_CARD("business_card", 0, 0, 0, R.string.card_business_card_action_0, 1),
        SHARE_NB("share_nb", 0, 0, 0, R.string.card_share_action_0, 1),
        /**
         * PROMOTION_CARD has no show limit, and getShowableCards leaves it out when there is no
         * account.
         */
        PROMOTION_CARD("promotion_card", 0, 0, 0, 0, 0);

        private final String id;
        private final int icon;
        private final int title;
        private final int body;
        private final int actionTextId;
        private final int maxCount;
        /**
         * Written only inside the synchronized getCardProducer, so it is guarded by this
         * constant's monitor.
         */
        private MessageCardProducer producer;

        CardType(String id, int icon, int title, int body, int actionTextId, int maxCount) {
            this.id = id;
            this.icon = icon;
            this.title = title;
            this.body = body;
            this.actionTextId = actionTextId;
            this.maxCount = maxCount;
        }

        @Override
        public String getId() {
            return id;
        }

        public int getIcon() {
            return icon;
        }

        public int getTitle() {
            return title;
        }

        public int getBody() {
            return body;
        }

        public int getActionTextId() {
            return actionTextId;
        }

        @Override
        public int getMaxCount() {
            return maxCount;
        }

        /** The card's layout (MessageCardView); every card of this list uses the small one. */
        public CardType2 getType() {
            return CardType2.SMALL;
        }

        /**
         * Width and height (px) of the card's icon; 0 keeps the size the card layout gives it.
         */
        public android.util.Pair<Integer, Integer> getIconWidthHeightPx(android.content.Context context) {
            return new android.util.Pair<>(0, 0);
        }

        /** Tag of the card in analytics events. */
        public String getGaEventTag() {
            // The analytics tag is the id itself, so renaming an id also changes what analytics
            // records for the card.
            return id;
        }

        /** Colour resource of the card's background; 0 for the standard one. */
        public int getBgColor() {
            return 0;
        }

        /** Cards of priority 0 are placeholders that show no content. */
        public int getPriority() {
            // Every constant returns 1, so no CardType is treated as a placeholder.
            return 1;
        }

        /** Tutorial cards that point at a feature; finished ones are shown dimmed. */
        public boolean isFeatureDiscovery() {
            return this == TUTORIAL_PIN_LOCK || this == TUTORIAL_WEB_CLIPPER || this == WELCOME_CAMERA;
        }

        /** The producer that decides and fills this card, made on first use. */
        public synchronized MessageCardProducer getCardProducer() {
            // Synchronizing on the constant means concurrent first calls create a single producer.
            // Each constant gets its own instance, even where several constants map to the same
            // class; for example, INSPIRE_1 and INSPIRE_2 each hold a separate InspirationalCards.
            if (producer == null) {
                producer = newProducer(this);
            }
            return producer;
        }

        /** The cards that may appear for the account, in display order. */
        public static List<CardType> getShowableCards(BaseAccount account) {
            // values() follows declaration order, so reordering the constants reorders the cards.
            // With a null account, every card except PROMOTION_CARD is returned; with an account,
            // all of them are.
            List<CardType> cards = new ArrayList<>();
            for (CardType type : values()) {
                if (type != PROMOTION_CARD || account != null) {
                    cards.add(type);
                }
            }
            return cards;
        }

        /**
         * Searches only CardType, with a linear scan over the ids. An unknown id, or null (equals
         * returns false), gives null.
         */
        public static CardType fromId(String id) {
            for (CardType type : values()) {
                if (type.id.equals(id)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Cards not listed, such as the quota, expiry, SET_PASSWORD, UPDATE_TO_LATEST,
     * TUTORIAL_PIN_LOCK and share-notebook cards, fall to the default AccountMessages. A newly
     * added constant with no case gets AccountMessages as well.
     */
    private static MessageCardProducer newProducer(CardType type) {
        switch (type) {
            case INSPIRE_1:
            case INSPIRE_2:
            case INSPIRE_3:
            case NO_COVER_INSPIRE_1:
            case NO_COVER_INSPIRE_2:
            case NO_COVER_INSPIRE_3:
            case COLLECT_FLE_CARD:
            case FREE_TRIAL_CARD:
            case HVA_CAROUSEL_INTRO_CARD:
            case HVA_CAROUSEL_CAMERA_CARD:
            case HVA_CAROUSEL_CLIP_CARD:
            case HVA_CAROUSEL_DESKTOP_CARD:
            case HVA_CAROUSEL_PHOTOS_LIBRARY_CARD:
                return new InspirationalCards();
            case OFFLINE_NOTEBOOK_UPSELL:
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
            case TUTORIAL_WEB_CLIPPER:
            case WELCOME_CAMERA:
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
            case WIDGET:
            case EMAIL_TO_EVERNOTE:
            case PIN_LOCK_FINGERPRINT:
            case BUSINESS_CARD:
            case SHARE_NB:
                return new EducationalCards();
            case RATE_OVERALL:
                return new OverallRatingsCard();
            case PROMOTION_CARD:
                return new PromotionCardProducer();
            default:
                return new AccountMessages();
        }
    }

    /** System notifications; notificationId is the id they are posted under. */
    public enum NotificationType implements CardIdentifier {
        /**
         * Arguments are the id, the notification id and the show limit. The three chat
         * notifications (3000 to 3002) have no limit, and every other notification is shown once.
         * Notification ids must stay distinct, because getNotificationById returns the first
         * match.
         */
        NEW_CHAT_MESSAGE("new_chat_message", 3000, 0),
        MESSAGE_SEND_PENDING("message_send_pending", 3001, 0),
        MESSAGE_SEND_FAIL("message_send_fail", 3002, 0),
        DAY_1_WELCOME("day_1_welcome", 21, 1),
        DAY_3_WELCOME("day_3_welcome", 22, 1),
        DAY_5_CAMERA("day_5_camera", 23, 1),
        DAY_7_REENGAGEMENT("day_7_reengagement", 24, 1),
        NEVER_REGISTERED("never_registered", 25, 1),
        EMAIL_CONFIRMATION("email_confirmation", 26, 1),
        SUBSCRIPTION_REMINDER("subscription_reminder", 27, 1),
        CHURN_REDUCTION("churn_reduction", 28, 1),
        /**
         * The "_notification" suffix keeps this id apart from
         * CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER's id, so fromId can find both.
         */
        OFFLINE_NOTEBOOK_UPSELL_REMINDER("offline_notebook_upsell_reminder_notification", 29, 1),
        // Churn reduction (ChurnReductionProducer): the yearly subscription of the level is about to
        // expire (8 days or less left) / has expired (within 7 days); each is shown once.
        PLUS_EXPIRING("plus_expiring", 30, 1),
        PREMIUM_EXPIRING("premium_expiring", 31, 1),
        PRO_EXPIRING("pro_expiring", 32, 1),
        /**
         * This id equals CardType.PLUS_EXPIRED's id. Because notifications are put into the lookup
         * map after cards, fromId("plus_expired") returns this notification, not the card.
         */
        PLUS_EXPIRED("plus_expired", 33, 1),
        /**
         * The same applies here: fromId("premium_expired") resolves to this notification, not
         * CardType.PREMIUM_EXPIRED.
         */
        PREMIUM_EXPIRED("premium_expired", 34, 1),
        PRO_EXPIRED("pro_expired", 35, 1);

        private final String id;
        private final int notificationId;
        private final int maxCount;
        private MessageNotificationProducer producer;

        NotificationType(String id, int notificationId, int maxCount) {
            this.id = id;
            this.notificationId = notificationId;
            this.maxCount = maxCount;
        }

        @Override
        public String getId() {
            return id;
        }

        public int getNotificationId() {
            return notificationId;
        }

        @Override
        public int getMaxCount() {
            return maxCount;
        }

        /**
         * The producer is created lazily, once per constant, under the constant's monitor, as for
         * cards.
         */
        public synchronized MessageNotificationProducer getNotificationProducer() {
            if (producer == null) {
                producer = newProducer(this);
            }
            return producer;
        }

        /**
         * A linear scan over the posted ids. The first match wins, and an id this enum never posts
         * gives null.
         */
        public static NotificationType getNotificationById(int notificationId) {
            for (NotificationType type : values()) {
                if (type.notificationId == notificationId) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * DAY_1_WELCOME, DAY_3_WELCOME and DAY_5_CAMERA have no case and fall to the default
     * WelcomeNotificationsUtil. CHURN_REDUCTION and the six expiring/expired types share the
     * ChurnReductionProducer class, but each constant holds its own instance.
     */
    private static MessageNotificationProducer newProducer(NotificationType type) {
        switch (type) {
            case NEW_CHAT_MESSAGE:
                return new MessageNotificationUtil();
            case MESSAGE_SEND_PENDING:
                return new MessagePendingNotificationUtil();
            case MESSAGE_SEND_FAIL:
                return new MessageFailedNotificationUtil();
            case DAY_7_REENGAGEMENT:
                return new ReengagementUtil();
            case NEVER_REGISTERED:
                return new NeverRegisteredNotificationProducer();
            case EMAIL_CONFIRMATION:
                return new EmailConfirmationUtil();
            case SUBSCRIPTION_REMINDER:
                return new SubscriptionReminderNotificationProducer();
            case CHURN_REDUCTION:
            case PLUS_EXPIRING:
            case PREMIUM_EXPIRING:
            case PRO_EXPIRING:
            case PLUS_EXPIRED:
            case PREMIUM_EXPIRED:
            case PRO_EXPIRED:
                return new ChurnReductionProducer();
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
                return new OfflineNotebooksUpsellNotificationProducer();
            default:
                return new WelcomeNotificationsUtil();
        }
    }

    /** Layout of a message card: small, or large with the content centred / at the bottom. */
    public enum CardType2 {
        SMALL,
        LARGE_CENTERED,
        LARGE_BOTTOM_ALIGNED
    }

    /** Full-screen or dialog messages; each has a producer that decides and opens it. */
    public enum CardCategory implements CardIdentifier {
        /**
         * Categories carry only an id. CHURN_REDUCTION's id equals
         * NotificationType.CHURN_REDUCTION's id; categories are put into the lookup map last, so
         * fromId("churn_reduction") returns this category.
         */
        APP_UPDATE_DIALOG("app_update_dialog"),
        CHURN_REDUCTION("churn_reduction"),
        FLE_PROMOTION("fle_promotion"),
        PROMO_PAGE("promo_page"),
        PROMO_CODE("promo_code"),
        QUOTA_UPSELL("quota_upsell"),
        SEARCH_UPSELL("search_upsell"),
        SPEEDBUMP_PREMIUM("speedbump_premium"),
        STORAGE_MIGRATION_DIALOG("storage_migration_dialog"),
        SUBSCRIPTION_REMINDER_DIALOG("subscription_reminder_dialog"),
        TIER_SELECTION_DIALOG("tier_selection_dialog"),
        WC_TUTORIAL_EXISTING("wc_tutorial_existing"),
        WORK_CHAT_LOADING("work_chat_loading"),
        WIDGET_NEED_TO_LOGIN("widget_need_to_login"),
        PERMISSION_EXPLANATION("permission_explanation"),
        RATINGS_FULLSCREEN("ratings_fullscreen"),
        UPSYNC_FAILURE("upsync_failure"),
        DATA_LOSS_LOG("data_loss_log");

        private final String id;
        private CardProducer producer;

        CardCategory(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getMaxCount() {
            // Zero for every category, so no category is limited by a show count.
            return 0;
        }

        /** The producer of this dialog, or null for dialogs only opened on demand. */
        public synchronized CardProducer getProducer() {
            // When the switch gives null for a category, the field stays null. Each later call
            // then runs the switch again and returns null again.
            if (producer == null) {
                producer = newProducer(this);
            }
            return producer;
        }
    }

    /**
     * Nine categories get a producer here. The other nine, such as APP_UPDATE_DIALOG,
     * RATINGS_FULLSCREEN and DATA_LOSS_LOG, return null. ChurnReductionProducer is returned both
     * here and as a notification producer, so it serves as both kinds.
     */
    private static CardProducer newProducer(CardCategory category) {
        switch (category) {
            case CHURN_REDUCTION:
                return new ChurnReductionProducer();
            case PROMO_CODE:
                return new PromoCodeProducer();
            case QUOTA_UPSELL:
                return new UpsellDialogActivity.QuotaUpsellDialogProducer();
            case SEARCH_UPSELL:
                return new UpsellDialogActivity.SearchUpsellDialogProducer();
            case SPEEDBUMP_PREMIUM:
                return new SpeedBumpDialogActivity.SpeedBumpDialogProducer();
            case STORAGE_MIGRATION_DIALOG:
                return new StorageMigrationProducer();
            case TIER_SELECTION_DIALOG:
                return new TSDProducer();
            case WC_TUTORIAL_EXISTING:
                return new WorkChatTutorial.WorkChatTutorialProducer();
            case WORK_CHAT_LOADING:
                return new WorkChatLoadingActivity.WorkChatLoadingDialogProducer();
            default:
                return null;
        }
    }

    /**
     * Filled once by fromId and read only inside that synchronized method, so the class lock
     * guards it.
     */
    private static final Map<String, CardIdentifier> BY_ID = new HashMap<>();

    /** Looks an identifier up by its id among all cards, notifications and categories. */
    public static synchronized CardIdentifier fromId(String id) {
        // Emptiness marks the map as not yet filled; after the first call it always holds entries,
        // because every enum has constants.
        if (BY_ID.isEmpty()) {
            // Order matters: put overwrites, so for an id shared by several enums the last one put
            // wins. Notifications override cards, and categories override both.
            for (CardType t : CardType.values()) BY_ID.put(t.getId(), t);
            for (NotificationType t : NotificationType.values()) BY_ID.put(t.getId(), t);
            for (CardCategory t : CardCategory.values()) BY_ID.put(t.getId(), t);
        }
        // An id not present in any enum, including null, yields null.
        return BY_ID.get(id);
    }
}
