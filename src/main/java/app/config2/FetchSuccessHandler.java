/*
 * Success consumer for a config request: a non-null JSON reply is merged into the owner's map and
 * saved as text under its namespace, while a null reply falls back to the saved file.
 */
package app.config2;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

class FetchSuccessHandler implements Consumer {
  final ConfigManager.FetchCallback callback;

  FetchSuccessHandler(ConfigManager owner, ConfigManager.FetchCallback callback) {
      this.callback = callback;
  }

  @Override
  public void accept(Object value) throws Exception {
      JSONObject obj = (JSONObject)value;
      ConfigManager.NoOpAction delegate = (ConfigManager.NoOpAction)this.callback;
      if (obj == null) {
        delegate.fallback();
      } else {
        ConfigManager.applyJson(delegate.owner, obj);
        ConfigManager.saveToFile(delegate.owner, delegate.namespace, obj.toString());
      }
    }
}
