/*
 * Builds, once at class load, the feature lists for the basic, plus, premium and pro service
 * levels, a flat upsell list that tags each entry with the level that unlocks it, and maps from a
 * feature key to a Feature for the basic, plus and premium levels. Which entries the tier lists
 * hold depends on ApiHelpers.isCurrentAccountEnabled() and on the "showAdsInPricingTier" config
 * value, and both are read only inside the trailing static block. The getters hand out copyList
 * results, and moveFeatureToFront can then reorder them in place so a requested feature key comes
 * first. The lookup methods scan those same lists to say whether a level contains a key and which
 * level to suggest for an upgrade. All state is static, with the tier lists and maps filled in the
 * static block.
 */
package com.evernote.tiers;

import util.ApiHelpers;

import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.auth.ServiceLevel;
import app.config2.ConfigManager;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.util.AppComponents;
import com.evernote.util.CollectionUtils;
import com.obnevio.evertask.R;

import billing.ExceptionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Has no instance state; every member is static and the lists are ready once class initialization
 * finishes.
 */
public class TierFeatures {
    protected static final Logger2 logger = new Logger2(TierFeatures.class.getSimpleName(), null);
    /**
     * Per-tier lists, filled in add order by the static block; that order is the order the getters
     * return before any move to the front.
     */
    private static List<Feature> basicFeatures = new ArrayList<>();
    private static List<Feature> plusFeatures = new ArrayList<>();
    private static List<Feature> premiumFeatures = new ArrayList<>();
    private static List<Feature> proFeatures = new ArrayList<>();
    /**
     * Each map gets nine literal keys in the static block, and getFeatureForServiceLevel is the
     * only reader; a key not put here comes back as null.
     */
    private static Map<String, Feature> basicFeatureMap = new HashMap<>();
    private static Map<String, Feature> plusFeatureMap = new HashMap<>();
    private static Map<String, Feature> premiumFeatureMap = new HashMap<>();
    /**
     * 升级推广用的功能列表，每项带有解锁它的服务等级
     */
    public static final List<Feature> allFeatures = Collections.unmodifiableList(new ArrayList<Feature>() {{
        // The double-brace initializer fills an anonymous ArrayList subclass, which is wrapped
        // unmodifiable, so getUpsellFeaturesList has to copy it before reordering. These entries
        // pass -1 where the tier entries pass two more string resource ids, and they end with the
        // ServiceLevel that unlocks each one.
        add(new Feature("DEVICE_COUNT", R.string.unlimited_device_count_upsell, -1, -1, ServiceLevel.BASIC));
        add(new Feature("QUOTA_LEVEL", R.string.basic_quota_upsell, -1, -1, ServiceLevel.BASIC));
        add(new Feature("OFFLINE", R.string.offline_access_upsell, -1, -1, ServiceLevel.PLUS));
        add(new Feature("EMAIL", R.string.save_email, -1, -1, ServiceLevel.PLUS));
        add(new Feature("SEARCH", R.string.search_feature_upsell, -1, -1, ServiceLevel.PREMIUM));
        add(new Feature("PRESENTATION", R.string.presentation_feature_upsell, -1, -1, ServiceLevel.PREMIUM));
        add(new Feature("ANNOTATE_PDFS", R.string.annotation_feature, -1, -1, ServiceLevel.PREMIUM));
        add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, -1, -1, ServiceLevel.PREMIUM));
        add(new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, -1, -1, ServiceLevel.PREMIUM));
        add(new Feature("CONTEXT", R.string.context_feature, -1, -1, ServiceLevel.PREMIUM));
    }});
    /**
     * 多个等级共用的功能
     */
    private static Feature passcodeFeature = new Feature("PASSCODE", R.string.passcode, R.string.passcode_description, R.string.puck_skittles_lock);
    /**
     * These single instances are added to several tier lists, so the same object sits in each of
     * them and any state it holds is shared across those lists.
     */
    private static Feature shareFeature = new Feature("SHARE", R.string.sharing_feature, R.string.sharing_description, R.string.puck_shared);
    private static Feature emailFeature = new Feature("EMAIL", R.string.save_email, R.string.save_email_description, R.string.puck_forward_email);
    private static Feature clipperFeature = new Feature("CLIPPER", R.string.clipper_feature, R.string.clipper_description, R.string.puck_clipper);
    private static Feature templateFeature = new Feature("TEMPLATE", R.string.custom_templates, R.string.custom_templates_description, R.string.puck_custom_template, true);
    private static Feature multiPlatformFeature = new Feature("MULTI_PLATFORM", R.string.platforms, R.string.platforms_description, R.string.puck_evernote_logo);
    private static Feature everPenFeature = new Feature("EVER_PEN", R.string.ever_pen, R.string.ever_pen_description, R.string.puck_ever_pen, true);
    private static Feature everScanFeature = new Feature("EVER_SCAN", R.string.ever_scan, R.string.ever_scan_description, R.string.puck_ever_scan, true);
    private static Feature offlineFeature = new Feature("OFFLINE", R.string.offline_access, R.string.offline_description, R.string.puck_offline_notebook);
    private static Feature noAdsFeature = new Feature("NO_ADS", R.string.no_ads, R.string.no_ads_description, R.string.puck_ads);

    private static Feature boutiqueBookFeature = new com.evernote.tiers.Feature("BOUTIQUE_BOOK_READING",
            R.string.boutique_book_reading_feature,
            R.string.boutique_book_reading_description,
            R.string.puck_zhangyue_reader);

    private static Feature cooperationSpaceFeature = new Feature("COOPERATION_SPACE", R.string.cooperation_space_feature, R.string.cooperation_space_description, R.string.puck_cooperation_space, true);
    private static Feature moreCooperationSpaceFeature = new Feature("MORE_COOPERATION_SPACE_SIZE", R.string.cooperation_space_size_feature, R.string.cooperation_space_size_description, R.string.puck_cooperation_space, true);
    private static Feature proTaskFeature = new Feature("PRO_TASK", R.string.pro_task_feature, R.string.pro_task_feature_description,  R.string.puck_task_pro, true);
    // SuperNote Feature
    private static Feature superNoteBasic = new Feature("SUPER_NOTE", R.string.supernote_basic, R.string.supernote_basic_description, R.string.puck_super_note, true);
    /**
     * Three SUPER_NOTE variants share one key; the static block gives basic and plus
     * superNoteBasic, premium superNotePremium and pro superNotePro.
     */
    private static Feature superNotePremium = new Feature("SUPER_NOTE", R.string.supernote_premium, R.string.supernote_premium_description, R.string.puck_super_note, true);
    private static Feature superNotePro = new Feature("SUPER_NOTE", R.string.supernote_pro, R.string.supernote_pro_description, R.string.puck_super_note, true);

    // SuperNote Template Feature
    private static Feature superNoteTemplateBasic = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_basic, R.string.supernote_template_basic_description, R.string.puck_super_note_template, true);
    /**
     * Unlike SUPER_NOTE, the template key has a separate variant for each of the four tiers.
     */
    private static Feature superNoteTemplatePlus = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_plus, R.string.supernote_template_plus_description, R.string.puck_super_note_template, true);
    private static Feature superNoteTemplatePremium = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_premium, R.string.supernote_template_premium_description, R.string.puck_super_note_template, true);
    private static Feature superNoteTemplatePro = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_pro, R.string.supernote_template_pro_description, R.string.puck_super_note_template, true);
    /**
     * 每层的设备数量功能
     */
    private static Feature syncDeviceFeature = new Feature("DEVICE_COUNT", R.string.sync_feature, R.string.sync_description, R.string.puck_laptop_mobile);
    /**
     * plusDeviceFeature and unlimitedDeviceFeature are built from the same arguments but are
     * distinct objects; plus gets the first, while premium and pro share the second.
     */
    private static Feature plusDeviceFeature = new Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);
    private static Feature unlimitedDeviceFeature = new com.evernote.tiers.Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);

    /**
     * Getters hand out the copyList result rather than the field, and moveFeatureToFront reorders
     * whatever list it is given in place.
     */
    public static List<Feature> getBasicFeatures() {
        return CollectionUtils.copyList(basicFeatures);
    }

    /**
     * Returns the upsell list, moving the entry for str to the front only when str is non-empty
     * and the given level's tier list contains it. For example, PREMIUM with "SEARCH" passes the
     * check, so a new list is built with SEARCH first and the other nine entries keep their
     * relative order.
     */
    public static List<Feature> getUpsellFeaturesList(ServiceLevel serviceLevel, @Nullable String str) {
        if (!TextUtils.isEmpty(str) && serviceLevelContainsFeature(serviceLevel, str)) {
            // The membership check uses the tier lists but the move searches allFeatures, so a key
            // present only in the tier list (such as "CLIPPER" for PLUS) yields a fresh copy with
            // nothing moved.
            List<Feature> arrayList = new ArrayList<>(allFeatures);
            moveFeatureToFront(arrayList, str);
            return arrayList;
        }
        // This is the shared unmodifiable list itself; add or remove on it throws
        // UnsupportedOperationException.
        return allFeatures;
    }

    /**
     * Picks the tier list for serviceLevel and moves the entry whose featureClass equals str to
     * the front; with PLUS and "OFFLINE", offlineFeature ends up at index 0. A null serviceLevel
     * makes the enum switch throw NullPointerException.
     */
    public static List<Feature> getAllFeaturesListForServiceLevel(ServiceLevel serviceLevel, String str) {
        List<Feature> featureList;
        switch (serviceLevel) {
            case BASIC:
                featureList = getBasicFeatures();
                moveFeatureToFront(featureList, str);
                break;
            case PLUS:
                featureList = getPlusFeatures();
                moveFeatureToFront(featureList, str);
                break;
            case PREMIUM:
                featureList = getPremiumFeatures();
                moveFeatureToFront(featureList, str);
                break;
            case PRO:
                // PRO has no public getter, so its list is passed through copyList here.
                featureList = CollectionUtils.copyList(proFeatures);
                moveFeatureToFront(featureList, str);
                break;
            default:
                // BUSINESS and any other level have no list here, so they end up as the empty list
                // below.
                featureList = null;
                break;
        }
        // Turns a missing list into a new empty ArrayList, so callers never get null.
        if (featureList == null || featureList.isEmpty()) {
            logger.log("getAllFeaturesListForServiceLevel - featureList is empty or null; returning empty list", null);
            featureList = new ArrayList<>();
        }
        return featureList;
    }

    /**
     * Removes the first entry whose featureClass equals str and reinserts it at index 0, changing
     * the list in place. Only that first match moves, a null str leaves the list untouched, and
     * with no match the order is unchanged. The returned reference is the same list that was
     * passed in.
     */
    private static List<Feature> moveFeatureToFront(List<Feature> list, String str) {
        if (str == null) {
            return list;
        }
        Feature feature = null;
        Iterator<Feature> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Feature next = it.next();
            if (next.featureClass.equals(str)) {
                feature = next;
                // Removing through the iterator avoids ConcurrentModificationException, and the
                // break stops the scan after one match.
                it.remove();
                break;
            }
        }
        if (feature != null) {
            // Inserting at 0 shifts every other entry one place right, so they keep their relative
            // order.
            list.add(0, feature);
        }
        return list;
    }

    public static List<Feature> getPlusFeatures() {
        return CollectionUtils.copyList(plusFeatures);
    }

    public static List<Feature> getPremiumFeatures() {
        return CollectionUtils.copyList(premiumFeatures);
    }

    /**
     * PLUS and PREMIUM use their own maps, and every other level, PRO and BUSINESS included, falls
     * back to basicFeatureMap. An unknown key such as "CONTEXT" returns null, and a null
     * serviceLevel throws NullPointerException in the switch.
     */
    public static Feature getFeatureForServiceLevel(ServiceLevel serviceLevel, String str) {
        switch (serviceLevel) {
            case PLUS:
                return plusFeatureMap.get(str);
            case PREMIUM:
                return premiumFeatureMap.get(str);
            default:
                return basicFeatureMap.get(str);
        }
    }

    /**
     * Any level other than BASIC gets ExceptionUtils.getDefaultUpgradeLevel(). For BASIC, PLUS is
     * returned only when str is in the plus list and not in the premium list.
     */
    public static ServiceLevel getUpgradeServiceLevel(ServiceLevel serviceLevel, String str) {
        if (serviceLevel != ServiceLevel.BASIC) {
            return ExceptionUtils.getDefaultUpgradeLevel();
        }
        // The premium check runs first, so a key in both lists, such as "OFFLINE", yields the
        // default level rather than PLUS. Of the keys the static block puts in the plus list, only
        // "OCR_IMAGES_PDF" is absent from the premium list, and it is added only when the account
        // flag is true.
        if (isFeatureInFeatureListForServiceLevel(getPremiumFeatures(), str)) {
            return ExceptionUtils.getDefaultUpgradeLevel();
        }
        if (isPlusFeature(str)) {
            return ServiceLevel.PLUS;
        }
        return ExceptionUtils.getDefaultUpgradeLevel();
    }

    @ColorInt
    public static int getTierColor(@NonNull ServiceLevel serviceLevel) {
        switch (serviceLevel) {
            case PLUS:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.plus_tier_blue);
            case PREMIUM:
            case BUSINESS:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.premium_tier_green);
            case PRO:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.pro_tier_ship_gray);
            default:
                break;
        }
        return ContextCompat.getColor(Evernote.getAppContext(), R.color.basic_tier_gray);
    }

    /**
     * Does a linear scan for an entry whose featureClass equals str. A null or empty str is logged
     * and returns false before any entry is touched, and an empty list also returns false.
     */
    private static boolean isFeatureInFeatureListForServiceLevel(List<Feature> list, String str) {
        if (TextUtils.isEmpty(str)) {
            logger.log("isFeatureInFeatureListForServiceLevel - featureClass is empty; returning false", null);
            return false;
        }
        for (Feature next : list) {
            if (next.featureClass.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh copy of the plus list on each call just to scan it.
     */
    public static boolean isPlusFeature(String str) {
        return isFeatureInFeatureListForServiceLevel(getPlusFeatures(), str);
    }

    /**
     * Checks a null level first and then an empty key, logging each and returning false. After
     * that, BASIC, PLUS and PREMIUM scan their own tier lists.
     */
    public static boolean serviceLevelContainsFeature(ServiceLevel serviceLevel, String str) {
        if (serviceLevel == null) {
            logger.log("serviceLevelContainsFeature - serviceLevel is null; returning false", null);
            return false;
        } else if (TextUtils.isEmpty(str)) {
            logger.log("serviceLevelContainsFeature - featureClass is emptying; returning false", null);
            return false;
        } else if (serviceLevel == ServiceLevel.BASIC) {
            return isFeatureInFeatureListForServiceLevel(getBasicFeatures(), str);
        } else {
            if (serviceLevel == ServiceLevel.PLUS) {
                return isPlusFeature(str);
            }
            // Any other level, PRO and BUSINESS included, returns false here even though
            // proFeatures exists.
            return serviceLevel == ServiceLevel.PREMIUM ? isFeatureInFeatureListForServiceLevel(getPremiumFeatures(), str) : false;
        }
    }

    static {
        // This block must stay after the Feature fields it reads, since Java rejects reading a
        // static field by simple name before its declaration. The flag is read once here, so the
        // lists keep whatever it returned at class initialization.
        boolean isShanghaiServer = ApiHelpers.isCurrentAccountEnabled();
        // BASIC
        basicFeatures.add(syncDeviceFeature);
        // Each tier builds its own QUOTA_LEVEL entry inline, so there are four distinct quota
        // objects, one per list.
        Feature basicQuotaFeature = new com.evernote.tiers.Feature("QUOTA_LEVEL", R.string.basic_quota, R.string.basic_quota_description, R.string.puck_super_size_uploads);
        basicFeatures.add(basicQuotaFeature);
        basicFeatures.add(superNoteBasic);
        basicFeatures.add(superNoteTemplateBasic);
        // When the flag is true, basic gets an extra "OCR" entry ahead of "OCR_IMAGE", which is
        // always added.
        if (isShanghaiServer) {
            Feature OCRImr = new Feature("OCR", R.string.basic_ocr, R.string.basic_ocr_description, R.string.puck_ocr);
            basicFeatures.add(OCRImr);
        }
        Feature OCRFeature = new Feature("OCR_IMAGE", R.string.text_in_images, R.string.text_in_images_description, R.string.puck_image_search);
        basicFeatures.add(OCRFeature);
        basicFeatures.add(multiPlatformFeature);
        basicFeatures.add(clipperFeature);
        basicFeatures.add(shareFeature);
        basicFeatures.add(passcodeFeature);

        // PLUS
        plusFeatures.add(plusDeviceFeature);
        // Plus reuses superNoteBasic, but takes superNoteTemplatePlus for the template key.
        Feature plusQuotaFeature = new Feature("QUOTA_LEVEL", R.string.plus_quota, R.string.plus_quota_description, R.string.puck_super_size_uploads);
        plusFeatures.add(plusQuotaFeature);
        plusFeatures.add(superNoteBasic);
        plusFeatures.add(superNoteTemplatePlus);
        // Under the flag, plus adds an "OCR" entry and the "OCR_IMAGES_PDF" entry, which is the
        // key getUpgradeServiceLevel can map to PLUS.
        if (isShanghaiServer) {
            plusFeatures.add(new Feature("OCR", R.string.plus_ocr, R.string.plus_ocr_description, R.string.puck_ocr));
            plusFeatures.add(new Feature("OCR_IMAGES_PDF", R.string.plus_ocr_letter, R.string.plus_ocr_letter_description, R.string.puck_image_search));
        }
        plusFeatures.add(multiPlatformFeature);
        // The EVER_PEN and EVER_SCAN instances are the same objects premium and pro add under the
        // same flag.
        if (isShanghaiServer) {
            plusFeatures.add(everPenFeature);
            plusFeatures.add(everScanFeature);
        }
        plusFeatures.add(offlineFeature);
        plusFeatures.add(clipperFeature);
        plusFeatures.add(emailFeature);
        Feature emailCsFeature = new Feature("EMAIL_CS", R.string.email_cs, R.string.email_cs_description, R.string.puck_premium_support);
        plusFeatures.add(emailCsFeature);
        plusFeatures.add(shareFeature);
        plusFeatures.add(passcodeFeature);

        plusFeatures.add(boutiqueBookFeature);
        // The config value is read three times, once for each of plus, premium and pro, with
        // Boolean.FALSE as the default; each read gates noAdsFeature for its own tier.
        if (ConfigManager.getInstance().getConfig("showAdsInPricingTier", Boolean.FALSE)) {
            plusFeatures.add(noAdsFeature);
        }

        // PREMIUM
        premiumFeatures.add(unlimitedDeviceFeature);
        Feature premiumQuotaFeature = new Feature("QUOTA_LEVEL", R.string.premium_quota, R.string.premium_quota_description, R.string.puck_super_size_uploads);
        premiumFeatures.add(premiumQuotaFeature);
        premiumFeatures.add(superNotePremium);
        premiumFeatures.add(superNoteTemplatePremium);
        // Under the flag, premium adds TASK_LIST_COUNT, TASK_COUNT and OCR entries built inline,
        // so they are separate from pro's entries with the same keys.
        if (isShanghaiServer) {
            premiumFeatures.add(new Feature("TASK_LIST_COUNT", R.string.premium_task_list, R.string.premium_task_list_description, R.string.puck_task_list, true));
            premiumFeatures.add(new Feature("TASK_COUNT", R.string.premium_task, R.string.premium_task_description, R.string.puck_task, true));
            premiumFeatures.add(new Feature("OCR", R.string.premium_ocr, R.string.premium_ocr_description, R.string.puck_ocr, true));
        }
        premiumFeatures.add(new Feature("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search));
        premiumFeatures.add(templateFeature);
        // Premium always gets cooperationSpaceFeature, while pro gets moreCooperationSpaceFeature
        // only under the flag and never the plain one.
        premiumFeatures.add(cooperationSpaceFeature);
        premiumFeatures.add(multiPlatformFeature);
        if (isShanghaiServer) {
            premiumFeatures.add(everPenFeature);
            premiumFeatures.add(everScanFeature);
        }
        premiumFeatures.add(offlineFeature);
        premiumFeatures.add(clipperFeature);
        premiumFeatures.add(emailFeature);
        premiumFeatures.add(new Feature("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support));
        // ANNOTATE_PDFS, SCAN_BIZ_CARDS, PRESENTATION, NOTE_VERSIONING and CONTEXT exist only in
        // the premium and pro lists, so for BASIC these keys make getUpgradeServiceLevel return
        // the default level.
        premiumFeatures.add(new Feature("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate));
        premiumFeatures.add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam));
        premiumFeatures.add(new Feature("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode));
        premiumFeatures.add(new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again));
        premiumFeatures.add(new Feature("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context));
        premiumFeatures.add(shareFeature);
        premiumFeatures.add(passcodeFeature);
        premiumFeatures.add(boutiqueBookFeature);
        if (ConfigManager.getInstance().getConfig("showAdsInPricingTier", Boolean.FALSE)) {
            premiumFeatures.add(noAdsFeature);
        }

        // PRO
        proFeatures.add(unlimitedDeviceFeature);
        // Pro follows the premium layout with the pro quota, SuperNote and template variants, plus
        // the extra pro task entries under the flag.
        Feature proQuotaFeature = new Feature("QUOTA_LEVEL", R.string.pro_quota, R.string.pro_quota_description, R.string.puck_super_size_uploads);
        proFeatures.add(proQuotaFeature);
        proFeatures.add(superNotePro);
        proFeatures.add(superNoteTemplatePro);
        if (isShanghaiServer) {
            proFeatures.add(new Feature("TASK_LIST_COUNT", R.string.pro_task_list, R.string.pro_task_list_description, R.string.puck_task_list, true));
            proFeatures.add(new Feature("TASK_COUNT", R.string.pro_task, R.string.pro_task_description, R.string.puck_task, true));
            // proTaskFeature is added to the pro list only.
            proFeatures.add(proTaskFeature);
            proFeatures.add(new Feature("OCR", R.string.pro_ocr, R.string.pro_ocr_description, R.string.puck_ocr, true));
        }
        proFeatures.add(new Feature("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search));
        proFeatures.add(templateFeature);
        if (isShanghaiServer) {
            proFeatures.add(moreCooperationSpaceFeature);
        }
        proFeatures.add(multiPlatformFeature);
        if (isShanghaiServer) {
            proFeatures.add(everPenFeature);
            proFeatures.add(everScanFeature);
        }
        proFeatures.add(offlineFeature);
        proFeatures.add(clipperFeature);
        proFeatures.add(emailFeature);
        proFeatures.add(new Feature("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support));
        proFeatures.add(new Feature("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate));
        proFeatures.add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam));
        proFeatures.add(new Feature("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode));
        proFeatures.add(new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again));
        proFeatures.add(new Feature("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context));
        proFeatures.add(shareFeature);
        proFeatures.add(passcodeFeature);
        proFeatures.add(boutiqueBookFeature);
        if (ConfigManager.getInstance().getConfig("showAdsInPricingTier", Boolean.FALSE)) {
            proFeatures.add(noAdsFeature);
        }

        // BASIC FEATURE MAP
        basicFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.up_to_2_devices, R.string.up_to_2_devices_desc,  R.string.puck_desktop, ServiceLevel.BASIC));
        basicFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, ServiceLevel.BASIC));
        // In every map, the last constructor argument is the unlocking level: DEVICE_COUNT and
        // QUOTA_LEVEL take BASIC, OFFLINE and EMAIL take PLUS, and the other five keys take
        // PREMIUM. These entries are new objects, separate from those in the tier lists.
        basicFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline_basic, R.string.access_offline_desc, R.string.puck_offline_notebook, ServiceLevel.PLUS));
        basicFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.forward_email_basic, R.string.forward_email_desc, R.string.puck_email, ServiceLevel.PLUS));
        basicFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note, ServiceLevel.PREMIUM));
        basicFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode, ServiceLevel.PREMIUM));
        basicFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate, ServiceLevel.PREMIUM));
        basicFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM));
        basicFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history, ServiceLevel.PREMIUM));

        // PLUS FEATURE MAP
        plusFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, ServiceLevel.BASIC));
        // This map keeps the basic map's levels and icons. It changes only the DEVICE_COUNT,
        // OFFLINE and EMAIL text resources.
        plusFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, ServiceLevel.BASIC));
        plusFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook, ServiceLevel.PLUS));
        plusFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email, ServiceLevel.PLUS));
        plusFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note, ServiceLevel.PREMIUM));
        plusFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode, ServiceLevel.PREMIUM));
        plusFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate, ServiceLevel.PREMIUM));
        plusFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM));
        plusFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history, ServiceLevel.PREMIUM));

        // PREMIUM FEATURE MAP
        premiumFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, ServiceLevel.BASIC));
        premiumFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, ServiceLevel.BASIC));
        premiumFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook, ServiceLevel.PLUS));
        premiumFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email, ServiceLevel.PLUS));
        // For the five PREMIUM-level keys, the premium map swaps in the _premium title resources
        // and keeps the same descriptions and icons.
        premiumFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs_premium, R.string.search_in_docs_desc, R.string.puck_search_note, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes_premium, R.string.present_notes_desc, R.string.puck_presentation_mode, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf_premium, R.string.annotate_pdf_desc, R.string.puck_annotate, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards_premium, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history_premium, R.string.note_history_desc, R.string.puck_note_history, ServiceLevel.PREMIUM));
    }
}
