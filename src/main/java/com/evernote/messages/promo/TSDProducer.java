/*
 * Decides whether the tier carousel screen is launched for basic users, using an eligibility
 * record fetched from the service. updateStatus fetches the record, and
 * writeTierSelectionDisplayEligibilityResult stamps it with a session number and persists it
 * through the nested TsdPreferenceStore. refreshFields lazily loads the stored record into mResult
 * and mResultObtainedAtSessionNum. wantToShowInternal combines the record's landing timings with
 * session, first launch flow, crash, network, notification, deep link and promo code state, and on
 * a yes fills the inherited intent and callback fields. refreshFields and the write method are
 * synchronized on the producer, and the store's static methods on the store class.
 */
package com.evernote.messages.promo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.CardProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.AppPreferences2;
import com.evernote.help.SpotlightManager;
import com.evernote.help.TutorialManager;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.CrashReporter;
import com.evernote.util.AppComponents;

import app.auth.ServiceLevel;

import app.tsd.TsdLandingType;
import app.tsd.TsdFlowType;
import app.tsd.TsdVariation;
import app.tsd.SpaceRepository;
import model.PromotionStatus;

import app.promotion.PromotionManager;
import app.drasanex.DrasaNexManager;
import commdata.CommPlacement;
import logging.Logger2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TSDProducer decides whether the <b>TierCarouselActivity</b> (TSD) is shown.
 * <br>
 * The TSD eligibility is fetched from the service in updateStatus() and stored
 * in <b>TsdPreferenceStore</b>.
 * <br>
 * <b>wantToShowInternal()</b> method decides if <b>TierCarouselActivity</b> is launched
 * or not.
 */
public class TSDProducer extends PromotionsProducer
{
	protected static final Logger2 LOGGER = Logger2.getLogger(TSDProducer.class);
    
	/**
	 * Gates the verbose info logging throughout this class; it is a mutable static, so it holds
	 * for every instance.
	 */
	private static boolean DEBUG = true;
	
	private static final String TSD_OVERRIDE_UNSET = "0";
	
	/**
	 * Eligibility record in use; null until refreshFields or the write method fills it, and
	 * non-null after either, because loadEligibility always returns a new object.
	 */
	private SpaceRepository mResult = null;
	
	/**
	 * Session number at which the current record counts as received; wantToShowInternal compares
	 * it with the global session count to tell the first session after an update from later ones.
	 */
	private long mResultObtainedAtSessionNum = 0;
	
