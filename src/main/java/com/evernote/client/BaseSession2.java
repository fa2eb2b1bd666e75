/*
 * Builds an ordered list of bootstrap server URLs from the locale and any overrides, connects to
 * the first server that answers and passes the version check, and fetches bootstrap profile info
 * from it. The constructor fills serviceUrls. On first use, getBootstrapInfo3 calls
 * tryBootstrapServers, which sets bootstrapClient, serviceUrl and connected. It then asks for the
 * regional bootstrap info and falls back to the plain bootstrap info when that yields nothing. The
 * result pairs the connected URL with the info, and its nested class offers a deferred email check
 * against the helper's current service host.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.thrift.TException;
import com.evernote.ui.helper.BootstrapHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;

import edam.AccountInfo2;
import userstore.BootstrapClient;
import edam.BootstrapInfo;
import edam.EmailCheckRequest;
import identity.EmailCheckResult;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import logging.Logger2;
import net.HttpClientFactory;
import net.UserAgentInterceptor;
import util.ApiHelpers;

public class BaseSession2 {
    /**
     * Every Locale constant here has the language code zh, so the set holds just that code and
     * matching ignores country.
     */
    protected static final Set<String> chineseLanguages = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add(Locale.TRADITIONAL_CHINESE.getLanguage());
            add(Locale.CHINESE.getLanguage());
            add(Locale.CHINA.getLanguage());
            add(Locale.SIMPLIFIED_CHINESE.getLanguage());
        }
    });
    protected static final Logger2 logger = Logger2.forClass(BaseSession2.class);
    /**
     * Set by tryBootstrapServers to the client of the first server that passed the version check;
     * later calls reuse it while connected is true.
     */
    protected BootstrapClient bootstrapClient;
    protected boolean connected;
    protected Locale locale;
    protected BootstrapManager.BootstrapOverrides overrides;
    /**
     * URL of the connected server, returned in each BootstrapResult.
     */
    protected String serviceUrl;
    /**
     * Candidate servers, tried in this order.
     */
    protected ArrayList<String> serviceUrls;
    protected int timeout;
    protected String userAgent;

    public static class BootstrapResult {
        private BootstrapInfo info;
        private String url;

        public BootstrapResult(String str, BootstrapInfo bootstrapInfo) {
            this.url = str;
            this.info = bootstrapInfo;
        }

        public String getUrl() {
            return this.url;
        }

        public BootstrapInfo getInfo() {
            return this.info;
        }

        /**
         * Nothing runs until the Single is subscribed. Each subscription builds a new client for
         * the helper's current service host, not for this result's URL, and sends the given
         * username or email in the check request.
         */
        public Single<EmailCheckResult> checkEmailExists2(@NonNull final String str) {
            return RxJavaPlugins.onAssembly(new SingleFromCallable<EmailCheckResult>(new Callable<EmailCheckResult>() {
                @Override
                public EmailCheckResult call() throws Exception {
                    File file = new File(AppComponents.file().getPath(0));
                    String serviceHost = BootstrapHelper.getInstance().getServiceHost();
                    logger.debug("checkEmailExists(): " + serviceHost, null);
                    BootstrapClient client = ThriftClients.userStoreForHost(serviceHost, null, file);
                    EmailCheckRequest emailCheckRequest = new EmailCheckRequest();
                    emailCheckRequest.setUsernameOrEmail(str);
                    return client.checkEmail(emailCheckRequest);
                }
            }));
        }
    }

    /**
     * Connects on first use, then asks the connected server for regional bootstrap info in this
     * session's locale. A TException in that block is logged and the plain getBootstrapInfo call
     * is tried next; any other exception reaches the caller. The info in the returned result is
     * null when both calls produce nothing.
     */
    public BootstrapResult getBootstrapInfo3() throws Exception {
        logger.debug("getBootstrapInfo()", null);
        int i = CrashReporter.NONE;
        String languageTag = this.locale.toLanguageTag();
        BootstrapInfo bootstrapInfo = null;
        try {
            if (!this.connected) {
                tryBootstrapServers();
            }
            logger.debug("getBootstrapInfo(): locale:" + languageTag, null);
            // With the test flag on, the China locale is requested whatever this.locale is.
            if (com.evernote.AppPreferences.TestPreferences.FeatureFlags.isEnabled()) {
                logger.debug("getBoostrapInfo(): test option for defaulting to china profile is on ", null);
                bootstrapInfo = this.bootstrapClient.getYxBootstrapInfo(Locale.CHINA.toString());
                // Only a list of exactly two is reordered: remove(1) takes the second profile and
                // add(0, …) puts it first, so [A, B] becomes [B, A].
                if (bootstrapInfo != null && bootstrapInfo.getProfiles() != null && bootstrapInfo.getProfiles().size() == 2) {
                    logger.debug("getBoostrapInfo(): profile size is 2, switching order of profiles so china is set to the default", null);
                    bootstrapInfo.getProfiles().add(0, bootstrapInfo.getProfiles().remove(1));
                }
            } else {
                bootstrapInfo = this.bootstrapClient.getYxBootstrapInfo(languageTag);
            }
        } catch (TException e) {
            logger.error("error getting yxbootstrap info", e);
        }
        if (bootstrapInfo == null) {
            try {
                bootstrapInfo = this.bootstrapClient.getBootstrapInfo(languageTag);
            } catch (TException e2) {
                logger.error("error getting bootstrap info", e2);
            }
        }
        // Logging only; the profiles are listed but not changed.
        if (bootstrapInfo != null) {
            Logger2 logger2 = logger;
            List<AccountInfo2> profiles = bootstrapInfo.getProfiles();
            if (profiles != null) {
                logger2.debug("printBootstrapInfo(): Starting", null);
                for (AccountInfo2 accountInfo2 : profiles) {
                    logger2.debug("printBootstrapInfo(): " + BootstrapManager.describeProfile(accountInfo2), null);
                }
            } else {
                logger2.debug("printBootstrapInfo(): Profiles are null", null);
            }
        }
        return new BootstrapResult(this.serviceUrl, bootstrapInfo);
    }

    public BaseSession2() {
        this(null, 0);
    }

    /**
     * A non-empty str becomes the single candidate URL; otherwise the list is built from the
     * locale and the overrides. i is stored as timeout.
     */
    public BaseSession2(String str, int i) {
        Locale locale = Locale.getDefault();
        this.serviceUrls = new ArrayList<>();
        this.timeout = 0;
        this.connected = false;
        this.serviceUrls.clear();
        BootstrapManager.BootstrapOverrides loadBootstrapOverrides = BootstrapManager.loadBootstrapOverrides();
        this.overrides = loadBootstrapOverrides;
        // A locale from the bootstrap overrides file wins over the device default.
        if (loadBootstrapOverrides.getLocale() != null) {
            this.locale = this.overrides.getLocale();
        } else {
            this.locale = locale;
        }
        if (str == null || str.length() == 0) {
            // Chinese locales get the China server added first so it is tried before the
            // international one. For example, a zh device with no overrides ends with two entries,
            // China then international. Other locales get only the international entry.
            if (chineseLanguages.contains(this.locale.getLanguage())) {
                if (!TextUtils.isEmpty(this.overrides.getChinaUrl())) {
                    this.serviceUrls.add(this.overrides.getChinaUrl());
                    logger.debug("BootstrapSession(): add china server url from overrides", null);
                } else {
                    this.serviceUrls.add("https://app.cn-notes.example");
                    logger.debug("BootstrapSession(): add china bootstrap server", null);
                }
            }
            // The international entry is added in every default case, so the list is never empty.
            if (!TextUtils.isEmpty(this.overrides.getIntlUrl())) {
                this.serviceUrls.add(this.overrides.getIntlUrl());
                logger.debug("BootstrapSession(): add international server url from overrides", null);
            } else {
                this.serviceUrls.add("https://app.cn-notes.example");
                logger.debug("BootstrapSession(): add international bootstrap server", null);
            }
        } else {
            this.serviceUrls.add(str);
            logger.debug("BootstrapSession(): add provided service url (may be null)", null);
        }
        this.timeout = i;
        int mode = HttpClientFactory.FLAG_NONE;
        this.userAgent = UserAgentInterceptor.getUserAgent();
    }

    /**
     * Tries each URL in list order and keeps the first whose client passes
     * UnsupportedVersionChecker. A failing URL is logged and the next one is tried, except the
     * last, whose exception is rethrown. An unsupported version aborts at once. Since the list is
     * never empty, the method either connects or throws. If the file path lookup fails, the client
     * is built with a null file.
     */
    private void tryBootstrapServers() throws Exception {
        File file;
        int i = 0;
        try {
            file = new File(AppComponents.file().getPath(0));
        } catch (Exception e) {
            logger.error(ApiHelpers.newBuilderWith("BaseSession::error").append(e.toString()).toString(), null);
            file = null;
        }
        Iterator<String> it = this.serviceUrls.iterator();
        while (it.hasNext()) {
            String next = it.next();
            i++;
            try {
                // this.timeout is not applied per call: the HTTP transport uses the shared
                // HTTP client's timeouts.
                this.bootstrapClient = ThriftClients.userStoreForHost(next, null, file);
                UnsupportedVersionChecker.checkVersion(this.bootstrapClient, this.userAgent);
                this.connected = true;
                this.serviceUrl = next;
                return;
            } catch (UnsupportedVersionChecker.UnsupportedVersionException e2) {
                throw e2;
            } catch (Exception e3) {
                // i counts the URLs tried so far, so reaching the list size means no candidate
                // remains; with two URLs, the second failure is thrown.
                if (i >= this.serviceUrls.size()) {
                    throw e3;
                }
                logger.error("Error contacting bootstrap server=" + next, e3);
            }
        }
    }
}
