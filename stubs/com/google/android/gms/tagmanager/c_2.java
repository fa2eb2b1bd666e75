// Stand-in for Google Tag Manager's TagManager under the name the app uses (c_2): c(context) is
// the instance, b() the data layer, d()/e() load a container (default only / prefer fresh). The
// Tag Manager service cannot be reached here, so every load answers with a failed status and no
// container.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import util.ContainerHolder;

public class c_2 {
    private static c_2 instance;

    private final b_2 dataLayer = new b_2();

    private c_2() {
    }

    public static synchronized c_2 c(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public b_2 b() {
        return dataLayer;
    }

    /** Loads only the default container. */
    public PendingResult<ContainerHolder> d(String containerId, int defaultContainerResourceId) {
        return unavailable();
    }

    /** Loads the freshest container available. */
    public PendingResult<ContainerHolder> e(String containerId, int defaultContainerResourceId) {
        return unavailable();
    }

    private static PendingResult<ContainerHolder> unavailable() {
        final Status status = new Status(CommonStatusCodes.API_NOT_CONNECTED, "Tag Manager is not available");
        return PendingResults.immediatePendingResult((ContainerHolder) new ContainerHolder() {
            @Override
            public a_2 getContainer() {
                return null;
            }

            @Override
            public void refresh() {
            }

            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public void release() {
            }
        });
    }
}
