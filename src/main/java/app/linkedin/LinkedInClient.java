package app.linkedin;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.cardscan.OAuthToken;
import com.evernote.cardscan.OAuthTokenStore;

import java.util.ArrayList;

/**
 * Client of the LinkedIn service for business-card scanning. The LinkedIn service cannot be reached
 * from this build (plain stand-in): signing in and every profile, connection or invitation call
 * fail with a network error; whether an account is linked follows the LinkedIn token kept in the
 * {@link OAuthTokenStore}.
 */
public class LinkedInClient {

    /** The token store's slot of the LinkedIn token. */
    private static final short LINKEDIN_TOKEN = 4;
    private static final String MEMBER_ID_KEY = "linkedin_member_id";

    /** The error code of a call that went through (LinkedInException codes start after it). */
    public static final int NO_ERROR = 0;

    /**
     * The OAuth scopes the card scanner asks for: the member's profile and e-mail (to fill a card's
     * contact) and the network and messages (connections, invitations).
     */
    private static final String[] SCOPES = {"r_basicprofile", "r_emailaddress", "r_network", "w_messages"};

    private final Context context;
    private final SharedPreferences preferences;
    private final OAuthTokenStore tokenStore;

    public LinkedInClient(Context context, SharedPreferences preferences, OAuthTokenStore tokenStore) {
        this.context = context;
        this.preferences = preferences;
        this.tokenStore = tokenStore;
    }

    /** The scopes as the authorization URL's scope parameter: separated by encoded spaces. */
    public static String joinScopes() {
        StringBuilder scopes = new StringBuilder();
        for (String scope : SCOPES) {
            if (scopes.length() > 0) {
                scopes.append("%20");
            }
            scopes.append(scope);
        }
        return scopes.toString();
    }

    private static LinkedInException unreachable() {
        LinkedInException e = new LinkedInException();
        e.linkedInErrorCode = LinkedInException.ErrorCode.LinkedInErrorNetwork;
        return e;
    }

    /** Whether a LinkedIn account is linked (a LinkedIn token is stored). */
    public boolean hasAccount() {
        OAuthToken token = tokenStore.getToken(LINKEDIN_TOKEN);
        return token != null && token.token != null && !token.token.isEmpty();
    }

    /** The linked member's id, null when none is linked. */
    public String getMemberId() {
        return hasAccount() ? preferences.getString(MEMBER_ID_KEY, null) : null;
    }

    /** Unlinks the LinkedIn account. */
    public void logout() {
        tokenStore.setToken(LINKEDIN_TOKEN, null);
        preferences.edit().remove(MEMBER_ID_KEY).apply();
    }

    public Boolean requestAccessToken(String pin) throws LinkedInException {
        throw unreachable();
    }

    public LinkedInProfile getCurrentProfile() throws LinkedInException {
        throw unreachable();
    }

    public LinkedInProfile getProfileByEmail(String email) throws LinkedInException {
        throw unreachable();
    }

    public LinkedInProfile getProfileByUrl(String url) throws LinkedInException {
        throw unreachable();
    }

    public LinkedInProfile getProfileById(String id) throws LinkedInException {
        throw unreachable();
    }

    public ArrayList<LinkedInProfile> getConnections() throws LinkedInException {
        throw unreachable();
    }

    public Boolean sendInviteByEmail(String email, String firstName, String lastName, String subject,
                                     String body) throws LinkedInException {
        throw unreachable();
    }

    public Boolean sendInviteById(String id, String firstName, String lastName, String subject,
                                  String body) throws LinkedInException {
        throw unreachable();
    }
}