	/**
	 * Callback for promotion-shown reports: a failure is logged and also sent to the crash
	 * reporter as a new exception, while a success is only logged.
	 */
	protected PromotionManager.PromotionsShownCallback mPromotionsShownInterface = new PromotionManager.PromotionsShownCallback()
	{
		@Override
		public void onFailure()
		{
			LOGGER.error("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
			CrashReporter.reportException(new Exception("mPromotionsShownInterface/errorReportingPromotionsShown - called"));
		}

		@Override
		public void onSuccess(List<PromotionStatus> promotionsSuccessfullyReported)
		{
			LOGGER.info("mPromotionsShownInterface/promotionShownSucceeded - called", null);
		}

	};

    public TSDProducer() {
        super("TSDProducer");
    }

    /**
     * Decides whether a blocked-launch event is sent to the tracker; forceTrack wins over
     * everything.
     */
    public boolean shouldTrack(@Nullable String origin, boolean forceTrack) {
        if (forceTrack) {
            return true;
        }
        // Origins built in wantToShowInternal are "blocked_immediate" or "blocked_suitable", so
        // only the first passes this check: for example "blocked_suitable" returns false and null
        // returns false.
        if (origin == null || !origin.endsWith("immediate")) {
            return false;
        }
        return true;
    }

    /**
     * Maps the synced service level to a tracker category: BASIC gives "upgrade_basic", PLUS gives
     * "upgrade_plus", and any other level, null included, falls to "upgrade_premium".
     */
    private static String getCategory(AppAccountInfo acctInfo) {
        final ServiceLevel serviceLevel = acctInfo.getSyncedUser();
        if (serviceLevel == ServiceLevel.BASIC) {
            return "upgrade_basic";
        } else if (serviceLevel == ServiceLevel.PLUS) {
            return "upgrade_plus";
        } else {
            return "upgrade_premium";
        }
    }

    /**
     * Builds the offer code from a prefix, the trigger's string form and the variation name, for
     * example "tgtd_" + trigger + "_" + variation for targeted upsell; a null variation would
     * throw on name().
     */
    private String getOfferCode(CardProducer.CardTrigger trigger, TsdFlowType flowType, TsdVariation tsdVariation) {
        final String offerCode;

        // Equality is called on the constant, so a null flow type is allowed here and takes the
        // "tier_" branch.
        if(TsdFlowType.TARGETED_UPSELL.equals(flowType)) {
            offerCode = "tgtd_" + trigger + "_" + tsdVariation.name();
        } else {
            offerCode = "tier_" + trigger + "_" + tsdVariation.name();
        }

        return offerCode;
    }

    /**
     * Separate preferences file passed to the tracker for the TSD events sent from this class.
     */
    private SharedPreferences getGATrackerSharedPreferences() {
        return AppPreferences2.getPreferences(Evernote.getAppContext(), "GATrackerTSDSharedPreferences");
    }
    
	/**
     * @return {@link SpaceRepository} which is loaded from <b>PreferenceStore</b>
     */
    public static SpaceRepository getTSDEligibilityResult() {
    	// Reads straight from preferences each time and does not touch the cached mResult.
    	return TsdPreferenceStore.loadEligibility();
    }
    
    /**
     * Log-only summary; each optional field is added only when set, so a record with just a TTL
     * reads like "shouldShow:true ttl:3600".
     */
    private static String getTierEligibilityResultAsString(SpaceRepository result) {
        String structString;
        
        structString = "shouldShow:" + result.isShouldShowTsd();
        if(result.isSetTsdType()) {
            structString = structString + " tsdType:" + result.getTsdType().getValue(); 
        }
        if(result.isSetTsdTiming()) {
        	Set<TsdLandingType> timings = result.getTsdTiming();
            structString = structString + " tsdTimings:" + getTsdTimingString(timings);
        }
        if(result.isSetTsdVariation()) {
          structString = structString + " tsdVariation:" + result.getTsdVariation().getValue();
        }
        if(result.isSetTimeToLive()) {
          structString = structString + " ttl:" + result.getTimeToLive();
        }

        return structString;
    }

	/**
	 * Renders each timing by name inside braces with a trailing comma, such as "{ AFTER_FLE,
	 * SUITABLE, }"; order follows the set's iteration.
	 */
	private static String getTsdTimingString(Set<TsdLandingType> tsdTimings) {
		String tsdTimingsStr = "{ ";
		for (TsdLandingType timing : tsdTimings) {
			// Null entries can occur because loadEligibility adds whatever findByValue returns for
			// each stored number.
			if (timing == null) {
				tsdTimingsStr += "null, ";
			} else if (timing.equals(TsdLandingType.BEFORE_FLE)) {
				tsdTimingsStr += "BEFORE_FLE, ";
			} else if (timing.equals(TsdLandingType.AFTER_FLE)) {
				tsdTimingsStr += "AFTER_FLE, ";
			} else if (timing.equals(TsdLandingType.IMMEDIATELY)) {
				tsdTimingsStr += "IMMEDIATELY, ";
			} else if (timing.equals(TsdLandingType.NOTE_CLOSE)) {
				tsdTimingsStr += "NOTE_CLOSE, ";
			} else if (timing.equals(TsdLandingType.SUITABLE)) {
				tsdTimingsStr += "SUITABLE, ";
			} else {
				// Any value outside the five listed timings is printed as "null" as well.
				tsdTimingsStr += "null, ";
			}
		}
		tsdTimingsStr += "}";
		return tsdTimingsStr;
	}
    
    /**
     * @return {@code true} only for a non-null account info of a basic user
     */
    public static boolean isUserEligibleForPromotion(@Nullable AppAccountInfo acctInfo) {
        // Debug logging here is governed by the app feature flag, not by DEBUG.
        if (acctInfo == null) {
            if (AppComponents.features().isDebugLoggingEnabled()) {
                LOGGER.info("isUserEligibleForPromotion(): account info is null, not eligible", null);
            }
            return false;
        }
        // Only BASIC passes, so PLUS and premium users are never eligible and updateStatus and
        // wantToShowInternal both stop early for them.
        if (acctInfo.getSyncedUser() != ServiceLevel.BASIC) {
            if (AppComponents.features().isDebugLoggingEnabled()) {
                LOGGER.info("isUserEligibleForPromotion(): user is not basic, not eligible", null);
            }
            return false;
        }
        return true;
    }
    
    /**
     * Updates the locally stored {@link SpaceRepository} and clears the
     * <b>TierCarousel</b> displayed flag.
     * 
     * @param result
     *            new {@link SpaceRepository}
     **/
    private synchronized void writeTierSelectionDisplayEligibilityResult(BaseAccount account, SpaceRepository result) {
    	// Ensures mResult is loaded so the comparisons below never run against a null record.
    	refreshFields();

    	// Save off launch count at the time of the retrieved update. This allows us to compare last update
        // launch count with current launch count.
    	// The update count is saved internally (in SessionManager) as first launch = 0, but everything
    	// else is first launch == 1
        // Force those to be in the same world here
        long launchCountAtUpdate = account.getSessionTracker().getGlobalNumSessions();
        // Example: a global count of 0 becomes 1, matching the one-based counting used elsewhere.
        if (launchCountAtUpdate == 0) {
            launchCountAtUpdate = 1;    // Reset first launch to 1
        }

        // Outside a session the update belongs to the next session, so 5 becomes 6; inside a
        // session it stays 5.
        if (!Tracker.isInSession()) {
            launchCountAtUpdate++;
        }

        // True only when the show flag matches the previous record and the carousel has not yet
        // been shown; it is the first condition for keeping the old session count.
        boolean resetTSD_IS_SHOWN = (result.isShouldShowTsd() == mResult.isShouldShowTsd()) && !TsdPreferenceStore.isTsdShown();

        // Keep the previous launch count only if nothing in the result has changed
        boolean retainPreviousLaunchCount =
                resetTSD_IS_SHOWN
                    && (result.isSetTsdTiming() == mResult.isSetTsdTiming())
                        && (!result.isSetTsdTiming() || (result.getTsdTiming().equals(mResult.getTsdTiming())))
                    && (result.isSetTsdVariation() == mResult.isSetTsdVariation())
                        && (!result.isSetTsdVariation() || (result.getTsdVariation().equals(mResult.getTsdVariation())))
                    && (result.isSetTsdType() == mResult.isSetTsdType())
                        && (!result.isSetTsdType() || (result.getTsdType().equals(mResult.getTsdType())));

        // The shown flag is cleared for every new record, with a synchronous commit, whether or
        // not the session count is kept.
        TsdPreferenceStore.setTsdShown(false, true);

        // Keeping the old count means an identical refresh does not push back the "one session
        // after the update" threshold used in wantToShowInternal.
        if (!retainPreviousLaunchCount) {
	        mResultObtainedAtSessionNum = launchCountAtUpdate;
	        LOGGER.info("writeTierSelectionDisplayEligibilityResult(): new session count "  + launchCountAtUpdate, null);
	    } 
	    else {
	        LOGGER.info("writeTierSelectionDisplayEligibilityResult(): retaining old session count:" + mResultObtainedAtSessionNum +
	        			" but current session is:" + launchCountAtUpdate, null);	        
	    }
        
        if (DEBUG) {
        	LOGGER.info("writeTierSelectionDisplayEligibilityResult(): " + getTierEligibilityResultAsString(result), null);
        }
        
        // saveEligibility fills defaults into missing type, timing and variation on this same
        // object before it becomes mResult.
        TsdPreferenceStore.saveEligibility(result, mResultObtainedAtSessionNum);
        // Replacing mResult last keeps the comparisons above working against the previous record.
        mResult = result;
    }

    /**
     * Loads tier eligibility from the preference and stores the results in member variables
     * If already loaded, this method is no-op. In order to work properly across application restarts,
     * this method should be call at least once.
     */
    public synchronized void refreshFields() {
        // Loads only once per instance; after a write, mResult already holds the new record, so no
        // reload is needed.
        if (mResult != null) {
            // Values already loaded, do nothing
            return;
        }

    	// Both values come from the store, so defaults apply when nothing was saved: show flag
    	// false, no timings and session number 0.
    	SpaceRepository localResult = TsdPreferenceStore.loadEligibility();
    	long result = TsdPreferenceStore.getLaunchCountAtUpdate();

        // Set member vars
        mResultObtainedAtSessionNum = result;
        mResult = localResult;
    }
    
	/**
	 * Loads the TSD eligibility from the service and saves it off for future use.
	 * Nothing is queried if the user is not logged in, has no account info, is not a basic user
	 * or there is no connectivity.
	 */
	@Override
	protected long updateStatus(Context context, BaseAccount account) {
		
		// Every skip and failure path returns the same -2L; only a record with a TTL returns
		// something else.
		if (!account.isLoggedIn()) {
			return -2L; 
		}
		
		// Reads account info itself, so a null info or a non-basic level stops here before any
		// network check.
		if (!isUserEligibleForPromotion(account.getInfo())) {
			return -2L; 
		}

		// Checked before the service call so no request is attempted while offline.
		if (DisplayUtils.isNetworkUnavailable(context)) {
			LOGGER.info("updateStatus(): no connectivity, returning false",null);
			return -2L;
		}
		
    	SpaceRepository result = null;
    	
    	try {
    		// Synchronous service call; any exception it throws is caught below and logged, and
    		// the method then returns -2L.
    		result =  EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo())
	            .getTsdEligibility(); // kick off API request to fetch TSD
	            
		
		    // A null response is treated like a failure and nothing is stored.
		    if (result == null) {
		    	return -2L;
		    }
		    
        	// Persists first, so later branches and wantToShowInternal see the new record even if
        	// tracking below fails.
        	writeTierSelectionDisplayEligibilityResult(account, result);
        	
        	// Resetting the card state to NOT_SHOWN lets the COMPLETE check in wantToShowInternal
        	// pass again for a record that asks to show.
        	if(result.isShouldShowTsd()) {
        		MessageManager.getInstance().setCardState(MessageTypes.CardCategory.TIER_SELECTION_DIALOG, MessageTypes.CardState.NOT_SHOWN, false);
        	}
        	
        	// The tracking and the TTL return depend on a TTL being set; a record without one is
        	// stored but still yields -2L.
        	if (result.isSetTimeToLive()) {
        		Set<TsdLandingType> tsdTimings = result.getTsdTiming();

                if (tsdTimings != null) {
                    // IMMEDIATELY wins over SUITABLE when both are present, so only one event is
                    // sent per update.
                    if (tsdTimings
						    .contains(TsdLandingType.IMMEDIATELY)) {
                        Tracker.trackEventWithPreferences(getGATrackerSharedPreferences(), "upgrade_basic",
                                "show_TSD", "immediate");
                    } else if (tsdTimings
                            .contains(TsdLandingType.SUITABLE)) {
                        Tracker.trackEventWithPreferences(getGATrackerSharedPreferences(), "upgrade_basic",
                                "show_TSD", "suitable");
                    }
                } else {
                    Tracker.trackEventWithPreferences(getGATrackerSharedPreferences(), "upgrade_basic",
                            "show_TSD", "empty_timings");
                }

	            // The service's TTL is returned as is and nothing is added to it.
	            return result.getTimeToLive();
	        }
		
		} catch (Exception e) {
			LOGGER.error("updateStatus(): Error occurred.", e);
		}
		
		return -2L;
	}

