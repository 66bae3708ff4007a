/*
 * Pager adapter that reports two pages and returns the same fragment field for every position;
 * nothing in this class assigns that field.
 */
package fenlelin.app.page.manage.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CarWashFragmentAdapter extends FragmentPagerAdapter{

	Fragment fragment;
	public CarWashFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
