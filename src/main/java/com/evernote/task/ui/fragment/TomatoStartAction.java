/*
 * Handles a chosen focus length for the task's tomato timer. If a session is already running, it
 * opens FocusActivity with the saved state and task. Otherwise it writes the length, multiplied by
 * 60, into the stored config and sends that config through TomatoRequestHelper.updateSetting. A
 * related_tomato event is logged in both cases.
 */
package com.evernote.task.ui.fragment;

import androidx.appcompat.view.menu.a_2;

import com.evernote.client.tracker.Tracker;
import com.obnevio.task.tomato.TomatoPrefsKt;
import com.obnevio.task.tomato.bean.TomatoConfig;
import com.obnevio.task.tomato.bean.TomatoCurrentSP;
import com.obnevio.task.tomato.focus.FocusActivity;
import com.obnevio.task.tomato.http.TomatoRequestHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import tomatostate.TomatoState;

class TomatoStartAction implements Function1<Integer, Unit> {
    final TaskDetailFragment.TomatoClickListener listener;

    TomatoStartAction(TaskDetailFragment.TomatoClickListener tomatoClickListener) {
        this.listener = tomatoClickListener;
    }

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(Integer invoke) {
        TomatoCurrentSP local = TomatoPrefsKt.getTomatoCurrentSp();
        TomatoState tomatoState = local.getTomatoCurrentState();
        if (local.getTomatoIsStartIng()) {
            FocusActivity.Companion.start(this.listener.fragment.getContext(), tomatoState, local.getTask());
        } else {
            TomatoConfig remote = TomatoPrefsKt.getTomatoConfig();
            // Multiplies by 60, so an input of 25 gives 1500.
            remote.setFocusDuration(invoke * 60);
            remote.setField(a_2.tomatoSettingField(1));
            // TomatoStartCallback receives this action and the same config object that was just
            // changed.
            TomatoRequestHelper.INSTANCE.updateSetting(remote, new TomatoStartCallback(this, remote));
        }
        Tracker.trackEvent("taskpage", "related_tomato", "start_tomato", null);
        return Unit.INSTANCE;
    }
}