    @Override
    public boolean shouldUpdateFromBackgroundTask() {
        return true;
    }

    /**
     * Decides whether <b>TierCarousel</b> is launched, based on the stored
     * {@link SpaceRepository} timings, the trigger and the state of the first launch flow.
     * <br>
     * refreshFields() is to make sure everything's loaded.
     * 
     * IMMEDIATELY and BEFORE_FLE are satisfied while the client is in a session.
     * AFTER_FLE and SUITABLE are satisfied only once Inspirational Cards and the
     * first launch flow are done.
     *
     * The TSD is not shown while the user has unused promo codes.
     * 
     * @return TRUE if you want to launch the activity, false otherwise
     */
    @Override
    public boolean wantToShowInternal(Context context, BaseAccount account, CardProducer.CardTrigger trigger, boolean exposeTCAM) {
    	
    	// Checked before anything else, so the category computed next is always "upgrade_basic".
    	if (!isUserEligibleForPromotion(account.getInfo())) {
			LOGGER.info("wantToShowInternal(): null account info or not a basic user, returning false", null);
			return false;
		}

        final String category = getCategory(account.getInfo());

        // The pricing event setting is only honoured on these builds
        if ( (AppComponents.features().isBetaBuild() || AppComponents.features().isInternalBuild())
             && !AppPreferences2.getBooleanValue("pricing_event_enabled", true)) {

            if (DEBUG) {
                LOGGER.info("wantToShowInternal(): Pricing Event disabled as per pricing event setting. Not showing TSD.", null);
            }
            
            return false;
        }

        // A fullscreen placement already on screen blocks the carousel so two fullscreen screens
        // never stack.
        if(DrasaNexManager.getInstance().isShowingPlacement(CommPlacement.FULLSCREEN)) {
            LOGGER.info("wantToShowInternal - DrasaNex is showing FULLSCREEN placement; not showing TSD", null);
            return false;
        }

        // Needed after a restart, when mResult is still null and must be read from preferences
        // before timings are read.
        refreshFields(); // keep fields updated
        
        // If timings are not set, do not launch tsd.
        Set<TsdLandingType> timings = mResult.getTsdTiming();
        // Covers a stored record with no timings, as loadEligibility leaves the timing unset when
        // the stored set is empty.
        if(timings == null || timings.isEmpty()) {
        	if (DEBUG) {
        		LOGGER.info("wantToShowInternal(): No timings available.", null);
        	}
        	return false;
        }
        
        // Raw global count, while mResultObtainedAtSessionNum was stored one-based and, outside a
        // session, one ahead.
        long launchCount = account.getSessionTracker().getGlobalNumSessions();
        
        if(DEBUG) {
            LOGGER.info("wantToShowInternal(): ***** ORIGIN:" + trigger.name() + " with " + 
                        getTierEligibilityResultAsString(mResult) + " on session #" + launchCount, null);
        }
        
        // The card stacks flag alone is not final; the session comparison below can still set it.
        boolean isCardsAndFLEDone = InspirationalCards.areUseCaseCardStacksDone();

        if (!isCardsAndFLEDone) {
            // Example: record received at session 3; with launchCount 3, 3 + 1 > 3 keeps it false,
            // while at launchCount 4 it is treated as done.
            if(mResultObtainedAtSessionNum + 1 > launchCount) {
                // This is the first session that TSD's eligibility was received,
                // Inspirational cards and FLE are not done, do not display TSD.
                isCardsAndFLEDone = false;
            } else {
                isCardsAndFLEDone = true;
            }
        }
        SpotlightManager spotlightManager = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE);
        // The first launch flow counts as scheduled only when not done, the first-launch skittle
        // tutorial exists and is incomplete, and an app launch is in progress.
        boolean isFLEScheduled = !isCardsAndFLEDone && spotlightManager != null && !spotlightManager.isComplete()
                && Evernote.isLaunchInProgress();

