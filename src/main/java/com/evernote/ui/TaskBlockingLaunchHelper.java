/*
 * Setters below inject test configs, feature flags, plural formatting and experiment coordination
 * into a NoteListFragment. As an Rx Predicate it logs each error and accepts it; as a BiFunction
 * it adds two Integers.
 */
package com.evernote.ui;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.gtm.tests.FeatureFlags;
import com.evernote.client.gtm.tests.GtmTestConfig2;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Predicate;

/**
 * Field setters for NoteListFragment, plus an error filter that logs and an integer sum
 * used in stream callbacks.
 */
public class TaskBlockingLaunchHelper implements Predicate,
												 BiFunction
{
	public static void setGtmTestConfig(final NoteListFragment fragment, final GtmTestConfig2 gtmTestConfig2) {
		fragment.gtmTests = gtmTestConfig2;
	}

	/**
	 * The activity argument is not stored; the instance holds no state.
	 */
	public TaskBlockingLaunchHelper(final BetterActivity activity) {
	}

	public static void setGtmTest(final NoteListFragment fragment, final FeatureFlags featureFlags) {
    	fragment.experimentTest = featureFlags;
	}

	public static void setPlurals(final NoteListFragment fragment, final PluralFormatter pluralFormatter) {
		fragment.pluralsHelper = pluralFormatter;
	}

	public static void setFirebaseExperiment(final NoteListFragment fragment, final FirebaseExperimentCoordinator experimentCoordinator) {
		fragment.firebaseExperiment = experimentCoordinator;
	}

	@Override
	public boolean test(final Object param) throws Exception {
		// Logs the error and returns true, so every error passes the filter.
		final var error = (Throwable) param;
		HomeActivity.log.error("createTasksBlockingLaunch - error", error);
		return true;
	}

	@Override
	public Object apply(final Object param1, final Object param2) throws Exception {
		// Both arguments must be non-null Integers; the sum wraps on overflow, so
		// Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
		final var i1 = (Integer)param1;
		final var i2 = (Integer) param2;
		return i1 + i2;
	}
}
