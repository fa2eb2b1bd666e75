/*
 * Feeds a two-page pager: page 0 is the date page and page 1 is the time page. Each page is built
 * once, when the adapter is built, and every getItem call hands back that same instance. Page
 * titles come from string resources.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.obnevio.evertask.R;

public class DateTimePagerAdapter extends EvernoteFragmentPagerAdapter
{
	private Fragment[] fragments2 = new Fragment[]{new DatePageFragment(), new TimePageFragment()};

	public DateTimePagerAdapter(FragmentManager fm)
	{
		super(fm);
		Evernote.getAppContext().getResources();
	}

	@Override
	public Fragment getItem(int i)
	{
		// Out-of-range indexes give null here, whereas getPageTitle throws for them.
		if (i < 0 || i >= 2)  return null;
		return fragments2[i];
	}


	@Override
	public CharSequence getPageTitle(int position)
	{
		switch(position) {
			case 0:
				return Evernote.getAppContext().getResources().getString(R.string.date_tab_title);
			case 1:
				return Evernote.getAppContext().getResources().getString(R.string.time_tab_title);
			default:
				throw new RuntimeException("invalid type");
		}
	}

	@Override
	public int getCount() {
		return 2;
	}
}