        // From the second launch on, AFTER_FLE users also get the SUITABLE timing.
        if ( !Evernote.isLaunchInProgress() &&
                timings.contains(TsdLandingType.AFTER_FLE)
                && (mResultObtainedAtSessionNum + 1 <= launchCount)) {
            if (DEBUG) {
                LOGGER.info("wantToShowInternal(): 2nd or greater launch for AFTER_FLE control users or existing users, will launch TSD at suitable time.",null);
            }
            if (!timings.contains(TsdLandingType.SUITABLE)) {
            	// The returned timing set is edited in place; SUITABLE joins AFTER_FLE only when
            	// not launching and at least one session has passed since the update.
            	timings.add(TsdLandingType.SUITABLE);
            }
        }
        
        // Tracking token, taken before the timings get changed below
        String origin = null;

        // The origin is taken after SUITABLE may have been added but before the conflict removals
        // below, so it reflects the server timings plus that addition.
        if (timings.contains(TsdLandingType.IMMEDIATELY)) {
            origin = "blocked_immediate";
        } else if (timings.contains(TsdLandingType.SUITABLE)) {
            origin = "blocked_suitable";
        }

        // don't show the TSD if the app has crashed less than 10 mins ago.
        if (Evernote.hadRecentCrash(10*1000*60))
        {
            // The window passed is 10 × 1000 × 60 = 600000 milliseconds, that is ten minutes.
            if (DEBUG) {
                LOGGER.info("wantToShowInternal(): App has crashed recently, not a good time to show the TSD.", null);
            }

            // With a false forceTrack, only the "blocked_immediate" origin is tracked, here and at
            // the other blocked checks below.
            if(shouldTrack(origin, false)) {
                Tracker.trackEventWithPreferences(getGATrackerSharedPreferences(), category, origin, "crash");
            }
            return false;
        }

