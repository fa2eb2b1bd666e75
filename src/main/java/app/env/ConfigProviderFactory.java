/*
 * Dagger factory that builds a new ConfigProvider from the provider's current Settings on every
 * get call, keeping no instance.
 */
package app.env;

import dagger.internal.Factory;
import javax.inject.Provider;
import settings.Settings;

public final class ConfigProviderFactory implements Factory {
  private final Provider<Settings> provider;

  public ConfigProviderFactory(Provider<Settings> provider) {
    this.provider = provider;
  }

  @Override
  public Object get() {
    return new ConfigProvider(provider.get());
  }
}
