// Part of the services stand-in (see StandInService): the user store (version check, bootstrap
// profile, e-mail check, sign-in, the user, its URLs and its free subscription, the bound-phone
// check and the account's deletion) and the sign-up, one-time code and password reset forms.
package standin;

import app.auth.IdentityType;
import app.auth.PhoneNumberInfo;
import app.auth.ServiceLevel;
import app.auth.ShareRecord;
import app.auth.SubscriptionStatus;
import com.sun.net.httpserver.HttpExchange;
import edam.AccountInfo2;
import edam.BootstrapInfo;
import edam.EmailCheckRequest;
import edam.ProfileSettings;
import errors.AuthException;
import errors.ErrorCode;
import identity.EmailCheckResult;
import identity.Identity;
import identity.IdentityInfo;
import identity.IdentityStatus;
import identity.LoginStatus;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import standin.StandInService.Account;
import userstore.AuthenticationParameters;
import userstore.AuthenticationResult;
import userstore.UserUrls;

final class SignInRoutes {

    /** The user store: /edam/user. */
    static final String USER_STORE = "/edam/user";

    /** The one profile answered: the China service, the one this build's own defaults name. */
    static final String PROFILE = "Evernote-China";

    /** How long a token lasts (the client refreshes it before). */
    static final long TOKEN_LIFETIME = 365L * 24 * 3600 * 1000;

    private final StandInService s;
    /** One-time code sessions: id to {recipient, "verified" once its code was checked}. */
    private final Map<String, String[]> otpSessions = new HashMap<>();
    /** The code of each account's last passed bound-phone check, which confirms its deletion. */
    private final Map<Integer, String> checkedCodes = new HashMap<>();

    private SignInRoutes(StandInService s) {
        this.s = s;
    }

    static void register(StandInService s) {
        SignInRoutes r = new SignInRoutes(s);
        s.thrift(USER_STORE, "checkVersion", call -> call.i32(2) == 1 && call.i32(3) <= 28);
        s.thrift(USER_STORE, "getBootstrapInfo", call -> r.bootstrap());
        s.thrift(USER_STORE, "getYxBootstrapInfo", call -> r.bootstrap());
        s.thrift(USER_STORE, "checkEmail", call -> r.checkEmail(call.struct(1, new EmailCheckRequest()).getUsernameOrEmail()));
        s.thrift(USER_STORE, "authenticate", call -> r.authenticate(call.struct(1, new AuthenticationParameters())));
        s.thrift(USER_STORE, "refreshAuthentication", call -> r.authResult(s.account(call.string(1))));
        s.thrift(USER_STORE, "getUser", call -> r.user(s.account(call.string(1))));
        s.thrift(USER_STORE, "getUserUrls", call -> r.urls(s.account(call.string(1))));
        s.thrift(USER_STORE, "getSubscriptionInfo", call -> r.subscription(s.account(call.string(1))));
        s.thrift(USER_STORE, "authenticateToBusiness", call -> r.authResult(WorkspaceRoutes.member(s.account(call.string(1)))));
        s.thrift(USER_STORE, "verifyOneTimePassword", call -> r.verifyBoundPhone(s.account(call.string(1)),
                call.struct(2, new identity.TemplateGalleryState())));
        s.thrift(USER_STORE, "dralaLio", call -> r.expunge(s.account(call.string(1)), call.string(2)));
        s.thrift(USER_STORE, "revokeToken", call -> {
            s.account(call.string(1)).token = null;
            return null;
        });
        s.route("/RegistrationUrls.action", ex -> StandInService.json(ex, 200,
                "{\"clientVersion\":\"1\",\"registerUrl\":\"" + s.baseUrl() + "/Register.action\"}"));
        s.route("/Register.action", r::registerForm);
        s.route("/CheckUsername.action", ex -> {
            Map<String, String> f = StandInService.form(ex);
            boolean known = s.findAccount(f.get("username")) != null;
            // the phone-binding check (it sends a viewMode) answers 200 free, 409 taken, 400 not a phone
            StandInService.json(ex, 200, "{\"status\":" + (f.get("viewMode") == null ? (known ? 1 : 0)
                    : !isPhone(f.get("username")) ? 400 : known ? 409 : 200) + "}");
        });
        s.route("/SendOneTimePassword.action", r::sendOneTimePassword);
        s.route("/PreResetPassword.action", r::verifyOneTimePassword);
        s.route("/ResetPassword.action", r::resetPassword);
    }

