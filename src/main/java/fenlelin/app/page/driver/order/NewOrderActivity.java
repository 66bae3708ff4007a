/*
 * Lists the driver's new orders, fetched from the "order.manage" API filtered to isconfirm=0 and
 * type "now", in a pull-to-refresh XListView that loads on resume rather than on create. The base
 * list activity calls requestFilter to add these variables, and parse_succeed to receive each
 * page. parse_succeed creates the adapter on the first page, replaces its data on a refresh,
 * appends on load-more, and toggles the empty-state text. Tapping a row sends a "check" request
 * for that order, and only when it succeeds reloads the list and opens OrderDetailActivity with
 * the order number and action. onCreate pads the transparent system bar and applies the main
 * colour to the bar and the headbar.
 */
package fenlelin.app.page.driver.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.style.MainColorSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.UISystemBar;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;

// 新订单界面:包含顶部系统栏,headbar,订单列表
public class NewOrderActivity extends AppXlistActivity {
	TextView order_neworder_txt;
	View systemBar, headbar;
	orderNewAdapter adapter;
	utilJSONArray array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 列表在onResume时加载,不在onCreate时加载
		loadListResume = true;
		loadListOnCreat = false;
		// The two flags are set before super.onCreate, so they already hold while the base class
		// runs its own create step.
		super.onCreate(savedInstanceState);
		initView();

