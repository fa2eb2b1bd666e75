/*
 * Dagger factory that wraps the Context from its provider in a new ContextHolder on every get
 * call, keeping no instance.
 */
package app.provider;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextFactory implements Factory {
  private final Provider<Context> contextProvider;

  public ContextFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return new ContextHolder(contextProvider.get());
  }
}