    private BootstrapInfo bootstrap() {
        ProfileSettings settings = new ProfileSettings();
        settings.setServiceHost(s.host());
        settings.setWebUiUrl(s.baseUrl());
        settings.setMarketingUrl(s.baseUrl());
        settings.setSupportUrl(s.baseUrl() + "/support");
        settings.setCardscanUrl(s.baseUrl() + CaptureRoutes.CARD_SCAN);
        settings.setAccountEmailDomain("localhost");
        settings.setEnableSharedNotebooks(true);
        settings.setEnableSingleNoteSharing(true);
        settings.setIsShowENLogin(true);
        settings.setIsShowENRegister(true);
        AccountInfo2 profile = new AccountInfo2();
        profile.setName(PROFILE);
        profile.setSettings(settings);
        BootstrapInfo info = new BootstrapInfo();
        info.setProfiles(new ArrayList<>(List.of(profile)));
        return info;
    }

    private static boolean isPhone(String login) {
        return login != null && login.matches("1\\d{10}");
    }

    private static Identity identity(String content, IdentityType type, IdentityStatus status) {
        Identity identity = new Identity();
        identity.setContent(content);
        identity.setType(type);
        identity.setStatus(status);
        return identity;
    }

    /** How the login can sign in: with a password when an account has it, else not found (by kind). */
    private EmailCheckResult checkEmail(String login) {
        EmailCheckResult result = new EmailCheckResult();
        IdentityInfo info = new IdentityInfo();
        Account account = s.findAccount(login);
        if (login == null || login.trim().isEmpty()) {
            result.setLoginStatus(LoginStatus.INVALID_FORMAT);
            return result;
        } else if (account == null) {
            result.setLoginStatus(LoginStatus.NOT_FOUND);
            info.setIdentity(isPhone(login) ? identity(login, IdentityType.PHONE_NUMBER, IdentityStatus.NOT_FOUND_PHONE)
                    : login.contains("@") ? identity(login, IdentityType.EMAIL, null)
                    : identity(login, IdentityType.USERNAME, IdentityStatus.NOT_FOUND_USERNAME));
        } else {
            result.setLoginStatus(LoginStatus.PASSWORD);
            List<Identity> all = new ArrayList<>();
            if (account.email != null) {
                all.add(identity(account.email, IdentityType.EMAIL, null));
            }
            if (account.phone != null) {
                all.add(identity(account.phone, IdentityType.PHONE_NUMBER, IdentityStatus.PHONE_NUMBER));
            }
            info.setIdentity(login.equalsIgnoreCase(account.phone) ? all.get(all.size() - 1)
                    : login.equalsIgnoreCase(account.email) ? all.get(0)
                    : identity(account.username, IdentityType.USERNAME, account.phone != null ? IdentityStatus.PHONE_NUMBER : null));
            info.setIdentities(all);
        }
        result.setIdentityInfo(info);
        return result;
    }

    /**
     * Only the login and password are checked in this stub; the other fields of the parameters,
     * such as the consumer key and secret that the real user store validates, are ignored.
     */
    private AuthenticationResult authenticate(AuthenticationParameters params) throws AuthException {
        Account account = s.findAccount(params.getUsernameOrEmail());
        if (account == null || !account.active) {
            AuthException e = new AuthException(ErrorCode.INVALID_AUTH);
            e.setParameter("username");
            throw e;
        }
        if (params.getPassword() == null || !params.getPassword().equals(account.password)) {
            AuthException e = new AuthException(ErrorCode.INVALID_AUTH);
            e.setParameter("password");
            throw e;
        }
        if (account.token == null) {
            s.newToken(account);   // a sign-in while a token is live (the password re-check) keeps it
        }
        return authResult(account);
    }

    private AuthenticationResult authResult(Account account) {
        AuthenticationResult result = new AuthenticationResult();
        long now = System.currentTimeMillis();
        result.setCurrentTime(now);
        result.setExpiration(now + TOKEN_LIFETIME);
        result.setAuthenticationToken(account.token);
        result.setUser(user(account));
        UserUrls urls = urls(account);
        result.setNoteStoreUrl(urls.getNoteStoreUrl());
        result.setWebApiUrlPrefix(urls.getWebApiUrlPrefix());
        result.setUrls(urls);
        return result;
    }

