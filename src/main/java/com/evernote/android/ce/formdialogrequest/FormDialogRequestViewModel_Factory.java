/*
 * Dagger factory for FormDialogRequestViewModel: each get() resolves the FormDialogRequest
 * provider and builds a new view model around that request, so no request is looked up until a
 * view model is asked for.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FormDialogRequestViewModel_Factory implements Factory<FormDialogRequestViewModel> {
  private final Provider<FormDialogRequest> requestProvider;

  public FormDialogRequestViewModel_Factory(Provider<FormDialogRequest> requestProvider) {
    this.requestProvider = requestProvider;
  }

  @Override
  public FormDialogRequestViewModel get() {
    return new FormDialogRequestViewModel(requestProvider.get());
  }
}
