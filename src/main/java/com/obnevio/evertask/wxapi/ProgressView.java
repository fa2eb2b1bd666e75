/*
 * View contract giving a Context and a way to hide progress.
 */
package com.obnevio.evertask.wxapi;

import android.content.Context;

public interface ProgressView {
    Context getContext();
    void hideProgress();
}