    private ShareRecord user(Account account) {
        ShareRecord user = new ShareRecord();
        user.setId(account.id);
        user.setUsername(account.username);
        user.setEmail(account.email);
        user.setName(account.name);
        // Every account is placed on shard s1 here, whereas the real service reports the shard
        // that holds that user's data.
        user.setShardId("s1");
        user.setBusinessUserInfo(WorkspaceRoutes.business(account));
        if (account.phone != null) {
            PhoneNumberInfo phone = new PhoneNumberInfo();
            phone.setPhoneNumber(account.phone);
            user.setLoginChannels(phone);
        }
        return user;
    }

    /** The account's service URLs, all on this stand-in (shard s1). */
    private UserUrls urls(Account account) {
        String shard = s.baseUrl() + "/shard/s1";
        UserUrls urls = new UserUrls();
        urls.setNoteStoreUrl(shard + "/notestore");
        urls.setWebApiUrlPrefix(shard + "/");
        urls.setUserStoreUrl(s.baseUrl() + USER_STORE);
        urls.setUtilityUrl(shard + "/utility");
        urls.setMessageStoreUrl(s.baseUrl() + "/edam/message");
        urls.setCommunicationEngineUrl(s.baseUrl() + "/commengine");
        return urls;
    }

    /** Every account is free: no subscription, nothing pending, the paid levels open to purchase. */
    private SubscriptionStatus subscription(Account account) {
        // The status is fixed in this stub: it never reflects a purchase, while the real service
        // answers with the account's actual subscription.
        SubscriptionStatus status = new SubscriptionStatus();
        status.setCurrentTime(System.currentTimeMillis());
        status.setCurrentlySubscribed(false);
        status.setSubscriptionRecurring(false);
        status.setSubscriptionPending(false);
        status.setSubscriptionCancellationPending(false);
        status.setServiceLevelsEligibleForPurchase(EnumSet.of(ServiceLevel.PLUS, ServiceLevel.PREMIUM, ServiceLevel.PRO));
        return status;
    }

    private static String error(String code) {
        return "{\"success\":false,\"errors\":[{\"code\":\"" + code + "\"}]}";
    }

    /** Sign-up: an e-mail, or a mobile number with the code sent to it; the name, e-mail and number must be free. */
    private void registerForm(HttpExchange ex) throws IOException {
        Map<String, String> f = StandInService.form(ex);
        String email = f.get("email");
        String phone = f.get("mobileNumber");
        String password = f.get("password");
        String answer;
        synchronized (s) {
            if (phone != null && !verified(f.get("sessionId"), phone, f.get("otp"))) {
                answer = error("otp.intergrity.check");
            } else if (email == null && phone == null) {
                answer = error("email.required");
            } else if (s.findAccount(email) != null || s.findAccount(phone) != null
                    || s.findAccount(f.get("username")) != null) {
                answer = error(s.findAccount(email) != null ? "email.taken" : "username.taken");
            } else if (password == null || password.length() < 6) {
                answer = error("validation.minlength.valueTooShort");
            } else {
                Account account = s.newAccount();
                account.email = email;
                account.phone = phone;
                account.username = f.get("username") != null ? f.get("username")
                        : email != null ? email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'))
                        : phone;
                account.name = account.username;
                account.password = password;
                account.active = true;
                NoteStoreRoutes.signedUp(account);
                System.out.println("standin: registered user " + account.id + " (" + (email != null ? email : phone) + ")");
                answer = "{\"success\":true,\"userId\":" + account.id + "}";
            }
        }
        StandInService.json(ex, 200, answer);
    }

