/*
 * Map screen, reached after a scan, that records the user's positions as a coordinate trail and
 * lists it. Each location update from the map base class appends to the shared bufferRoute. A
 * repeating check, registered in onCreate, calls repeatDo. Each call snapshots the buffer into a
 * new row of the shared array and rebuilds the list adapter. The repeat is cancelled in onDestroy
 * before the base teardown runs.
 */
package fenlelin.app.page.bus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.base.AppAMapFragmentActivity;
import fenlelin.app.base.AppRepeatCheck;
import fenlelin.app.style.MainColorSettings;

import com.amap.api.maps.MapView;

import java.util.ArrayList;

import vdcs.app.AppAdapterJ;
import vdcs.app.ui.UISystemBar;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class LocationAddressActivity extends AppAMapFragmentActivity implements AppRepeatCheck.AppCheckRepeatDo{
	
	ListView bus_san_success_listview;
	MapView mapView;
	utilJSONArray array;
	BusSuccessAdapter adapter;
	View systemBar;
	View headbar;
	String route;
	StringBuffer bufferRoute=new StringBuffer();
	@Override
	public int getLayoutID() {
		return R.layout.bus_loction_address;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		array=new utilJSONArray();
		// Registers this activity as the callback, so repeatDo and repeatResult are driven by the
		// helper from here on.
		AppRepeatCheck.repeatCheck(5,12000,this);
		if (UISystemBar.setSystemBarTransparent(getActivity())) {
			setSystemBarBg(findViewById(R.id.bus_location_address_systembar));
		}
		setMainStyle();
		
	}
	
	@Override
	public void initView() {
		ctl.headbar.setTitle("地址信息");
		bus_san_success_listview=(ListView) $(R.id.bus_address_listview);
	}
	public void setSystemBarBg(View systemBar) {
		int top = UISystemBar.getSystembarHeight(getActivity());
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
		systemBar = $(R.id.bus_location_address_systembar);
		headbar = $(R.id.headbar);
		ArrayList<View> list = new ArrayList<>();
		list.add(systemBar);
		list.add(headbar);
		return list;
	}
	@Override
	public void getMyAddress() {
		super.getMyAddress();
		
			// The first point gets the prefix and later points are comma-joined. For example,
			// fixes at (116.4, 39.9) and then (116.5, 40.0) give "amap:116.4,39.9,116.5,40.0".
			if(bufferRoute.length()==0){
				bufferRoute.append("amap:"+my_lng+","+my_lat);
			}else{
				bufferRoute.append(","+my_lng+","+my_lat);
			}
			// Refreshes the list so the newest row, which holds this same buffer, shows the added
			// point. Before the first repeatDo there is no adapter, so nothing is refreshed.
			if(adapter!=null) adapter.notifyDataSetChanged();
			
	}

	@Override
	public void setSearchList(utilJSONArray arr) {
		
	}

	/**
	 * Appends one more row per call, so the list grows by one entry on every repeat. The new row
	 * starts from the route collected so far and goes on growing; the earlier row keeps its text.
	 */
	public void initData() {
		utilJSONObject object;
		object=new utilJSONObject();
		bufferRoute=new StringBuffer(bufferRoute);
		object.put("latandlng", bufferRoute);
		array.add(object);
		
	}
	
	@Override
	public boolean repeatDo() {
		initData();
		if(array!=null){
			// A fresh adapter is built over the same growing array and set on the list on every
			// repeat.
			adapter=new BusSuccessAdapter(array,getActivity(),R.layout.bus_loction_address_list_item);
			bus_san_success_listview.setAdapter(adapter);
		}
		return false;
	}

	@Override
	public void repeatResult(boolean isSuccessed) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels the repeat before teardown so repeatDo no longer reaches this screen's list.
		AppRepeatCheck.cancel_repeat();
		super.onDestroy();
	}
	class BusSuccessAdapter extends AppAdapterJ{

		public BusSuccessAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);

		}

		@Override
		public View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj) {
			// The holder is created per call and never stored, so each render looks the text view
			// up again.
			ViewHodler hodler=new ViewHodler();
			hodler.bus_loction_latandlng=(TextView) convertView.findViewById(R.id.bus_loction_latandlng);
			hodler.bus_loction_latandlng.setText(obj.getString("latandlng"));
			return convertView;
		}

	}
	class ViewHodler{
		TextView bus_loction_latandlng;
	}
	@Override
	public int initMapViewId() {
		return R.id.bus_address_map;
	}
	@Override
	public int initSearchTextViewId() {
		// Returns 0 as the search text view id, and setSearchList ignores results.
		return 0;
	}
	@Override
	public boolean setMarkercenter() {
		return true;
	}
	@Override
	public boolean setDriverRoute() {
		return false;
	}
	
}
