package com.evernote.android.ce.event;

import androidx.annotation.Nullable;

/**
 * The template editor hit a paid feature: the service level it needs (e.g. "premium") and the offer to show.
 * A Java class so that Moshi reads it by its fields.
 */
public class SuperTemplatePayWallEvent extends CeEvent {

    @Nullable
    private String serviceLevel;
    @Nullable
    private String offer;

    @Nullable
    public String getServiceLevel() {
        return serviceLevel;
    }

    @Nullable
    public String getOffer() {
        return offer;
    }

    @Override
    public String toString() {
        return "SuperTemplatePayWallEvent(serviceLevel=" + serviceLevel + ", offer=" + offer + ")";
    }
}
