/*
 * Builds an explicit Intent aimed at an activity class, resolved against the application context.
 * Setters change the single intent and return the builder for chaining. start or startForResult
 * then launches it, and getIntent exposes the same live instance.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import java.io.Serializable;

public class IntentBuilder {

    final Intent intent = new Intent();

    public IntentBuilder(Class<? extends Activity> cls) {
        intent.setClass(Evernote.getAppContext(), cls);
    }

    public Intent getIntent() {
        return intent;
    }

    public void start(Context ctx) {
        ctx.startActivity(intent);
    }

    public void startForResult(Activity ctx, int requestCode) {
        ctx.startActivityForResult(intent, requestCode);
    }

    /**
     * A null account, like a null extra value below, is skipped, so the key is left out rather
     * than stored as null.
     */
    public IntentBuilder withAccount(@Nullable BaseAccount account) {
        if (account != null) {
            AppComponents.accountManager().putAccount(intent, account);
        }
        return this;
    }

    public IntentBuilder withData(Uri path) {
        intent.setData(path);
        return this;
    }

    public IntentBuilder putExtra(String key, Serializable val) {
        if (val != null) {
            intent.putExtra(key, val);
        }
        return this;
    }

    public IntentBuilder putStringExtra(String key, String val) {
        if (val != null) {
            intent.putExtra(key, val);
        }
        return this;
    }

    /**
     * Adds to any flags already set rather than replacing them.
     */
    public IntentBuilder addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }
}
