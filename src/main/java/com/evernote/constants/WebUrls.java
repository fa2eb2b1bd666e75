/*
 * Builds web urls and disclaimer html, and checks a host against a set of known service hosts.
 * isTrustedHost merges a fixed host set with hosts taken from every account's urls and from the
 * selected bootstrap profile. It caches the merged set in a static field only while a user is
 * logged in. Terms links depend on login and account state.
 */
package com.evernote.constants;

import util.ApiHelpers;

import android.net.Uri;
import android.support.v4.media.b_2;

import com.evernote.billing.BillingUtil;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.DisplayUtil;
import com.evernote.util.AppComponents;

import edam.AccountInfo2;
import edam.ProfileSettings;
import app.config2.ConfigManager;
import logging.Logger2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WebUrls {

    protected static final Logger2 logger = Logger2.getLogger(WebUrls.class);

    /**
     * Read once when the class is initialized, so later changes to the release properties are not
     * seen.
     */
    public static final String defaultUrl = AppComponents.releaseProperties().getDefaultUrl();

    private static final Set<String> TRUSTED_HOSTS = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("vendor.example");
            add("stage.vendor.example");
            add("sandbox.vendor.example");
            add("app.preprod.vendor.example");

            add("www.vendor-cn.example");
            add("stage-www.vendor-cn.example");
            add("app.vendor-cn.example");
            add("stage.vendor-cn.example");
        }
    });

    /**
     * Filled by isTrustedHost and read only while logged in, so while logged out the set is
     * rebuilt on every call.
     */
    private static Set<String> trustedHostCache;

    /**
     * appendQueryParameter encodes the nested catalog url, so its own query survives as a single
     * targetUrl parameter. For example, two products give targetUrl holding
     * "<service>/commerce/catalog?sku=A&sku=B", each sku converted by BillingUtil.
     */
    public static String buildAuthTokenUrl(final String serviceUrl, final String[] productIdentifiers, final String web_auth_token) {
        final Uri.Builder uriBuilder = Uri.parse(serviceUrl + "/commerce/catalog").buildUpon();
        for (String productIdentifier : productIdentifiers) {
            uriBuilder.appendQueryParameter("sku", com.evernote.billing.BillingUtil.getWebBillingItemCode(productIdentifier));
        }

        final Uri authUri = Uri.parse(serviceUrl)
                .buildUpon()
                .appendPath("setAuthToken")
                .appendQueryParameter("auth", web_auth_token)
                .appendQueryParameter("targetUrl", uriBuilder.toString()).build();
        return authUri.toString();
    }

    public static String getDisclaimerHtml(String styleCss, String optionalLablel) {
        return formatDisclaimerHtml(styleCss, optionalLablel, true);
    }

    /**
     * styleCss is a format string whose placeholders receive the terms link, a closing tag, the
     * privacy link and a closing tag, in that order. optionalLablel comes first when it is not
     * null, so the format needs four or five placeholders. With workChat and no selected bootstrap
     * profile, the result is an empty string.
     */
    public static String formatDisclaimerHtml(String styleCss, String optionalLablel, boolean workChat) {
        String marketingURL;
        if (workChat) {
            if (BootstrapManager.getInstance().getSelectedBootstrapProfile() == null) {
                return "";
            }
            marketingURL = BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings().getMarketingUrl();
        } else {
            marketingURL = ConfigManager.getInstance().getConfig("landing_disclaimer_url", "https://www.vendor-cn.example");
        }
        final String tos = "<a href=\"" + getTermsUrl(marketingURL) + "\">";
        final String privacy = "<a href=\"" + getPrivacyUrl(marketingURL) + "\">";
        final String endLink = "</a>";
        if (optionalLablel == null) {
            return String.format(styleCss, tos, endLink, privacy, endLink);
        } else {
            return String.format(styleCss, optionalLablel, tos, endLink, privacy, endLink);
        }
    }

    public static String getPlatformName() {
        return DisplayUtil.isTablet2() ? "android_tablet" : "android_phone";
    }

    /**
     * A baseUrl ending in "/" yields a double slash in the result.
     */
    public static String getPrivacyUrl(String baseUrl) {
        return baseUrl + "/" + "legal-privacy/evertime/";
    }

    public static String getTermsUrl(String baseUrl) {
        // A logged-in user whose current account is not enabled gets a fixed terms url whatever
        // baseUrl is.
        if (AppComponents.accountManager().isLoggedIn() && !ApiHelpers.isCurrentAccountEnabled()) {
            return "https://www.vendor-cn.example/en/legal/tos/";
        } else {
            return baseUrl + "/" + "legal/tos/evertime/";
        }
    }

    /**
     * Compares the whole host string exactly, so a subdomain of a listed host matches only if that
     * subdomain is listed itself.
     */
    public static boolean isTrustedHost(String host) {
        if (AppComponents.accountManager().isLoggedIn() && trustedHostCache != null) {
            return trustedHostCache.contains(host);
        }
        final HashSet<String> trustedUrls = new HashSet<String>();
        final HashSet<String> trustedHosts = new HashSet<String>(TRUSTED_HOSTS);
        Iterator<?> iterator = b_2.accountsIterator();
        while (iterator.hasNext()) {
            // Each account's service host is added directly, while its urls go into trustedUrls so
            // that only their hosts reach the set.
            AppAccountInfo info = ((BaseAccount) iterator.next()).getInfo();
            trustedHosts.add(info.getServiceHost());
            trustedUrls.add(info.getWebPrefixUrl());
            trustedUrls.add(info.getNoteStoreUrl());
            trustedUrls.add(info.getUtilityApiUrl());
            trustedUrls.add(info.getMessageStoreUrl());
            trustedUrls.add(info.getCommunicationEngineUrl());
            trustedUrls.add(info.getBizWebApiPrefix());
            trustedUrls.add(info.getWebSocketUrl());
            trustedUrls.add(info.getWebUiUrl());
            trustedUrls.add(info.getServerUrl());
        }

        AccountInfo2 currentProfile = BootstrapManager.getInstance().getSelectedBootstrapProfile();
        if (null != currentProfile && null != currentProfile.getSettings()) {
            ProfileSettings settings = currentProfile.getSettings();
            trustedHosts.add(settings.getServiceHost());
            trustedUrls.add(settings.getMarketingUrl());
            trustedUrls.add(settings.getSupportUrl());
            trustedUrls.add(settings.getCardscanUrl());
            // The email domain also goes through url parsing. A bare domain has no scheme, so it
            // parses with a null host and is dropped.
            trustedUrls.add(settings.getAccountEmailDomain());
        }

        trustedUrls.add("https://help.vendor.example/hc/articles/209129077?layout=tight");
        trustedUrls.add("https://help.vendor.example/hc/articles/209126867?layout=tight");

        // Only hosts are kept; null from a url without a host is removed after the loop.
        for (String url : trustedUrls) {
            try {
                trustedHosts.add(Uri.parse(url).getHost());
            } catch (Exception e) {
                logger.warn("Couldn't parse trustedUrl: " + url, null);
            }
        }
        trustedHosts.remove(null);
        // Storing the set only while logged in pairs with the check at the top, so a logged-out
        // call leaves no cache behind.
        if (AppComponents.accountManager().isLoggedIn()) {
            trustedHostCache = trustedHosts;
        }
        return trustedHosts.contains(host);
    }

    public static boolean isTwoStepHelpUrl(String url) {
        // Matches a substring anywhere in the url, including its query; null gives false.
        return url != null && url.contains("TwoStepHelp.action");
    }

    /**
     * The exclusion is needed because "QuotaCheckout.action" itself contains "Checkout.action".
     * Null gives false.
     */
    public static boolean isCheckoutUrl(String url) {
        return url != null && (url.contains("Checkout.action") || url.contains("subscriptions"))
                && !url.contains("QuotaCheckout.action");
    }
}
