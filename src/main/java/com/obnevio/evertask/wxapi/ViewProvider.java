/*
 * Supplies a ProgressView through getView2.
 */
package com.obnevio.evertask.wxapi;

public interface ViewProvider {
    ProgressView getView2();
}
