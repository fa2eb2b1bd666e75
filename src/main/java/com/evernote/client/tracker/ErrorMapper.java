package com.evernote.client.tracker;

import result.EmptyResult;

import tn.a0_2;

import io.reactivex.functions.Function;

/**
 * Passes a DisabledException on as an error and turns any other failure into EmptyResult, so only
 * disabling stops the stream.
 */
class ErrorMapper implements Function<Throwable, a0_2<?>> {

  @Override
  public a0_2<?> apply(Throwable throwable) throws Exception {
    if (throwable instanceof Tracker.DisabledException) {
      return a0_2.k(throwable);
    } else {
      return a0_2.q(EmptyResult.INSTANCE);
    }
  }
}
