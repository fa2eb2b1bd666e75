package com.evernote.messages;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evernote.messages.card.HvaCarouselCard2;
import com.evernote.messages.card.HvaCarouselPageFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.widget.LeftSwipeViewPager;
import com.obnevio.evertask.R;

/**
 * "Explore the app": the feature pages of the HVA carousel (intro, photos, desktop, camera,
 * clipper) full screen, one swipeable page each; opened from help and by its deep link.
 */
public class ExploreEvernoteActivity extends EvernoteFragmentActivity {

    @Override
    public String getGAName() {
        return "ExploreEvernoteActivity";
    }

    /** The pages are the carousel's own fragments; there is no main fragment. */
    @Override
    public EvernoteFragment createFragment() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.explore_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LeftSwipeViewPager pager = findViewById(R.id.hva_carousel_view_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return HvaCarouselCard2.INSTANCE.getCount();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                HvaCarouselPageFragment page = new HvaCarouselPageFragment();
                Bundle args = new Bundle();
                args.putInt(HvaCarouselPageFragment.VIEW_PAGER_POSITION, position);
                page.setArguments(args);
                return page;
            }
        });
    }
}