        // Checked again here because eligibility may have been fetched while online and the device
        // may be offline now.
        if (DisplayUtils.isNetworkUnavailable(context)) {
			LOGGER.info("wantToShowInternal(): no connectivity, returning false",null);
            if (shouldTrack(origin, false)) {
                Tracker.trackEventWithPreferences(getGATrackerSharedPreferences(), category, origin, "offline");
            }
			return false;
		}
        
        // The server's show flag is checked after the crash and network checks, so those events
        // can be tracked even for records that would not show.
        if (!mResult.isShouldShowTsd()) {
        	if (DEBUG) {
        		LOGGER.info("wantToShowInternal(): Not showing the TSD as instructed by the API.", null);
        	}
        	return false;
        }

        // exposeTCAM bypasses the shown flag, but the card state check below still applies.
        if(!exposeTCAM && TsdPreferenceStore.isTsdShown()) {
			if (DEBUG) {
        		LOGGER.info("wantToShowInternal(): Not showing the TSD as it has already been shown.", null);
        	}

            if (shouldTrack(origin, false)) {
                Tracker.trackEventWithPreferences(getGATrackerSharedPreferences(), category, origin, "already_shown");
            }
        	return false;
        }

        // Check if TSD has already been shown for the current eligibility result.
        if (MessageManager.getInstance()
        				.getCardState(MessageTypes.CardCategory.TIER_SELECTION_DIALOG)
        					.equals(MessageTypes.CardState.COMPLETE)) {
        	// The card reaches COMPLETE elsewhere; updateStatus resets it to NOT_SHOWN when a new
        	// showable record arrives.
        	if (DEBUG) {
        		LOGGER.info("wantToShowInternal(): Not showing the TSD as TSD has already been shown for the current Eligibility Result.", null);
        	}

            if (shouldTrack(origin, false)) {
                Tracker.trackEventWithPreferences(getGATrackerSharedPreferences(), category, origin,
                        "tsd_marked_complete");
            }
            return false;
        }

        // The notification and deep link guards skip records with IMMEDIATELY, which may interrupt
        // the user anyway.
        if(!timings.contains(TsdLandingType.IMMEDIATELY)) {
        	
        	// Don't interrupt the user right after a notification tap. Exempt
        	// from the IMMEDIATE path
        	if (Evernote.isRecentNotificationTap()) {
                if (DEBUG) {
                    LOGGER.info("wantToShowInternal(): A notification was tapped recently, let's not interrupt the user's flow.", null);
                }
                return false;
            }
            
            // Don't show the tier carousel if the app was recently deep linked
        	if (Evernote.isRecentDeepLink()) {	
                if (DEBUG) {
			        LOGGER.info("wantToShowInternal(): App was deep linked recently, let's not interrupt the user's flow.", null);
                }
	            return false;
            }

        }

        // Set in every branch below; the switch default covers triggers not listed.
        boolean isTimingSatisfied;

        // ********
        // sort out all timing conflicts before calculating flags
        // ********

        final boolean hasBeforeFle = timings.contains(TsdLandingType.BEFORE_FLE);

        // Example: {IMMEDIATELY, SUITABLE} becomes {IMMEDIATELY}.
        if(timings.contains(TsdLandingType.SUITABLE) && timings.contains(TsdLandingType.IMMEDIATELY)) {
            // no need to check for suitable when immediate is there: immediate is a stronger condition
            timings.remove(TsdLandingType.SUITABLE);
            if (DEBUG) {
                LOGGER.info("Timings contain SUITABLE & IMMEDIATELY, remove SUITABLE as IMMEDIATELY is a stronger condition.", null);
            }
        }

