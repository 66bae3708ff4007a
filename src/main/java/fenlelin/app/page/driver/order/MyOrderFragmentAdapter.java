/*
 * Pager adapter with a fixed count of two: position 0 builds a MyOrderFragment for "now", and any
 * other position builds one for "succeed".
 */
package fenlelin.app.page.driver.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 我的订单两页：当前订单（now）与已完成订单（succeed）
 */
public class MyOrderFragmentAdapter extends FragmentPagerAdapter {

	public MyOrderFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return new MyOrderFragment(position == 0 ? "now" : "succeed");
	}

	@Override
	public int getCount() {
		return 2;
	}
}
