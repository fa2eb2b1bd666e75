/*
 * Base activity for Collect screens that binds the shared CollectManager, and the image list it
 * returns, into protected fields.
 */
package com.evernote.android.collect;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.collect.CollectImageManager;
import com.evernote.android.bitmap.ui.GpuSizeView;

public abstract class CollectBaseActivity extends AppCompatActivity {

    private boolean initialized;

    protected CollectManager controller;
    protected CollectImageManager repository;

    /**
     * The flag makes repeat calls return at once, so a subclass calling this before onCreate keeps
     * the first manager and list instead of fetching them again.
     */
    protected final void ensureInitialized() {
        if (initialized) {
            return;
        }

        controller = CollectManager.getOrCreate(this);
        repository = controller.getImageList();

        initialized = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the fields are set before the superclass's creation
        // logic, such as restoring fragments, executes.
        GpuSizeView.attach(this);
        ensureInitialized();
        super.onCreate(savedInstanceState);
    }
}
