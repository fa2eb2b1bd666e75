package com.evernote.ui.note;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Observable source that emits a single true and never completes or errors; stateless, so one
 * shared instance serves every subscriber.
 */
public final class AlwaysTrueSource implements ObservableOnSubscribe {
   public static final com.evernote.ui.note.AlwaysTrueSource INSTANCE = new com.evernote.ui.note.AlwaysTrueSource();

   @Override
   public final void subscribe(ObservableEmitter emitter) {
      emitter.onNext(Boolean.valueOf(true));
   }

   private AlwaysTrueSource() {
   }
}
