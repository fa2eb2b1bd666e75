/*
 * Registry item exposing one test over an account, an email address and a URL.
 */
package linkedin.support;

import app.deeplink.ItemRegistry;

import com.evernote.client.BaseAccount;

public interface ProfileMatcher extends ItemRegistry.RegistryItem {

    boolean matches(BaseAccount account, String email, String url);
}