        // hasBeforeFle was captured before any removal, so the in-session branch below still fires
        // for BEFORE_FLE even after it is removed from the set.
        if(hasBeforeFle) {
            if (timings.contains(TsdLandingType.SUITABLE)) {
                // When the flow is scheduled, BEFORE_FLE is kept; when neither scheduled nor done,
                // both timings stay.
                if (isFLEScheduled) {
                    timings.remove(TsdLandingType.SUITABLE);
                    if (DEBUG) {
                        LOGGER.info("Timings contain BEFORE_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.", null);
                    }
                } else if(isCardsAndFLEDone) {
                    // Example: {BEFORE_FLE, SUITABLE} with the flow done becomes {SUITABLE}.
                    timings.remove(TsdLandingType.BEFORE_FLE);
                    if (DEBUG) {
                        LOGGER.info("Timings contain BEFORE_FLE & SUITABLE, client is done for FLE, remove BEFORE_FLE, however, BEFORE_FLE " +
                                    "may still activate a stronger condition.", null);
                    }
                }
            } else if (timings.contains(TsdLandingType.IMMEDIATELY)) {
                // immediate is the stronger condition
                timings.remove(TsdLandingType.BEFORE_FLE);
                if (DEBUG) {
                    LOGGER.info("Timings contain BEFORE_FLE & IMMEDIATELY, remove BEFORE_FLE as IMMEDIATELY is a stronger condition.", null);
                }
            }
        }

        // AFTER_FLE conflicts are settled only by whether cards and the flow are done, not by
        // isFLEScheduled.
        if(timings.contains(TsdLandingType.AFTER_FLE)) {
            if (timings.contains(TsdLandingType.SUITABLE)) {
                // Example: {AFTER_FLE, SUITABLE} becomes {SUITABLE} once done and {AFTER_FLE}
                // before that.
                if (isCardsAndFLEDone) {
                    timings.remove(TsdLandingType.AFTER_FLE);
                    if (DEBUG) {
                        LOGGER.info("Timings contain AFTER_FLE & SUITABLE, client is done for FLE, remove AFTER_FLE.", null);
                    }
                } else {
                    // wait till AFTER_FLE is satisfied
                    timings.remove(TsdLandingType.SUITABLE);
                    if (DEBUG) {
                        LOGGER.info("Timings contain AFTER_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.", null);
                    }
                }
            } else if (timings.contains(TsdLandingType.IMMEDIATELY)) {
                // Once done, IMMEDIATELY alone decides; before that it is dropped so the carousel
                // waits for the flow.
                if (isCardsAndFLEDone) {
                    timings.remove(TsdLandingType.AFTER_FLE);
                    if (DEBUG) {
                        LOGGER.info("Timings contain AFTER_FLE & IMMEDIATELY, client is done with FLE, remove AFTER_FLE.", null);
                    }
                } else {
                    // Example: {AFTER_FLE, IMMEDIATELY} before the flow is done becomes
                    // {AFTER_FLE}, so the in-session branch is not taken.
                    timings.remove(TsdLandingType.IMMEDIATELY);
                    if (DEBUG) {
                        LOGGER.info("Timings contain AFTER_FLE & IMMEDIATELY, client isn't done with FLE, remove IMMEDIATELY.", null);
                    }
                }
            }
        }


        // Checked first, so a remaining IMMEDIATELY ignores the trigger and needs only an active
        // session.
        if (timings.contains(TsdLandingType.IMMEDIATELY)) {

             // Outside a session this is false and the method ends at the shouldShow check below.
             isTimingSatisfied = Tracker.isInSession();

            if(isTimingSatisfied && DEBUG) {
                LOGGER.info("Timings contains IMMEDIATELY, and client is in a session, launching.", null);
            }
        }
        else if (hasBeforeFle) {

            // Same rule as IMMEDIATELY, based on the value captured before the removals.
            isTimingSatisfied = Tracker.isInSession();
            if(isTimingSatisfied && DEBUG) {
                LOGGER.info("Timings contained BEFORE_FLE, and this condition is now treated similar to IMMEDIATELY, launching.", null);
            }
        }
		else {
            // Read after the removals above, so these flags reflect the resolved set.
            boolean hasAfterFleTiming = timings.contains(TsdLandingType.AFTER_FLE);
            boolean hasSuitableTiming = timings.contains(TsdLandingType.SUITABLE);
            boolean hasNoteCloseTiming = timings.contains(TsdLandingType.NOTE_CLOSE);

            // Only the trigger kinds listed here can satisfy timing; any other trigger falls to
            // false.
            switch (trigger)
            {
                // This branch is reached only when hasBeforeFle is false, so the result here is
                // false.
                case BEFORE_FLE:
                    isTimingSatisfied = hasBeforeFle;
                    break;
                case AFTER_FLE:
                    // only once Inspirational Cards and the first launch flow are done
                    isTimingSatisfied = (hasAfterFleTiming || hasSuitableTiming) && isCardsAndFLEDone;
                    break;
                case NOTE_DONE:
                case MAIN_ACTIVITY:
                case OTHER:
                case ACTIVITY_RESULT:
                    // Base value: only a NOTE_DONE trigger with NOTE_CLOSE timing counts before
                    // the card stacks check.
                    isTimingSatisfied = trigger == CardProducer.CardTrigger.NOTE_DONE && hasNoteCloseTiming;
                    if (!isCardsAndFLEDone) {
                        // Inspirational cards are not complete, this is not the right time to show TSD
                        LOGGER.info("wantToShowInternal(): Inspirational cards not done or first launch flow not done, not a suitable time to show TSD.", null);
                    } else {
                        LOGGER.info("wantToShowInternal(): Inspirational cards done. So we wanna show after FLE or on suitable", null);
                        // Example: a MAIN_ACTIVITY trigger with {SUITABLE} and the flow done gives
                        // true; with the flow not done it stays false.
                        if (hasSuitableTiming || hasAfterFleTiming) {
                            isTimingSatisfied = true;
                        }
                    }
                    break;
                default:
                    isTimingSatisfied = false;
                    break;
            }

        }

