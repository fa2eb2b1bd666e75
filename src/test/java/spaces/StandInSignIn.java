package spaces;

import com.evernote.client.BaseAccount;
import com.evernote.client.ThriftClients;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import start.AppStart;
import userstore.AuthenticationParameters;
import userstore.AuthenticationResult;

/**
 * Test helper: an account that the services stand-in knows, stored as a sign-in leaves it (its
 * user id, token and service address): signed up through the service's form, signed in through
 * its user store.
 */
public final class StandInSignIn {

    private StandInSignIn() {}

    public static BaseAccount signIn(String username) {
        String host = AppStart.standIn();
        try {
            HttpURLConnection form = (HttpURLConnection) new URL("https://" + host + "/Register.action").openConnection();
            form.setDoOutput(true);
            try (OutputStream out = form.getOutputStream()) {
                out.write(("email=" + username + "%40example.com&username=" + username + "&password=secret1")
                        .getBytes(StandardCharsets.UTF_8));
            }
            form.getInputStream().close();
            AuthenticationParameters params = new AuthenticationParameters();
            params.setUsernameOrEmail(username);
            params.setPassword("secret1");
            AuthenticationResult result = ThriftClients.userStoreForHost(host, null, null).authenticate(params);
            BaseAccount account = AppStart.signIn(result.getUser().getId(), username);
            account.info().setAuthToken(result.getAuthenticationToken(), true);
            account.info().setServiceUrl(ThriftClients.serviceUrl(host), true);
            return account;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in sign-in failed", e);
        }
    }
}
