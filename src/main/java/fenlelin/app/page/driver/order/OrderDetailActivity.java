/*
 * Shows a driver the details of an accepted order and steps them through its stages: handing the
 * car over, washing, parking, dispatching and returning it. onResume loads order.info through
 * initData, which reads the server's stage flags and, together with the bundle's actionType, picks
 * one show method that fills a panel, labels the commit button and draws a route on the map.
 * Pressing the button runs commitDialog and then commit, which branch on the same flags to send an
 * order.manage action, start QR polling, or open the return scanner. After a successful action the
 * page either reloads or moves to the success page. A Timer chained through handlerCheck reports
 * the tracked route every 30 seconds while the page is in the foreground.
 */
package fenlelin.app.page.driver.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.base.AppAMapFragmentActivity;
import fenlelin.app.base.AppRepeatCheck;
import fenlelin.app.page.qrcode.encode.CodeCreator;
import fenlelin.app.style.MainColorSettings;
import fenlelin.app.util.UFullScreen;

import com.amap.api.services.core.LatLonPoint;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISystemBar;
import vdcs.util.code.utilJSONArray;
import vdcs.util.utilCommon;

/*
 * 接单后的订单详情页面
 */
public class OrderDetailActivity extends AppAMapFragmentActivity implements View.OnClickListener,
		AppRepeatCheck.AppCheckRepeatDo {

	
	
	/**
	 * Request code for the return scanner; onActivityResult matches results against it.
	 */
	public static final int SCAN_CODE =6;
	/**
	 * These action names are compared both with the bundle's actionType and with the server's
	 * action.action field, which picks the head bar title.
	 */
	public static final String AReturn = "return";
	public static final String AWash = "wash";
	public static final String APark = "park";
	/**
	 * Required; initBundle ends the page when this or actionType is missing.
	 */
	String orderno = "";

	
	
	utilJSONArray array;

	View common_la; // 停车和取车
	View customer_la; // 接车
	TextView no_txt;// 单号
	TextView car_plate_txt;// 车牌
	TextView car_type_txt;// 车型
	TextView car_color_txt;// 颜色
	TextView name_txt;// 用户
	TextView phone_txt;// 电话
	TextView commit_txt;// 提交
	TextView address_txt;// address文本
	TextView address_term_txt;
	
	
	TextView park_no_txt;// 停车单号
	TextView park_address_txt;// 停车地址
	TextView park_name_txt;// 停车场名称
	TextView park_type_txt;// 场类型
	TextView key_number_txt;// 钥匙编号
	TextView key_address_txt;// 钥匙位置
	
	
	TextView wash_type_txt;// 洗车类型
	TextView wash_no_txt;// 洗车单号
	TextView wash_address_txt;// 洗车地址
	
	ImageView driver_order_detail_phone_img;// 图片
	String phone = "";
	View systemBar;
	View headbar;
	View qrcode_la;
	ImageView qrcode_img;
	View park_la;
	View wash_la;
	TextView map_txt;
	View map_view;
	TextView order_txt;
	View order_view;
	View detail_la;
	String route;
	StringBuffer buffer = new StringBuffer();
	Animation order_right;
	Animation order_left;
	String actionType ="";
	String pic1 ="";
	String pic2 ="";
	
	/**
	 * Stage flags from the latest order.info. draw and wash count as done at 1, and park at 7 in
	 * the return flow; initData, commitDialog and commit all branch on them.
	 */
	int draw =0,return_car =0,park =0,wash =0;
	/**
	 * Whether the order includes washing (park flow) or parking (return flow); 1 means yes.
	 */
	int iswash =0,ispark =0;
	/**
	 * Stays false until the first successful order.info, so only the first load shows a progress
	 * display.
	 */
	boolean isLoad=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundle();
		initControl();
		initAnimation();
		initFullScreenBar();
		
	}

	 /**
	  * Both values come from the opening page; a null or empty one shows a tip and finishes the
	  * activity.
	  */
	 public void initBundle(){
         if(ctl.bundle!=null){
        	 orderno =ctl.bundle.getString("orderno");
             actionType =ctl.bundle.getString("actionType");
        	 System.out.println(orderno+"订单号");
         }
         if(orderno==null||"".equals(orderno)||actionType==null||"".equals(actionType)){
        	 tips("订单信息有误！");
           finish();
         } 
    }
	 
	
	private void initControl(){
		// These views are assigned in initView, which must already have run inside super.onCreate,
		// or these calls throw on null.
		commit_txt.setOnClickListener(this);
		qrcode_la.setOnClickListener(this);
		map_txt.setOnClickListener(this);
		order_txt.setOnClickListener(this);
		driver_order_detail_phone_img.setOnClickListener(this);
	}
	
	
	
	private void initFullScreenBar() {
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);

		UFullScreen.initFullScreenBar(getActivity(), systemBar, list, 0);

	}

	
	
	Animation data_la_in;
	Animation data_la_out;
	
	
	private void initAnimation() {
		data_la_in = AnimationUtils.loadAnimation(getActivity(), R.anim.data_la_in);
		data_la_out = AnimationUtils.loadAnimation(getActivity(),R.anim.data_la_out);
		order_right = AnimationUtils.loadAnimation(getActivity(), R.anim.order_right);
		order_left = AnimationUtils.loadAnimation(getActivity(), R.anim.order_left);
	}
		
	/**
	 * Adds the status bar height to the existing top padding so the bar's content sits below it;
	 * each call adds the height again.
	 */
	public void setSystemBarBg(View systemBar){

		int top = UISystemBar.getSystembarHeight(getActivity());
		systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + top,
				systemBar.getPaddingRight(), systemBar.getPaddingBottom());
	}
	
	

	public void setMainStyle() {

		setMainStyle(0);
	}

	public void setMainStyle(int operation_type) {

		MainColorSettings.initMainColor(operation_type, setChangeColorViewList());
	}
	
	public ArrayList<View> setChangeColorViewList() {
		// Looks the bars up itself and stores them in the fields, so the list does not depend on
		// initView having run.
		systemBar = $(R.id.driver_order_detail_sysyem_bg);
		headbar = $(R.id.headbar);

		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		return list;

	}

	@Override
	public int initMapViewId() {

		return R.id.driver_order_detail_map;
	}

	@Override
	public int initSearchTextViewId() {

		return 0;
	}

	@Override
	public void initView() {
		// Cleared here; only initPhoto, in the parking stage, sets the info link, whose click
		// opens the photo upload page for this order.
		ctl.headbar.setInfo("");
		ctl.headbar.infoClick(new View.OnClickListener() {
			public void onClick(View v) {
				ctl.bundle = new Bundle();
				ctl.bundle.putString("orderno", orderno);
				go(OrderUploadPhotoActivity.class);
			}
		});

		qrcode_la = $(R.id.driver_orderdetail_qrcode_la);
		qrcode_img = (ImageView) $(R.id.driver_orderdetail_qrcode_img);

		common_la = $(R.id.driver_order_detail_common_la);
		customer_la = $(R.id.driver_order_detail_customer_la);
		wash_la = $(R.id.driver_order_detail_wash_la);
		
		park_la = $(R.id.driver_order_detail_park_la);

		no_txt = (TextView) $(R.id.driver_order_detail_no_txt);
		car_plate_txt = (TextView) $(R.id.driver_order_detail_plate_txt);
		car_type_txt = (TextView) $(R.id.driver_order_detail_car_type_txt);
		car_color_txt = (TextView) $(R.id.driver_order_detail_car_color_txt);
		name_txt = (TextView) $(R.id.driver_order_detail_customer_name_txt);
		address_txt = (TextView) $(R.id.driver_order_detail_address_txt);
		address_term_txt = (TextView) $(R.id.driver_order_detail_address_term_txt);
		
		park_no_txt = (TextView) $(R.id.driver_order_detail_park_no_txt);
		park_address_txt = (TextView) $(R.id.driver_order_detail_park_address_txt);
		park_name_txt = (TextView) $(R.id.driver_order_detail_park_name_txt);
		park_type_txt =(TextView) $(R.id.driver_order_detail_park_type_txt);
		key_number_txt =(TextView) $(R.id.driver_order_detail_key_number_txt);
		key_address_txt =(TextView) $(R.id.driver_order_detail_key_address_txt);
		
		
		
		wash_type_txt =(TextView) $(R.id.driver_order_detail_wash_type_txt);
		wash_no_txt =(TextView) $(R.id.driver_order_detail_wash_no_txt);
		wash_address_txt =(TextView) $(R.id.driver_order_detail_wash_address_txt);
		
		commit_txt = (TextView) $(R.id.driver_order_detail_commit_txt);

		headbar = $(R.id.headbar);
		systemBar = $(R.id.driver_order_detail_sysyem_bg);

		map_txt = (TextView) $(R.id.driver_order_detail_map_txt);
		order_txt = (TextView) $(R.id.driver_order_detail_order_txt);
		map_view = $(R.id.driver_order_detail_map_view);
		order_view = $(R.id.driver_order_detail_order_view);
		detail_la = $(R.id.driver_order_detail_la);
		driver_order_detail_phone_img = (ImageView) $(R.id.driver_order_detail_phone_img);
		
	}

	
	/**
	 * Parking stage only: the commit button becomes usable once both parking photos exist on the
	 * server; otherwise it is grey and unclickable until the driver uploads them through the head
	 * bar link.
	 */
	public void initPhoto(){
		ctl.headbar.setInfo("车辆照片");
		if(pic1!=null&&!"".equals(pic1)&&pic2!=null&&!"".equals(pic2)){
			commit_txt.setClickable(true);
			commit_txt.setBackgroundResource(R.color.m);
		}else{
			commit_txt.setClickable(false);
			commit_txt.setBackgroundResource(R.color.gray);
		}
	
	}
	
	/*
	 * 数据初始化 type 订单类型 return 还车 wash 洗车 park 停车
	 */
	public void initData() {
		// Called from onResume, after dTake and dWashed, and after a detected handover.
		AppRequest areq_check_error = requestAPI("order.info");
		areq_check_error.pushVar("orderno", orderno);
		areq_check_error.pushVar("type",actionType);
		areq_check_error.progress_display =!isLoad;
		areq_check_error.request(new AppResponse.ListenerJ() {
			public void onSucceed(AppDataI dataObj) {
				isLoad =true;
				// Any action.status other than 1 ends the page; 7 means the customer cancelled.
				int status =utilCommon.toInt(dataObj.getString("action.status"));
				if(1!=status){
					if(7==status){
						tips("当前订单用户已取消");
					}else{
						tips("订单状态异常");
					}
					getActivity().finish();
				}
				
				draw =utilCommon.toInt(dataObj.getString("draw"));
				return_car =utilCommon.toInt(dataObj.getString("return"));
				park =utilCommon.toInt(dataObj.getString("park"));
				wash =utilCommon.toInt(dataObj.getString("wash"));
				
				utilCommon.toInt(dataObj.getString("types"));
				
				
				iswash= utilCommon.toInt(dataObj.getString("iswash")+"");
				ispark=utilCommon.toInt(dataObj.getString("ispark")+"");
				
				// Parking photo addresses, checked by initPhoto.
				pic1 =dataObj.getString("park_pic1");
				pic2 =dataObj.getString("park_pic2");
				no_txt.setText(orderno+"");
				car_plate_txt.setText(dataObj
						.getString("car.lp"));
				car_type_txt.setText(dataObj.getString("car.model"));
				// Reset on every load so the photo link shows only when showPark calls initPhoto.
				ctl.headbar.setInfo("");
				car_color_txt.setText(dataObj.getString("car.color"));
				String orde_action = dataObj.getString("action.action");
				if (APark.equals(orde_action)) {
					ctl.headbar.setTitle("停车订单");
				} else if (AWash.equals(orde_action)) {
					ctl.headbar.setTitle("洗车订单");
				} else if (AReturn.equals(orde_action)) {
					ctl.headbar.setTitle("取车订单");
				}
				name_txt.setText(dataObj.getString("linkinfo"));
				phone = dataObj.getString("umobile");

				// Hide all panels so only the one chosen below is visible after a reload.
				customer_la.setVisibility(View.GONE);
				wash_la.setVisibility(View.GONE);
				park_la.setVisibility(View.GONE);

				
				String park_id = dataObj.getString("store.park.storeid");
				String park_no = "";
				// "0".endsWith(id) is true only for "" or "0", so an id of "0" also counts as no
				// park store and gets the placeholder. Example: id "12" fails the test and the
				// label becomes number plus type.
				if (null == park_id || "".equals(park_id) || "0".endsWith(park_id)) {
					park_no =setCommon("");
				} else {
					park_no =dataObj.getString("store.park.no")+ dataObj.getString("store.park.type");

				}
				park_no_txt.setText(park_no+"");
				park_address_txt.setText( setCommon(dataObj.getString("store.park.location")) + "");
				park_name_txt.setText(setCommon(dataObj.getString("store.park.name"))+"");
				park_type_txt.setText(setCommon(dataObj.getString("store.park.parktype"))+"");

				key_number_txt.setText(setCommon(dataObj.getString("key.no"))+"");
				key_address_txt.setText(setCommon(dataObj.getString("key.address"))+"");

				
				String wash_id = dataObj.getString("store.wash.storeid");
				String wash_no = "";
				if (null == wash_id || "".equals(wash_id) || "0".endsWith(wash_id)) {
					wash_no =setCommon("");
				} else {
					// Wash store label is its level followed by its number.
					wash_no =dataObj.getString("store.wash.level") + dataObj.getString("store.wash.no");
				}
				wash_type_txt.setText(setCommon(dataObj.getString("wash.type"))+"");
				wash_no_txt.setText(wash_no+"");
				wash_address_txt.setText(setCommon(dataObj.getString("store.wash.location"))+"");
			
				// Park orders with washing show the wash-back panel until wash is 1, then parking;
				// without washing, the handover panel until draw is 1, then parking. Example:
				// iswash 0 and draw 1 lead to showPark.
				if (APark.equals(actionType)) { 

					if(iswash==1){ 		
						if(wash!=1){  		
							showWashBack(dataObj);
						}else{ 
							showPark(dataObj);
						}
					}else{ 	  
						if(draw!=1){
							showDraw(dataObj);	
						}else{
							showPark(dataObj);
						}
					}
				 	 	
				} else if (AWash.equals(actionType)) {
					// Wash orders show the handover until draw is 1, then the wash panel.
					if(draw!=1){
						showDraw(dataObj);	
					}else{
						showWash(dataObj);
					}	
				} else if (AReturn.equals(actionType)) {

					// Return orders with parking show dispatch from the lot until park reaches 7,
					// then the return panel; without parking, wash-back until wash is 1, then
					// return.
					if(ispark==1){ 	
						if(park!=7){
							showParkBack(dataObj);
						}else{
							showReturn(dataObj);
						}
					}else{
						if(wash!=1){
							showWashBack(dataObj);
						}else{
							showReturn(dataObj);
						}		
					}
				}
			}

			// A server-side failure ends the page, while onError only shows a retry tip and keeps
			// it open.
			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
				getActivity().finish();
			}

			public void onError() {
				tips("请求出错，请重试");

			}
		});

	}
		
	/**
	 * Substitutes the placeholder "备用" for null or empty values so no field shows blank.
	 */
	public  String setCommon(String values){
				if(null==values||"".equals(values)){
					values ="备用";
				}
				
				return values;
		
		}
	
	/**
	 * Handover stage: the customer panel with the pickup address and a route to it.
	 */
	public void showDraw(AppDataI dataObj){
		customer_la.setVisibility(View.VISIBLE);
		commit_txt.setText("交车凭证");
		address_term_txt.setText("取车地址");
		address_txt.setText("" + dataObj.getString("draw_address") );
		setRouteDraw(dataObj);
	}
	/**
	 * Parking stage; initPhoto gates the button on the two photos.
	 */
	public void showPark(AppDataI dataObj) {
		initPhoto();
		park_la.setVisibility(View.VISIBLE);
		commit_txt.setText("我要停车");
		setRoutePark(dataObj);

	}

	/**
	 * Dispatch stage of return orders: same park panel and route, but the button sends the car
	 * out.
	 */
	public void showParkBack(AppDataI dataObj){
		park_la.setVisibility(View.VISIBLE);
		commit_txt.setText("我要发车");
		setRoutePark(dataObj);
	}
	
	public void showWash(AppDataI dataObj) {
		commit_txt.setText("我要洗车");
		wash_la.setVisibility(View.VISIBLE);
		setRouteWash(dataObj);
	}
	/**
	 * Wash-back stage: the driver confirms the car is washed before moving on.
	 */
	public void showWashBack(AppDataI dataObj){
		wash_la.setVisibility(View.VISIBLE);
		commit_txt.setText("确认车辆清洗完毕");
		setRouteWash(dataObj);
	}
	public void showReturn(AppDataI dataObj) {
		customer_la.setVisibility(View.VISIBLE);
		commit_txt.setText("扫码还车");
		address_term_txt.setText("还车地址");
		address_txt.setText("" + dataObj.getString("return_address") );
		setRouteReturn(dataObj);
	}
	
	/**
	 * Removes any previous route so only one path is on the map. The start is the live location,
	 * falling back to the my_lng and my_lat stored in ua while the live value is still 0.
	 */
	public void setRouteDraw(AppDataI dataObj) {

		if (drivingRouteOverlay != null) {
			drivingRouteOverlay.removeFromMap();
		}
		double lng1 = 0, lat1 = 0, lng2 = 0, lat2 = 0;
		if (my_lng == 0) {
			 lng1 = utilCommon.toNum(ua.get("my_lng"));
		}else{
			lng1 =my_lng;
		}
		if (my_lat == 0) {
			
			 lat1 =utilCommon.toNum(ua.get("my_lat"));
		}else{
			lat1 =my_lat;
		}
		// Server coordinates are scaled by one million, e.g. 116397428 becomes 116.397428.
		lng2 = utilCommon.toNum(dataObj.getString("draw_lng")) / 1000000;
		lat2 = utilCommon.toNum(dataObj.getString("draw_lat")) / 1000000;
		// A 0 at either end means no fix or no target, so a tip replaces the route.
		if (lng2 == 0 || lat2 == 0 || lng1 == 0 || lat1 == 0) {
			tips("无法获得路径信息");
		} else {
			setDriverPath(new LatLonPoint(lat1, lng1), new LatLonPoint(lat2, lng2));
		}
	}
	/**
	 * Same steps as setRouteDraw, targeting the park store.
	 */
	public void setRoutePark(AppDataI dataObj) {

		if (drivingRouteOverlay != null) {
			drivingRouteOverlay.removeFromMap();
		}
		double lng1 = 0, lat1 = 0, lng2 = 0, lat2 = 0;
		if (my_lng == 0) {
			 lng1 = utilCommon.toNum(ua.get("my_lng"));
		}else{
			lng1 =my_lng;
		}
		if (my_lat == 0) {
			
			 lat1 =utilCommon.toNum(ua.get("my_lat"));
		}else{
			lat1 =my_lat;
		}
		lng2 = utilCommon.toNum(dataObj.getString("store.park.lng")) / 1000000;
		lat2 = utilCommon.toNum(dataObj.getString("store.park.lat")) / 1000000;
		if (lng2 == 0 || lat2 == 0 || lng1 == 0 || lat1 == 0) {
			tips("无法获得路径信息");
		} else {
			setDriverPath(new LatLonPoint(lat1, lng1), new LatLonPoint(lat2, lng2));
		}
	}
	/**
	 * Same steps as setRouteDraw, targeting the wash store.
	 */
	public void setRouteWash(AppDataI dataObj){
		if (drivingRouteOverlay != null) {
			drivingRouteOverlay.removeFromMap();
		}
		double lng1 = 0, lat1 = 0, lng2 = 0, lat2 = 0;
		if (my_lng == 0) {
			 lng1 = utilCommon.toNum(ua.get("my_lng"));
		}else{
			lng1 =my_lng;
		}
		if (my_lat == 0) {
			
			 lat1 =utilCommon.toNum(ua.get("my_lat"));
		}else{
			lat1 =my_lat;
		}
		lng2 = utilCommon.toNum(dataObj.getString("store.wash.lng")) / 1000000;
		lat2 = utilCommon.toNum(dataObj.getString("store.wash.lat")) / 1000000;
		if (lng2 == 0 || lat2 == 0 || lng1 == 0 || lat1 == 0) {
			tips("无法获得路径信息");
		} else {
			setDriverPath(new LatLonPoint(lat1, lng1), new LatLonPoint(lat2, lng2));
		}
	}
	/**
	 * Same steps as setRouteDraw, targeting the return address.
	 */
	public void setRouteReturn(AppDataI dataObj) {
		if (drivingRouteOverlay != null) {
			drivingRouteOverlay.removeFromMap();
		}
		double lng1 = 0, lat1 = 0, lng2 = 0, lat2 = 0;
		if (my_lng == 0) {
			 lng1 = utilCommon.toNum(ua.get("my_lng"));
		}else{
			lng1 =my_lng;
		}
		if (my_lat == 0) {
			
			 lat1 =utilCommon.toNum(ua.get("my_lat"));
		}else{
			lat1 =my_lat;
		}
		lng2 = utilCommon.toNum(dataObj.getString("return_lng")) / 1000000;
		lat2 = utilCommon.toNum(dataObj.getString("return_lat")) / 1000000;
		if (lng2 == 0 || lat2 == 0 || lng1 == 0 || lat1 == 0) {
			tips("无法获得路径信息");
		} else {
			setDriverPath(new LatLonPoint(lat1, lng1), new LatLonPoint(lat2, lng2));
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Stops QR polling and the route timer so neither fires after the activity is gone.
		AppRepeatCheck.cancel_repeat();
	if(timer!=null){
		timer.cancel();
		}
	}
	
	
	@Override
	public void setSearchList(utilJSONArray arr) {

	}

	
	
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.driver_order_detail_map_txt:
			map_txt.setTextColor(getResources().getColor(R.color.m));
			map_view.setBackgroundColor(getResources().getColor(R.color.m));
			order_txt.setTextColor(getResources().getColor(R.color.txtcolor2));
			order_view.setBackgroundColor(getResources().getColor(R.color.w));

			// The map tab hides the detail layer so the map underneath is visible.
			if (detail_la.getVisibility() == View.VISIBLE) {
				detail_la.setVisibility(View.GONE);
				}
			break;
		case R.id.driver_order_detail_order_txt:
			map_txt.setTextColor(getResources().getColor(R.color.txtcolor2));
			map_view.setBackgroundColor(getResources().getColor(R.color.w));
			order_txt.setTextColor(getResources().getColor(R.color.m));
			order_view.setBackgroundColor(getResources().getColor(R.color.m));

			
			// The order tab brings the detail layer back.
			if(detail_la.getVisibility() ==View.GONE){
				detail_la.setVisibility(View.VISIBLE);
				}
			break;
		case R.id.driver_order_detail_phone_img:
			// Dials only once a number has been loaded.
			if(!"".equals(phone)){
				callCustomer();
			}
			
			break;
		case R.id.driver_order_detail_commit_txt:
			commitDialog();
			break;
		case R.id.driver_orderdetail_qrcode_la:
			// Closing the QR layer also stops handover polling; dDraw restarts it.
			qrcode_la.setVisibility(View.GONE);
			AppRepeatCheck.cancel_repeat();
			break;
		default:
			break;
		}

	}

	/**
	 * Mirrors initData's stage choice. Handover and final return steps run commit directly; every
	 * other stage asks first, and the dialog's confirm button calls commit.
	 */
	private void commitDialog(){
		
		if (APark.equals(actionType)) { 
			if(iswash==1){ 		
				if(wash!=1){  		
					showDialog("确认车已清洗完毕并发车");
				}else{   
			      	showDialog("是否确认停车");
				}
			}else{
				if(draw!=1){
					commit();
				}else{
					showDialog("是否确认已将钥匙存放好");
				}
			}
				
		} else if (AWash.equals(actionType)) {

			if(draw!=1){
				commit();
			}else{
				showDialog("是否确认开始洗车");
			}
			
		} else if (AReturn.equals(actionType)) {

			if(ispark==1){
				// Example: ispark 1 and park 3 ask to confirm dispatch; park 7 calls commit, which
				// opens the scanner through dReturn.
				if(park!=7){
					showDialog("是否确认发车"); 
				}else{
					commit();
				}	
			}else{
				if(wash!=1){
					showDialog("确认车已清洗完毕并发车");
				}else{
					commit();
				}		
			}
		}
	
	}
	/**
	 * Created with the activity on the main thread, so the timer thread's message is handled on
	 * the UI thread. Each tick cancels the spent Timer, reports the route and schedules the next
	 * one, giving a report every 30 seconds.
	 */
	Handler handlerCheck =new Handler(){
		public void handleMessage(Message msg) {
			timer.cancel();
			if(msg.what==1){
				reportRoute();
				check_repeat();
			}
			
		} 
	};
	/**
	 * Uses the same branches as commitDialog, mapping each stage to dDraw, dWashed, dPark, dWash,
	 * dTake or dReturn.
	 */
	private void commit() {
		
		if (APark.equals(actionType)) { 
			if(iswash==1){ 		
				if(wash!=1){  		
					dWashed();
				}else{
			      	dPark();
				}
			}else{
				if(draw!=1){
					dDraw();
				}else{
					dPark();
				}
			}
				
		} else if (AWash.equals(actionType)) {

			if(draw!=1){
				dDraw();
			}else{
				dWash();
			}
			
		} else if (AReturn.equals(actionType)) {

			if(ispark==1){
				if(park!=7){
					dTake();
				}else{
					dReturn();
				}	
			}else{
				if(wash!=1){
					dWashed();
				}else{
					dReturn();
				}		
			}
		}
	}
	
	/*
	 * 交接车(type: wash,park)
	 */
	public void dDraw(){
		// Shows a QR code carrying the driver id and starts AppRepeatCheck with this activity, so
		// repeatDo is polled until the handover is recorded.
		qrcode_la.setVisibility(View.VISIBLE);
		encode();
		AppRepeatCheck.repeatCheck(-1, 2000, getActivity());
	}
	/*
	 *发车  type: return
	 */
	public void dTake() {
		// Each order.manage action posts the order number plus the current position and address.
		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "taken");
		areq.pushPost("orderno", orderno);
		areq.pushPost("lng", my_lng);
		areq.pushPost("lat", my_lat);
		areq.pushPost("address", my_address);
		areq.request(new AppResponse.ListenerSucceed() {
			public void onSucceed(AppDataI dataObj) {
				tips("发车成功");
				// Reloads so the page moves to the next stage.
				initData();
			}
		});
	}
	/*
	 * 确认洗车完毕(type: park,return)
	 */
	public  void dWashed(){
		

		AppRequest areq_washed = requestAPI("order.manage");
		areq_washed.pushVar("action", "washed");
		areq_washed.pushPost("orderno", orderno);
		areq_washed.pushPost("lng", my_lng);
		areq_washed.pushPost("lat", my_lat);
		areq_washed.pushPost("address", my_address);
		areq_washed.request(new AppResponse.ListenerSucceed() {
			public void onSucceed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
				initData();
			}
		});
	
	}
	/*
	 *开始洗车(type: wash) 
	 */
	public  void dWash(){ 
		

		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "wash");
		areq.pushPost("orderno", orderno);
		areq.pushPost("lng", my_lng);
		areq.pushPost("lat", my_lat);
		areq.pushPost("address", my_address);
		areq.request(new AppResponse.ListenerSucceed() {
			public void onSucceed(AppDataI dataObj) {
			tips(dataObj.getHead("message"));
				tips(dataObj.getHead("message"));
				// Washing has started, so the page hands off to the success page.
				go(OrderSuccessActivity.class, true);
				}
		});
	}
	
	/*
	 * 停车 type: park
	 */
	public  void dPark(){
		

		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "park");
		areq.pushPost("orderno", orderno);
		areq.pushPost("lng", my_lng);
		areq.pushPost("lat", my_lat);
		areq.pushPost("address", my_address);
		areq.request(new AppResponse.ListenerSucceed() {
			public void onSucceed(AppDataI dataObj) {
			tips(dataObj.getHead("message"));
				go(OrderSuccessActivity.class, true);
				}
		});
		
		
	}
	
	/*
	 *还车 type: return
	 */
	public void dReturn(){
		Intent intent =new Intent(this,ScanQrcodeReturnActivity.class);
		// The scan result comes back in onActivityResult under SCAN_CODE.
		startActivityForResult(intent, SCAN_CODE);
	}
	 @Override
	    protected void onActivityResult(int requestcode,int resultcode,Intent data){
	           super.onActivityResult(requestcode, resultcode, data);
	            // A failed scan leaves the page as it is so the driver can scan again; only
	            // success moves on.
	            if(requestcode == SCAN_CODE && resultcode == ScanQrcodeReturnActivity.SCAN_FAIL_CODE){
	           }else if(requestcode == SCAN_CODE && resultcode == ScanQrcodeReturnActivity.SCAN_SUCCESS_CODE) {
	               go(OrderSuccessActivity.class,true);
	           }
	    }

	private void encode() {

		// The QR content includes the logged-in user's id. On WriterException only the stack trace
		// is printed and the image keeps whatever it showed.
		String url = "beecarpark?driverid=" + ua.getUID();
		try {
			Bitmap bitmap = CodeCreator.createQRCode(url);
			qrcode_img.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}
	

	protected void onStop() {
		super.onStop();
		AppRepeatCheck.cancel_repeat();
		if(timer!=null){
			timer.cancel();
			}
	}
	
	
	/**
	 * Each return to the foreground reloads the order and restarts the 30-second route timer.
	 */
	protected void onResume(){
		super.onResume();
		initData();
		check_repeat();
	}

	protected void onPause(){
		super.onPause();
		// Polling and the route timer stop when the page leaves the foreground. onResume restarts
		// the route timer; polling restarts only from dDraw.
		AppRepeatCheck.cancel_repeat();
		if(timer!=null){
			timer.cancel();
		}
	}
	@Override
	public boolean setMarkercenter() {
		return false;
	}

	@Override
	public boolean setDriverRoute() {
		
		return true;
	}

	@Override
	public boolean repeatDo() {
		
		// Polls order.info silently until draw becomes 1, then hides the QR layer, reloads and
		// sets isDraw. The request is asynchronous, so true is first returned on the call after
		// the handover is seen, and from then on no requests go out.
		if(false==isDraw){
			AppRequest areq = requestAPI("order.info");
			areq.progress_display =false;
			areq.pushVar("orderno", orderno);
			areq.pushVar("type",actionType);
			areq.request(new AppResponse.ListenerSucceed() {

				@Override
				public void onSucceed(AppDataI dataObj) {
					int status =utilCommon.toInt(dataObj.getString("action.status"));
					if(1!=status){
						if(7==status){
							tips("当前订单用户已取消");
						}else{
							tips("订单状态异常");
						}
						getActivity().finish();
					}
					draw =utilCommon.toInt(dataObj.getString("draw"));
					return_car =utilCommon.toInt(dataObj.getString("return"));
					park =utilCommon.toInt(dataObj.getString("park"));
					if(draw ==1){
						tips(dataObj.getHead("message"));
						qrcode_la.setVisibility(View.GONE);
						initData();
						isDraw =true;
					}			
				}
			});
		}
		
		return isDraw;
	}

	/**
	 * Set once a handover is detected; nothing in this class resets it.
	 */
	boolean isDraw =false;
	
	@Override
	public void repeatResult(boolean isSuccessed) {
		
		
	}

	@Override
	public int getLayoutID() {
		
		return R.layout.driver_order_detail;
	}
	String startlng;
	String startlat;
	
	/**
	 * Collects route points in buffer. The first call after a reset records the start point and
	 * prefixes "amap:"; later calls append pairs. Example: "amap:116.1,39.9" followed by a call at
	 * 116.2,39.95 gives "amap:116.1,39.9,116.2,39.95".
	 */
	public void getMyAddress(){
		if(buffer.length()==0){
			startlng =my_lng+"";
			startlat =my_lat+"";		
			buffer.append("amap:"+startlng+","+startlat);
		}else{
			buffer.append(","+my_lng+","+my_lat);
		}	
		// Uploads the current position silently; the success handler ignores the reply.
		AppRequest areq = requestAPI("account.modify.location");
		areq.pushVar("action", "lng");
		areq.pushVar("lat", my_lat);
		areq.pushVar("lng", my_lng);
		areq.progress_display =false;
		areq.request(new AppResponse.ListenerSucceed() {			
			@Override
			public void onSucceed(AppDataI dataObj) {
			}
		}); 
		
		// Rechecks the order status with the same rules as initData, so a cancelled order closes
		// the page.
		AppRequest areq_check_error = requestAPI("order.info");
		areq_check_error.pushVar("orderno", orderno);
		areq_check_error.pushVar("type",actionType);
		areq_check_error.progress_display=!isLoad;
		areq_check_error.request(new AppResponse.ListenerJ() {	
			public void onSucceed(AppDataI dataObj) {
				isLoad=true;
			int status =utilCommon.toInt(dataObj.getString("action.status"));
			if(1!=status){
				if(7==status){
					tips("当前订单用户已取消");
				}else{
					tips("订单状态异常");
				}
				getActivity().finish();
			}
				
			}

			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
				getActivity().finish();
			}

			public void onError() {
			}
	});
	}
	/**
	 * Sends the batch start, the current point and the buffered path. On success buffer is
	 * replaced, so the next getMyAddress call starts a fresh batch with a new start point.
	 */
	public void reportRoute(){
	
		AppRequest areq_route = requestAPI("order.track");
		areq_route.pushVar("orderno", orderno);
		areq_route.pushPost("lng",startlng);
		areq_route.pushPost("lat",startlat);
		areq_route.pushPost("lng2",my_lng);
		areq_route.pushPost("lat2",my_lat);
		areq_route.pushPost("routes",buffer);	
		areq_route.request(new AppResponse.ListenerSucceed() {			
			@Override
			public void onSucceed(AppDataI dataObj) {
			dataObj.getHead("message");
				buffer =new StringBuffer();
			}
		});
	}
		Timer timer =null;
	 /**
	  * Each Timer fires once after 30 seconds and handlerCheck chains the next. Every call
	  * replaces the field, so onPause, onStop and onDestroy can cancel only the latest Timer.
	  */
	 public void check_repeat(){
		 timer = new Timer();
		 TimerTask task =new TimerTask(){
			 public void run() {
				 Message message =new Message();
				 message.what =1;			
				handlerCheck.sendMessage(message); 
			 }
		 };
		 timer.schedule(task, 30*1000);
	 }
		
		
		/**
		 * Asks before calling: the dialog shows the number, and confirm starts ACTION_CALL to it.
		 */
		public void callCustomer(){
	        final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		    	myDialog.show();
		    	myDialog.getWindow().setContentView(R.layout.ui_alertdialog);
		    	myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		    	myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						Intent intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));         
						startActivity(intent);
						myDialog.dismiss();
					}
				});
		    	TextView title =(TextView) (myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt));
		    	   title.setText("拨客户电话:"+phone);
		}
		
		/**
		 * General confirm dialog: cancel only dismisses it, while confirm runs commit so the
		 * action for the current stage is sent.
		 */
		private void showDialog(String txt){
		 final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		    	myDialog.show();
		    	myDialog.getWindow().setContentView(R.layout.ui_alertdialog);
		    	TextView title =(TextView) (myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt));
		    	   title.setText(txt);
		    	myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		    	myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						commit();
						myDialog.dismiss();
					}
				});
		}

}