        // A separate flag so the promo check below can veto a satisfied timing.
        boolean shouldShow = isTimingSatisfied;

        // have promos the user need to use?
        {
        	// Queried on every call that gets this far, even when timing already failed.
        	PromoCodeManager promoCodeManager = PromoCodeManager.getInstance(context);
        	List<PromoCodeManager.Promo> unusedPromoList = promoCodeManager.getUnusedPromos(account);
        	
        	// Any unused promo code blocks the carousel regardless of timing.
        	if (unusedPromoList.size() > 0) {
        		if (DEBUG) {
        			LOGGER.info("wantToShowInternal - has unused promos; setting shouldShow to false",null);
        		}
        		
        		shouldShow = false;
        	}
        }
        
        // Logs the resolved timings, which may differ from the stored ones after the edits above.
        if(!shouldShow) {
        	if (DEBUG) {
				LOGGER.info("wantToShowInternal(): Inappropriate timing to show TSD. Current: "
				+ trigger.name() + " Timings: "
				+ getTsdTimingString(timings), null);
        	}
        	return false;
        }
        
        // Both can be null for a record loaded without them; getOfferCode needs a non-null
        // variation.
        TsdVariation tsdVariation = mResult.getTsdVariation();
        TsdFlowType tsdFlowType = mResult.getTsdType();

        // Offer code for the server's variation, used as input to the resolution below.
        String preResolvedOfferCode = getOfferCode(trigger, tsdFlowType, tsdVariation);

        // resolve the variation that is actually offered
        TsdVariation postResolvedVariation = TierCarouselActivity.resolveTsdVariation(account.getInfo(), tsdVariation, preResolvedOfferCode);
        // The resolved variation may differ from the server's, giving a second offer code.
        String postResolvedOfferCode = getOfferCode(trigger, tsdFlowType, postResolvedVariation);

        // In this method the two offer codes only feed this log line.
        if(DEBUG) {
            if (preResolvedOfferCode.equals(postResolvedOfferCode)) {
                LOGGER.info("wantToShowInternal(): Offer code:" + postResolvedOfferCode + " category:" + category, null);
            } else {
                LOGGER.info("wantToShowInternal(): Original offer code:" + preResolvedOfferCode + " Offer code:" + postResolvedOfferCode + " category:"
                        + category, null);
            }
        }
        
        // The callback's completion does nothing, so no follow-up runs after the carousel flow.
        PromotionManager.PromotionCallback promotionCallback = new PromotionManager.PromotionCallback() {
            @Override
            public void onComplete() {
                // nothing is held back for the tier carousel
            }
        };
        // Inherited fields: the intent is cleared and the no-op callback is installed before
        // returning true.
        mIntent = null;
        mCallback = promotionCallback;

        LOGGER.info("wantToShowInternal(): attempting to launch TierCarouselActivity", null);
        
