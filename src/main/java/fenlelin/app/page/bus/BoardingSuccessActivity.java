/*
 * Screen that only hands the bus boarding success layout to its base activity.
 */
package fenlelin.app.page.bus;

import fenlelin.app.R;

import vdcs.app.AppActivityi;

public class BoardingSuccessActivity extends AppActivityi{

	@Override
	public int getLayoutID() {
		return R.layout.bus_boarding_success;
	}

}
