/*
 * Dagger factory that builds a new FreeTrialInterstitialViewModel on each get, passing it the
 * analytics tracker fetched from the injected provider at that moment.
 */
package app.freetrial;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreeTrialInterstitialViewModelProvider implements Factory<FreeTrialInterstitialViewModel> {
  private final Provider<AnalyticsTracker> provider;

  public FreeTrialInterstitialViewModelProvider(Provider<AnalyticsTracker> provider) {
    this.provider = provider;
  }

  @Override
  public FreeTrialInterstitialViewModel get() {
    return new FreeTrialInterstitialViewModel(this.provider.get());
  }
}