    /** A code for a phone number (or the number of the account of a user name), printed for the user. */
    private void sendOneTimePassword(HttpExchange ex) throws IOException {
        Map<String, String> f = StandInService.form(ex);
        String recipient = f.get("recipient");
        String phone = recipient;
        if ("username".equals(f.get("recipientType"))) {
            Account account = s.findAccount(recipient);
            if (account == null || account.phone == null) {
                StandInService.json(ex, 200, error("recipient.not.found"));
                return;
            }
            phone = account.phone;
        } else if (!isPhone(recipient)) {
            StandInService.json(ex, 200, error("recipient.invalid"));
            return;
        }
        s.newCode("sms", recipient);
        String id = UUID.randomUUID().toString();
        synchronized (s) {
            otpSessions.put(id, new String[] {recipient, null});
        }
        StandInService.json(ex, 200, "{\"success\":true,\"sessionId\":\"" + id + "\",\"phoneNumber\":\"" + phone + "\"}");
    }

    /** Checks the code of the session; a matching code marks the session verified (once). */
    private boolean verified(String sessionId, String recipient, String otp) {
        synchronized (s) {
            String[] session = otpSessions.get(sessionId);
            if (session == null || !session[0].equalsIgnoreCase(recipient)) {
                return false;
            }
            if (session[1] == null && (s.useCode("sms", recipient, otp) || s.useCode("reset", recipient, otp))) {
                session[1] = "verified";
            }
            return session[1] != null;
        }
    }

    /** The bound-phone check: the code of a session sent to the account's own number; another number is refused. */
    private boolean verifyBoundPhone(Account account, identity.TemplateGalleryState otp) throws AuthException {
        String[] session;
        synchronized (s) {
            session = otpSessions.get(otp.getSessionId());
        }
        if (account.phone == null || session == null || !account.phone.equals(session[0])) {
            AuthException e = new AuthException(ErrorCode.PERMISSION_DENIED);
            e.setParameter("phone");
            throw e;
        }
        boolean ok = s.useCode("sms", account.phone, otp.getCode());
        if (ok) {
            synchronized (s) {
                checkedCodes.put(account.id, otp.getCode());
            }
        }
        return ok;
    }

    /** Deletes the account when code is the one that its bound-phone check verified. */
    private boolean expunge(Account account, String code) {
        synchronized (s) {
            if (code == null || !code.equals(checkedCodes.get(account.id))) {
                return false;
            }
            checkedCodes.remove(account.id);
            s.removeAccount(account);
        }
        System.out.println("standin: deleted user " + account.id);
        return true;
    }

    private void verifyOneTimePassword(HttpExchange ex) throws IOException {
        Map<String, String> f = StandInService.form(ex);
        StandInService.json(ex, 200, verified(f.get("sessionId"), f.get("recipient"), f.get("otp"))
                ? "{\"success\":true,\"twoFactor\":false,\"sessionId\":\"" + f.get("sessionId") + "\"}"
                : error("otp.intergrity.check"));
    }

    /**
     * With a verified code session and a new password: sets the password of the account of the
     * recipient. With a user name or e-mail only: sends (prints) a reset code to the account.
     */
    private void resetPassword(HttpExchange ex) throws IOException {
        Map<String, String> f = StandInService.form(ex);
        String answer;
        synchronized (s) {
            if (f.containsKey("recipient")) {
                Account account = s.findAccount(f.get("recipient"));
                String password = f.get("newPassword");
                String[] session = otpSessions.get(f.get("sessionId"));
                if (session == null || session[1] == null || !session[0].equalsIgnoreCase(f.get("recipient"))) {
                    answer = error("otp.intergrity.check");
                } else if (account == null) {
                    answer = error("password.reset.user.invalid");
                } else if (password == null || password.length() < 6) {
                    answer = error("validation.minlength.valueTooShort");
                } else if (password.equals(account.password)) {
                    answer = error("password.reset.identical.with.last");
                } else {
                    account.password = password;
                    if ("true".equals(f.get("revokeAllSessions"))) {
                        account.token = null;
                    }
                    otpSessions.remove(f.get("sessionId"));
                    answer = "{\"success\":true}";
                }
            } else {
                Account account = s.findAccount(f.get("email") != null ? f.get("email") : f.get("username"));
                if (account == null) {
                    answer = error("password.reset.user.invalid");
                } else {
                    String to = account.email != null ? account.email : account.phone;
                    s.newCode("reset", to);
                    String id = UUID.randomUUID().toString();
                    otpSessions.put(id, new String[] {to, null});
                    answer = "{\"success\":true}";
                }
            }
        }
        StandInService.json(ex, 200, answer);
    }
}
