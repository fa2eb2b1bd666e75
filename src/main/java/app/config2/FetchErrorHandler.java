/*
 * Error consumer for a config request: on any failure it casts its callback to NoOpAction and
 * reloads that namespace's saved file.
 */
package app.config2;

import io.reactivex.functions.Consumer;

class FetchErrorHandler implements Consumer {
  final ConfigManager.FetchCallback callback;

  FetchErrorHandler(ConfigManager owner, ConfigManager.FetchCallback callback) {
    this.callback  = callback;
  }

  @Override
  public void accept(Object value) throws Exception {
    ConfigManager.NoOpAction d = (ConfigManager.NoOpAction)this.callback;
    d.fallback();
  }
}
