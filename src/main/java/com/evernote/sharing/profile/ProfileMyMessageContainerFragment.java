/*
 * Hosts the profile messages screen: a toolbar and a ViewPager whose TabAdapter has a single
 * title, so only the first page, a ProfileMyMessageListFragment, is created. Each view creation
 * also calls cleanMessages on the profile database helper. The options menu shows only the
 * clear-unread item, retitled, and the settings item opens the preferences activity.
 */
package com.evernote.sharing.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.obnevio.evertask.R;
import com.obnevio.profile.db.ProfileDbHelper;

public class ProfileMyMessageContainerFragment extends EvernoteFragment {

    private View rootView;
    private ViewPager viewPager;

    @Override
    public int getDialogId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout params declared on the root element are not
        // applied.
        rootView = inflater.inflate(R.layout.profile_my_message_activity, null, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        setToolbar2(toolbar);
        viewPager = rootView.findViewById(R.id.profile_message_view_pager);
        // The child fragment manager keeps the pages owned by this fragment.
        TabAdapter adapter = new TabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Runs on every view creation, including when the fragment returns from the back stack.
        ProfileDbHelper.INSTANCE.cleanMessages();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes back but still returns false; only the settings item reports the
        // event as handled.
        if (item.getItemId() == R.id.home_button) {
            getHostActivity().onBackPressed();
        } else if (item.getItemId() == R.id.profile_message_setting) {
            startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // Every item except clear-unread is hidden, and clear-unread gets its make-read title.
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.profile_clear_unread) {
                item.setVisible(true);
                item.setTitle(getString(R.string.profile_make_read));
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.my_message_menu;
    }

    @Override
    protected String getFragmentName() {
        return "ProfileMyMessageContainerFragment";
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.profile_my_message);
    }

    public class TabAdapter extends FragmentPagerAdapter {
        /**
         * Its length is the page count, so one title means one page.
         */
        String[] titles = new String[1];

        TabAdapter(FragmentManager fm) {
            super(fm);
            titles[0] = getString(R.string.profile_my_message_notification);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            EvernoteFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ProfileMyMessageListFragment();
                    // Hides the progress bar when the list page is created.
                    hideProgressBar();
                    break;
                case 1:
                    fragment = MessageThreadListFragment.newInstance(toolbar);
                    updateProgressBar();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
