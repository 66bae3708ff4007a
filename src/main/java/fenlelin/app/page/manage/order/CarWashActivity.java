/*
 * Shows the car wash screen: two tabs over a pager whose pages come from MyOrderFragmentAdapter.
 * onCreate runs initView to bind views and click listeners, pads the system bar view when the
 * status bar becomes transparent, then colours the system bar and head bar through
 * MainColorSettings. Tapping a tab resets both tabs to the plain look, highlights the tapped one
 * and moves the pager to page 0 (now) or page 1 (history). onClick relies on initView having
 * filled the view fields first.
 */
package fenlelin.app.page.manage.order;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.page.driver.order.MyOrderFragmentAdapter;
import fenlelin.app.style.MainColorSettings;
import fenlelin.app.widget.scrollview.NoScrollViewPager;

import java.util.ArrayList;

import vdcs.app.AppPageFragmentActivity;
import vdcs.app.ui.UISystemBar;

/**
 * 洗车
 *
 */
public class CarWashActivity extends AppPageFragmentActivity implements OnClickListener{

	@Override
	public int getLayoutID() {
		return R.layout.manage_car_wash;
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initView();
		//沉浸式状态栏
		if(UISystemBar.setSystemBarTransparent(getActivity())){
			// Runs only when setSystemBarTransparent reports success, so the extra top padding is
			// added only when the bar really became transparent.
			setSystemBarBg(findViewById(R.id.administrators_car_wash_systembar));
		}
		setMainStyle();
	}
	
	TextView car_wash_now_txt;
	TextView car_wash_history_txt;
	
	View car_wash_now_la;
	View car_wash_history_la;
	View car_wash_now_view;
	View car_wash_history_view;
	NoScrollViewPager scrollViewPager;
	
	private void initView() {
		ctl.headbar.setTitle("洗车");
		
		car_wash_now_la=$(R.id.administrators_car_wash_now_la);
		car_wash_now_la.setOnClickListener(this);
		car_wash_history_la=$(R.id.administrators_car_wash_history_la);
		car_wash_history_la.setOnClickListener(this);
		car_wash_now_txt=$(R.id.administrators_car_wash_now_txt);
		car_wash_history_txt=$(R.id.administrators_car_wash_history_txt);
		car_wash_now_view=$(R.id.administrators_car_wash_now_view);
		car_wash_history_view=$(R.id.administrators_car_wash_history_view);
		
		scrollViewPager = $(R.id.administrators_car_wash_viewpage);
		scrollViewPager.setCurrentItem(2);
		MyOrderFragmentAdapter mAdapter = new MyOrderFragmentAdapter(getSupportFragmentManager());
		scrollViewPager.setAdapter(mAdapter);
		
	}
	
	public void setSystemBarBg(View systemBarLa){
		int mHeight = UISystemBar.getSystembarHeight(getActivity());
		// Adds the status bar height to the existing top padding. For example, top padding 0 and a
		// 72 px bar give 72. Each call adds the height again, so it should run once per view.
		systemBarLa.setPadding(systemBarLa.getPaddingLeft(), systemBarLa.getPaddingTop()+mHeight, systemBarLa.getPaddingRight(), systemBarLa.getPaddingBottom());
	}
	
	public void setMainStyle(){
		setMainStyle(0);
	}
	
	public void setMainStyle(int operation_type){
		MainColorSettings.initMainColor(operation_type,setChangeColorViewList());
	}

	
	View systemBar;
	View headbar;
	/**
	 * Looks up the two views to recolour and also keeps them in the systemBar and headbar fields.
	 * The list order is system bar, then head bar.
	 */
	public ArrayList<View> setChangeColorViewList(){
		systemBar=$(R.id.administrators_car_wash_systembar);
		headbar=$(R.id.headbar);
		ArrayList<View> viewList=new ArrayList<View>();
		viewList.add(systemBar);
		viewList.add(headbar);
		return viewList;
	}
	
	
	/**
	 * 设置作为标签标题时的默认样式
	 */
	private void setTableNormal() {
		car_wash_now_txt.setTextColor(getResources().getColor(R.color.txtcolor2));
		car_wash_history_txt.setTextColor(getResources().getColor(R.color.txtcolor2));
		car_wash_now_view.setBackgroundResource(R.color.w);
		car_wash_history_view.setBackgroundResource(R.color.w);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.administrators_car_wash_now_la:
			// Clears both tabs first so the previously selected tab loses its highlight before the
			// tapped tab is coloured.
			setTableNormal();
			car_wash_now_txt.setTextColor(getResources().getColor(R.color.m));
			car_wash_now_view.setBackgroundResource(R.color.m);
			scrollViewPager.setCurrentItem(0);
			break;
		case R.id.administrators_car_wash_history_la:
			setTableNormal();
			car_wash_history_txt.setTextColor(getResources().getColor(R.color.m));
			car_wash_history_view.setBackgroundResource(R.color.m);
			scrollViewPager.setCurrentItem(1);
			break;
		}
	}
	
}
