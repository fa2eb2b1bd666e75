/*
 * Callback contract for configuring Glide: applyOptions adjusts the GlideBuilder and
 * registerComponents adds components to the Registry.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface GlideModule {
    void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder);

    void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry);
}
