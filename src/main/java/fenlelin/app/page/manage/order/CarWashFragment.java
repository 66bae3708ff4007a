/*
 * Fragment page that only supplies the car wash fragment layout.
 */
package fenlelin.app.page.manage.order;

import fenlelin.app.R;

import vdcs.app.AppPageFragment;

public class CarWashFragment extends AppPageFragment {

	@Override
	public int getLayoutID() {
		return R.layout.manage_car_wash_fragment;
	}
	
}