		// The padding is added only when the bar really became transparent, because only then does
		// content draw under the status bar.
		if (UISystemBar.setSystemBarTransparent(getActivity())) {
			setSystemBarBg(findViewById(R.id.order_neworder_sysyem_bg));
		}
		setMainStyle();
	}

	private void initView() {
		ctl.headbar.setTitle("新订单");
		order_neworder_txt = (TextView) $(R.id.order_neworder_txt);
	}

	/**
	 * Adds the status-bar height to whatever top padding the view already has, so each call pushes
	 * the content down again by that height.
	 */
	public void setSystemBarBg(View systemBar) {
		int top = UISystemBar.getSystembarHeight(getActivity());
		systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + top,
				systemBar.getPaddingRight(), systemBar.getPaddingBottom());
	}

	// 切换主色调
	public void setMainStyle() {
		setMainStyle(0);
	}

	/**
	 * The no-argument overload passes 0, so it always uses that style.
	 */
	public void setMainStyle(int operation_type) {
		MainColorSettings.initMainColor(operation_type, setChangeColorViewList());
	}

	// 设置要切换颜色的界面集合
	public ArrayList<View> setChangeColorViewList() {
		systemBar = $(R.id.order_neworder_sysyem_bg);
		headbar = $(R.id.headbar);
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		return list;
	}

	@Override
	public String getApiname() {
		return "order.manage";
	}

	@Override
	public String getTemplateKey() {
		return null;
	}

	@Override
	public void requestFilter(AppRequest areq) {
		// These two variables go on every list request, whether first load, refresh or load-more.
		areq.pushVar("isconfirm", 0);
		areq.pushVar("type", "now");
	}

	@Override
	public void setmXlistView() {
		mXListView = (XListView) $(R.id.order_neworder_listview);
	}

	@Override
	public void parse_succeed(AppDataI dataObj) {
		// The cast assumes queryTableList returns a utilJSONArray.
		array = (utilJSONArray) dataObj.queryTableList();

		// The empty-state text follows the latest page, except that an empty load-more page keeps
		// the rows already shown and so leaves it hidden.
		if (array.isEmpty() && !(loadMore && null != adapter)) {
			order_neworder_txt.setVisibility(View.VISIBLE);
		} else {
			order_neworder_txt.setVisibility(View.GONE);
		}

		// Load-more appends to the existing adapter. Otherwise the adapter's data is replaced, and
		// the adapter is built and attached only the first time.
		if (loadMore && null != adapter) {
			adapter.additems(array);
		} else {
			if (null != adapter) {
				adapter.setData(array);
			} else {
				adapter = new orderNewAdapter(array, getActivity(), R.layout.order_neworder_item);
				mXListView.setAdapter(adapter);
			}
		}
		adapter.notifyDataSetChanged();
		mXListView.invalidate();
		mXListView.requestLayout();

		// The listener is set again on every page, and each call replaces the previous one.
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one from the adapter, so position 0 is ignored and
				// tapping position 3 reads adapter item 2.
				if (position >= 1) {
					
					final utilJSONObject obj = adapter.getItem(position - 1);
					final String orderno = obj.getString("orderno");
					final String actionType = obj.getString("action");
					
					AppRequest areq = requestAPI("order.manage");
					areq.pushVar("action", "check");
					areq.pushVar("type", actionType);
					areq.pushVar("orderno", orderno);
				
					areq.request(new AppResponse.ListenerSucceed() {
						@Override
						public void onSucceed(AppDataI dataObj) {
							// These flags make initXlistDatas reload the list as a fresh first
							// load, so it is current when the user returns from the detail page.
							isRefresh=false;
							loadMore=false;
							isFirstLoad=true;
							initXlistDatas();
							// A new bundle carries the action type and order number to
							// OrderDetailActivity.
							ctl.bundle = new Bundle();
							ctl.bundle.putString("actionType", actionType);
							ctl.bundle.putString("orderno", orderno);
							go(OrderDetailActivity.class);
						}
					});
				}
			}
		});
		
		mXListView.setPullRefreshEnable(true);
	}

	class orderNewAdapter extends AppAdapterJ {
		public orderNewAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj) {
			// The holder is built fresh on every call and never stored on the view, so every row
			// repeats all the lookups.
			ViewHolder holder = new ViewHolder();
			holder.order_neworder_orderno = (TextView) convertView.findViewById(R.id.order_neworder_orderno);
			holder.order_neworder_ordertime = (TextView) convertView.findViewById(R.id.order_neworder_ordertime);
			holder.order_neworder_img = (ImageView) convertView.findViewById(R.id.order_neworder_img);
			holder.order_neworder_topic = (TextView) convertView.findViewById(R.id.order_neworder_topic);
			holder.order_neworder_wash_txt = (TextView) convertView.findViewById(R.id.order_neworder_wash_txt);
			holder.wash_la = convertView.findViewById(R.id.order_neworder_wash_la);
			holder.item_wash_img = (ImageView) convertView.findViewById(R.id.order_neworder_item_wash_img);
			holder.order_neworder_type_txt = (TextView) convertView.findViewById(R.id.order_neworder_type_txt);

			holder.order_neworder_orderno.setText("当前订单:" + obj.getString("orderno"));

			// 下单时间
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			 // "tim" holds seconds and Date needs milliseconds, so "1500000000" becomes
			 // 1500000000000. parseLong throws if the field is missing or not numeric.
			 Date dt = new Date(Long.parseLong(obj.getString("tim"))*1000);
	      	 holder.order_neworder_ordertime.setText("下单时间："+dateFormat.format(dt));
			
			// 停车套餐显示
			if (null != obj.getString("types")) {
				int type = utilCommon.toInt(obj.getString("types"));
				// Integer division groups the codes: 0–2 get the park logo, 3–5 the wash logo, and
				// any other value the park logo.
				if (type / 3 == 0) {// 停车套餐
					holder.order_neworder_img.setBackgroundResource(R.drawable.logo_park);
				} else if (type / 3 == 1) {// 洗车套餐
					holder.order_neworder_img.setBackgroundResource(R.drawable.logo_wash);
				} else {
					holder.order_neworder_img.setBackgroundResource(R.drawable.logo_park);
				}
			}
			
			// An action other than these three leaves the text as it was, which on a recycled row
			// is the previous order's label.
			String ordertype=obj.getString("action");
			if("park".equals(ordertype)){
				holder.order_neworder_type_txt.setText("停车订单");
			}else if("wash".equals(ordertype)){
				holder.order_neworder_type_txt.setText("洗车订单");
			}else if("return".equals(ordertype)){
				holder.order_neworder_type_txt.setText("取车订单");
			}
			
			holder.order_neworder_topic.setText(obj.getString("types.name"));
			// The wash row is visible in both branches. Only its text and icon change: blue with
			// the wash name when iswash is "1", otherwise grey with a no-wash label.
			if (null != obj.getString("iswash") && "1".equals(obj.getString("iswash"))) {
				holder.wash_la.setVisibility(View.VISIBLE);
				holder.order_neworder_wash_txt.setText(obj.getString("wash.name"));
				holder.item_wash_img.setBackgroundResource(R.drawable.order_commitorder_wash_choice_blue);
			} else {
				holder.wash_la.setVisibility(View.VISIBLE);
				holder.order_neworder_wash_txt.setText("无洗车服务");
				holder.item_wash_img.setBackgroundResource(R.drawable.order_commitorder_wash_choice_gray);
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView order_neworder_type_txt, order_neworder_orderno, order_neworder_ordertime,
				order_neworder_topic, order_neworder_wash_txt;
		ImageView order_neworder_img, item_wash_img;
		View wash_la;
	}

	@Override
	public int getLayoutID() {
		return R.layout.order_neworder;
	}
}
