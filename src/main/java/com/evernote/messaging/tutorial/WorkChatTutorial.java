/*
 * Runs an onboarding tutorial for work chat, with five content pages followed by an empty trailing
 * page that acts as a finish trigger. The activity keeps the current step across recreation,
 * tracks each page shown and turns a short tap on a page's next button into a move to the
 * following page. finish tracks the exit reason and records the tutorial card as complete or shown
 * with MessageManager. The nested producer starts the activity and decides, from the trigger, the
 * previous app version, the card state and the device, whether the tutorial should appear.
 */
package com.evernote.messaging.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import logging.Logger2;
import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CardProducer.CardTrigger;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes.CardCategory;
import com.evernote.messages.MessageTypes.CardIdentifier;
import com.evernote.messages.MessageTypes.CardState;
import com.evernote.messaging.MessageReferralUtils;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.helper.AppLoggerHolder;
import com.evernote.util.SystemServices;
import com.evernote.util.DisplayUtil;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import buildinfo.BuildInfo;

public class WorkChatTutorial extends EvernoteActivity {
   protected static final int[] pageLayouts;
   /**
    * Index of the last content page: with six layouts it is 4, one before the trailing empty page
    * at index 5.
    */
   private static final int lastPageIndex;
   /**
    * Largest distance in pixels, converted from 50dp, that a touch may travel between press and
    * release and still count as a tap on the next button.
    */
   protected static final float swipeSlop;
   /**
    * Set by the adapter's setPrimaryItem; while it is still null, the touch listener passes every
    * event through.
    */
   protected View currentPage;
   protected int currentStep;
   /**
    * Null until an exit path decides it; finish fills it in only when nothing set it earlier, so a
    * reason set by onPageSelected wins.
    */
   protected String exitReason = null;
   protected float touchStartX;
   protected float touchStartY;
   protected ViewPager viewPager;

   static {
      new Logger2("WorkChatTutorial", null);
      pageLayouts = new int[]{R.layout.wc_ob_existing_intro, R.layout.wc_ob_existing_connect, R.layout.wc_ob_existing_workspace, R.layout.wc_ob_existing_share, R.layout.wc_ob_existing_collaborate, R.layout.null_item};
      lastPageIndex = pageLayouts.length - 2;
      swipeSlop = AppLoggerHolder.dpToPx(50.0F);
   }

   public void finish() {
      if(this.exitReason == null) {
         // Leaving on the last content page counts as completing the tutorial
         boolean onLastPage;
         // For example, closing on step 4 gives "completed", while closing on step 2 gives "exit".
         if(this.currentStep == lastPageIndex) {
            onLastPage = true;
         } else {
            onLastPage = false;
         }

         String reason;
         if(onLastPage) {
            reason = "completed";
         } else {
            reason = "exit";
         }

         this.exitReason = reason;
      }

      Tracker.trackEvent("workChat", "FLE", this.exitReason, 0L);
      // Only a completed run marks the card COMPLETE, in both the current state and the recorded
      // state; any other exit records it as SHOWN.
      if("completed".equals(this.exitReason)) {
         MessageManager.getInstance().updateState(CardCategory.WC_TUTORIAL_EXISTING, CardState.COMPLETE, false);
         MessageManager.getInstance().recordState(CardCategory.WC_TUTORIAL_EXISTING, CardState.COMPLETE);
      } else {
         MessageManager.getInstance().recordState(CardCategory.WC_TUTORIAL_EXISTING, CardState.SHOWN);
      }

      super.finish();
   }

   @SuppressLint({"ClickableViewAccessibility"})
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setRequestedOrientation(1);
      if(savedInstanceState != null) {
         // Restores the step saved by onSaveInstanceState; on a fresh start it stays 0, the intro
         // page.
         this.currentStep = savedInstanceState.getInt("SI_STEP");
      }

