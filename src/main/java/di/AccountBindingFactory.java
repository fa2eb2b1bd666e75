/*
 * Dagger Factory that builds a new AccountBinding around the account from its provider on each
 * get() call, with no caching.
 */
package di;

import com.evernote.client.BaseAccount;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountBindingFactory implements Factory {
  private final Provider<BaseAccount> provider;

  public AccountBindingFactory(Provider<BaseAccount> provider) {
    this.provider = provider;
  }

  @Override
  public Object get() {
    return new AccountBinding(provider.get());
  }
}