        return true;
    }
    
    // Inner class to store and load the tier-carousel-related shared prefs
    public static class TsdPreferenceStore {

        private static Logger2 LOGGER = new Logger2(TsdPreferenceStore.class.getSimpleName(), null);

        
        /**
         * All keys of the store live in the private preferences file named "PREF_TSD_PRODUCER",
         * whatever the context's package.
         */
        public static SharedPreferences getPreferences(Context context) {
            String prefsName = context.getPackageName() + "_preferences";
    		return context.getSharedPreferences("PREF_TSD_PRODUCER"
    										, Context.MODE_PRIVATE);
    	}

        /**
         * Defaults to false when the key has never been written.
         */
        public synchronized static boolean isTsdShown() {
            return TsdPreferenceStore.getPreferences(Evernote.getAppContext()).getBoolean("TSD_IS_SHOWN", false);
        }

        /**
         * The commit flag picks a synchronous write with a failure check over an asynchronous one
         * without it.
         */
        public synchronized static void setTsdShown(boolean isShown, boolean commit) {
            final SharedPreferences.Editor editor = TsdPreferenceStore.getPreferences(Evernote.getAppContext()).edit();
            editor.putBoolean("TSD_IS_SHOWN", isShown);

            if (commit) {
                // A failed commit throws on internal builds only; other builds report it to the
                // crash reporter and go on.
                if (!editor.commit()) {
                    RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                    if (AppComponents.features().isInternalBuild()) {
                        // only thrown on internal builds
                        throw e;
                    } else {
                        CrashReporter.reportException(e);
                    }
                }
            } else {
                // apply returns no result, so a failure on this path is not seen here.
                editor.apply();
            }
        }
        
        /**
         * Writes the whole record plus the session number in one editor so they land in a single
         * commit.
         */
        public synchronized static void saveEligibility(SpaceRepository result, long launchCountAtUpdate) {
            final SharedPreferences.Editor editor = TsdPreferenceStore.getPreferences(Evernote.getAppContext()).edit();

            // Save off launch count at the time of the retrieved update. This allows us to compare last update
            // launch count with current launch count
            editor.putLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", launchCountAtUpdate);
            // The show flag is always written, so loadEligibility's false default applies only
            // before the first save.
            editor.putBoolean("TSD_SHOULD_SHOW", result.isShouldShowTsd());
            // Missing fields are filled on the passed object itself, so the caller's record also
            // carries REGULAR_TSD, a SUITABLE-only timing set and FULLSCREEN1BUTTON_DISMISS
            // afterwards.
            if(!result.isSetTsdType()) {
            	result.setTsdType(TsdFlowType.REGULAR_TSD);
            }
            editor.putInt("TSD_TYPE", result.getTsdType().getValue());
            // A record without timings is stored as {SUITABLE}, which wantToShowInternal later
            // treats as a suitable-time request.
            if(!result.isSetTsdTiming()) {
            	Set<TsdLandingType> timings = new HashSet<TsdLandingType>();
            	timings.add(TsdLandingType.SUITABLE);
            	
            	result.setTsdTiming(timings);
            }
            Set<TsdLandingType> timings = result.getTsdTiming();
            // Timings are stored as a set of their integer values in string form, since
            // preferences hold only string sets.
            Set<String> saveValues = new HashSet<String>();
            for(TsdLandingType timing : timings) {
            	String timingAsString = Integer.toString(timing.getValue());
            	saveValues.add(timingAsString);
            }
            editor.putStringSet("TSD_TIMING", saveValues);
            // A missing variation gets the dismissable fullscreen default before it is written.
            if(!result.isSetTsdVariation()) {
                result.setTsdVariation(TsdVariation.FULLSCREEN1BUTTON_DISMISS);
            }
            editor.putInt("TSD_VARIATION", result.getTsdVariation().getValue());
            // An unset TTL removes any older value, so a stale TTL does not outlive the record it
            // belonged to.
            if (result.isSetTimeToLive()) {
            	editor.putLong("TSD_TTL", result.getTimeToLive());
            } else {
            	editor.remove("TSD_TTL");
            }
        
            // Same failure rule as setTsdShown: throw on internal builds, report elsewhere.
            boolean success = editor.commit();
            if (!success) {
                RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                if (AppComponents.features().isInternalBuild()) {
                    // only thrown on internal builds
                    throw e;
                } else {
                    CrashReporter.reportException(e);
                }
            }
        }
        
        /**
         * Builds a fresh record on every call, filling only the fields whose keys hold values.
         */
        public synchronized static SpaceRepository loadEligibility() {
        	SharedPreferences prefs = TsdPreferenceStore.getPreferences(Evernote.getAppContext());
        	SpaceRepository config = new SpaceRepository();
        	boolean shouldShowTsd = prefs.getBoolean("TSD_SHOULD_SHOW", false);
            config.setShouldShowTsd(shouldShowTsd);
            
            // -1 marks an absent type or variation; a stored number findByValue does not recognise
            // gives a null value.
            int typeStored = prefs.getInt("TSD_TYPE", -1);
            
            if (typeStored != -1) {
            	config.setTsdType(TsdFlowType.findByValue(typeStored));
            }
            
            // An empty default set means no timings were stored, and the timing field is then left
            // unset.
            Set<String> valsStored = prefs.getStringSet("TSD_TIMING", new HashSet<String>());

            if (valsStored != null && !valsStored.isEmpty()) {
            	Set<TsdLandingType> timings = new HashSet<TsdLandingType>();
            	for (String timingVal : valsStored) {
            		// Each string is parsed back to an integer, reversing the string form written
            		// by saveEligibility.
            		timings.add(TsdLandingType.findByValue(Integer.valueOf(timingVal)));
            	}
            	config.setTsdTiming(timings);
            }
            	
            int variationStored = prefs.getInt("TSD_VARIATION", -1);
            if (variationStored != -1) {
            	config.setTsdVariation(TsdVariation.findByValue(variationStored));
            }
            
            // The TTL is always set, with 0 when none was stored.
            long ttlStored = prefs.getLong("TSD_TTL", 0);
        	config.setTimeToLive(ttlStored);
        	
        	return config;

        }
        
        /**
         * Returns 0 before any save, which keeps wantToShowInternal's session comparison trivially
         * met.
         */
        public synchronized static long getLaunchCountAtUpdate() {
        	return TsdPreferenceStore.getPreferences(Evernote.getAppContext()).getLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", 0);
        }

    }

}