      this.setContentView(R.layout.work_chat_tutorial);
      this.viewPager = (ViewPager)this.findViewById(R.id.view_pager);
      this.viewPager.setAdapter(new WorkChatTutorial.TutorialPagerAdapter());
      // Jumps to the restored step before the page listener is attached, so the restore itself is
      // not reported to that listener.
      this.viewPager.setCurrentItem(this.currentStep);
      this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         public void onPageScrollStateChanged(int state) {
         }

         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         public void onPageSelected(int position) {
            // Reaching the trailing empty page finishes the tutorial as completed
            if(position == WorkChatTutorial.pageLayouts.length - 1) {
               WorkChatTutorial.this.exitReason = "completed";
               WorkChatTutorial.this.finish();
            } else {
               WorkChatTutorial.this.currentStep = position;
               // Moving to page 2, for example, tracks "/workChat_introduction_2"; currentStep is
               // only updated for content pages.
               Tracker.trackPage("/workChat_introduction_" + position);
            }

         }
      });
      this.viewPager.setOnTouchListener(new View.OnTouchListener() {
         public boolean onTouch(View view, MotionEvent event) {
            if(WorkChatTutorial.this.currentPage == null) {
               return false;
            } else {
               View nextButton = WorkChatTutorial.this.currentPage.findViewById(R.id.next);
               // Action code 0 stores the start point that the later release is measured against.
               if(event.getAction() == 0) {
                  WorkChatTutorial.this.touchStartX = event.getX();
                  WorkChatTutorial.this.touchStartY = event.getY();
               } else {
                  // A short tap inside the next button moves to the following page
                  if(event.getAction() == 1 && nextButton != null) {
                     int[] bounds = new int[2];
                     nextButton.getLocationOnScreen(bounds);
                     int left = bounds[0];
                     int top = bounds[1];
                     bounds = new int[2];
                     bounds[0] = nextButton.getWidth();
                     bounds[1] = nextButton.getHeight();
                     float x = event.getX();
                     // The release counts as a tap only if it lands inside the next button's
                     // rectangle and lies less than swipeSlop from the start; with a 50 px slop, a
                     // press at (100, 200) and a release at (130, 240) are exactly 50 apart, so
                     // the pager handles the gesture as a swipe instead.
                     if(x >= (float)left && event.getY() >= (float)top && x < (float)(left + bounds[0]) && event.getY() < (float)(top + bounds[1]) && Math.hypot((double)(event.getX() - WorkChatTutorial.this.touchStartX), (double)(event.getY() - WorkChatTutorial.this.touchStartY)) < WorkChatTutorial.swipeSlop) {
                        ViewPager pager = WorkChatTutorial.this.viewPager;
                        // Animated move to the next page; from the last content page this selects
                        // the empty page, which finishes the tutorial.
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        return true;
                     }
                  }

               }
               // Returning false leaves the event to the ViewPager, so normal swiping keeps
               // working.
               return false;
            }
         }
      });
      this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            WorkChatTutorial.this.finish();
         }
      });
   }

   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("SI_STEP", this.currentStep);
   }

   private class TutorialPagerAdapter extends PagerAdapter {
      public void destroyItem(ViewGroup container, int position, Object object) {
         container.removeView((View)object);
      }

      public int getCount() {
         return WorkChatTutorial.pageLayouts.length;
      }

      public Object instantiateItem(ViewGroup container, int position) {
         // Each page is inflated fresh for its position and added to the container, and the view
         // itself is returned as the page key, which isViewFromObject compares by identity.
         View page = SystemServices.getLayoutInflater(WorkChatTutorial.this).inflate(WorkChatTutorial.pageLayouts[position], (ViewGroup)null, false);
         View nextButton = page.findViewById(R.id.next);
         BuildInfo.getInstance(WorkChatTutorial.this).update();
         // The next button gets the up_down animation unless animations are turned off in
         // features.
         if(nextButton != null && !AppComponents.features().isAnimationDisabled()) {
            nextButton.setAnimation(AnimationUtils.loadAnimation(WorkChatTutorial.this, R.anim.up_down));
         }

         container.addView(page);
         return page;
      }

      public boolean isViewFromObject(View view, Object object) {
         boolean same;
         if(object == view) {
            same = true;
         } else {
            same = false;
         }

         return same;
      }

      public void setPrimaryItem(ViewGroup container, int position, Object object) {
         // Remembers the page the pager treats as current, so the touch listener can find its next
         // button.
         WorkChatTutorial.this.currentPage = (View)object;
      }
   }

   public static class WorkChatTutorialProducer implements CardProducer {
      public boolean showDialog(Context context, BaseAccount account, CardCategory kind) {
         Intent intent = new Intent(context, WorkChatTutorial.class);
         // A start from a context that is not an Activity gets an extra intent flag before
         // startActivity.
         if(!(context instanceof Activity)) {
            intent.addFlags(268435456);
         }

         context.startActivity(intent);
         return true;
      }

      public void updateStatus(MessageManager manager, BaseAccount account, CardIdentifier card, Context context) {
      }

      public boolean wantToShow(Context context, BaseAccount account, CardTrigger trigger) {
         boolean result = false;
         // Only triggers listed in CardProducer.SHOW_TRIGGERS can show the tutorial.
         if(!CardProducer.SHOW_TRIGGERS.contains(trigger)) {
            return false;
         } else {
            int orientation = context.getResources().getConfiguration().orientation;
            int fromOlderVersion;
            // A missing preference defaults to 1061000, which is not below the threshold, so
            // installs without a stored previous version are treated like current ones.
            if(AppPreferences2.getAppPreferences(context).getInt("prev_version_code", 1061000) < 1061000) {
               fromOlderVersion = 1;
            } else {
               fromOlderVersion = 0;
            }

            // Marks the tutorial complete unless the previous version is older than 1061000, or always after a message referral
            if(fromOlderVersion == 0 || MessageReferralUtils.isMessageReferral(context)) {
               MessageManager.getInstance().updateState(CardCategory.WC_TUTORIAL_EXISTING, CardState.COMPLETE, false);
            }

            // The state is read after the possible update above, so that update can decide the
            // result.
            CardState state = MessageManager.getInstance().getState(CardCategory.WC_TUTORIAL_EXISTING);
            boolean notShown;
            if(state == CardState.NOT_SHOWN) {
               notShown = true;
            } else {
               notShown = false;
            }

            // Shows only while the card is still NOT_SHOWN, and then only on tablets or when the
            // orientation value equals 1.
            if(notShown && (DisplayUtil.isTablet2() || orientation == 1)) {
               result = true;
            }

            return result;
         }
      }
   }
}
