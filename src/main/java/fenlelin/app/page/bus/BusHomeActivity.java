/*
 * Bus home screen: it titles the header "Bus" with no back button and wires the boarding button to
 * open the QR scan screen. When the status bar can be made transparent, it pads the system bar
 * view down by the bar height. It then passes that view and the header to the theme colour setter
 * with type 0. The order in onCreate matters: the click listener and padding need the views from
 * the layout first.
 */
package fenlelin.app.page.bus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fenlelin.app.R;
import fenlelin.app.style.MainColorSettings;

import java.util.ArrayList;

import vdcs.app.AppActivityi;
import vdcs.app.ui.UISystemBar;

public class BusHomeActivity extends AppActivityi implements View.OnClickListener{

	ImageView bus_qrcode_img;
	RelativeLayout bus_qrcode_la;
	Button bus_mybus_boarding;
	View systemBar;
	View headbar;
	String order;
	@Override
	public int getLayoutID() {
		return R.layout.bus_mybus_home;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The padding is only added when the transparency call returns true.
		if (UISystemBar.setSystemBarTransparent(getActivity())) {
			setSystemBarBg(findViewById(R.id.bus_boarding_sysyem_bg));
		}
		setMainStyle();
	}
	private void initView() {
		ctl.headbar.setTitle("Bus");
		ctl.headbar.backDisplay(false);
		bus_mybus_boarding = (Button) $(R.id.bus_mybus_boarding);
		bus_mybus_boarding.setOnClickListener(this);
		
	}
	public void setSystemBarBg(View systemBar) {
		int top = UISystemBar.getSystembarHeight(getActivity());
		// Adds the status bar height on top of the view's current top padding, so calling this
		// twice would push the view down twice.
		systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + top,
				systemBar.getPaddingRight(), systemBar.getPaddingBottom());
	}
	/**
	 * 主题设置
	 */
	public void setMainStyle() {
		setMainStyle(0);
	}

	/**
	 * 主题设置
	 */
	public void setMainStyle(int operation_type) {
		MainColorSettings.initMainColor(operation_type, setChangeColorViewList());
	}

	/**
	 * 需要换肤的view添加 注意父类的view也需要在这里添加并换肤
	 */
	public ArrayList<View> setChangeColorViewList() {
		// Looks the views up again on every call and keeps them in the fields as a side effect.
		systemBar = $(R.id.bus_boarding_sysyem_bg);
		headbar = $(R.id.headbar);
		ArrayList<View> list = new ArrayList<>();
		list.add(systemBar);
		list.add(headbar);
		return list;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bus_mybus_boarding:
			// The boarding button is the only view given this listener, so the default branch does
			// nothing.
			go(ScanQrcodeLoginActivity.class);
			break;
		default:
			break;
		}
		
	}
	

}
