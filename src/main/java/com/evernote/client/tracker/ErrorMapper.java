/*
 * Lets a Tracker.DisabledException propagate as an error, but turns any other failure into a
 * successful EmptyResult so the stream continues.
 */
package com.evernote.client.tracker;

import io.reactivex.Single;

import result.EmptyResult;


import io.reactivex.functions.Function;

class ErrorMapper implements Function<Throwable, Single<?>> {

  @Override
  public Single<?> apply(Throwable throwable) throws Exception {
    if (throwable instanceof Tracker.DisabledException) {
      return Single.error(throwable);
    } else {
      return Single.just(EmptyResult.INSTANCE);
    }
  }
}
