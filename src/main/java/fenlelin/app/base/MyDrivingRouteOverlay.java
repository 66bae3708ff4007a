/*
 * Driving-route overlay that lets callers replace the route line colour and the start and end
 * marker icons with resource ids. The colour defaults to route_color. An icon id of 0 keeps the
 * parent's default icon. Each getter reads its field when called, so setters affect only later
 * calls.
 */
package fenlelin.app.base;

import android.content.Context;
import android.graphics.BitmapFactory;

import fenlelin.app.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class MyDrivingRouteOverlay extends DrivingRouteOverlay{
	Context context;
	int colorId = R.color.route_color;
	public MyDrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath,
			LatLonPoint startPoint, LatLonPoint endPoint) {
		super(context, amap, drivePath, startPoint, endPoint);
		this.context = context;
	}

	/**
     * 获取选中线路画线的颜色
     */
    @Override
    protected int getDriveColor() {
        // colorId is a colour resource id, resolved through the context's resources on every call.
        return context.getResources().getColor(colorId);
    }
    
    public void setDriveColor(int colorId){
    	this.colorId = colorId;
    }
    
    /**
     * 起点图标描述,默认使用高德定义icon
     */
    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
    	// 0 serves as "no custom icon" because resource ids are non-zero.
    	if(start_icon_id == 0){
    		return super.getStartBitmapDescriptor();
    	}else{
    		// The drawable resource is decoded into a new bitmap on each call.
    		return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), start_icon_id));
    	}
    }

    /**
     * 终点图标描述,默认使用高德定义icon
     */
    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
    	if(end_icon_id == 0){
    		return super.getEndBitmapDescriptor();
    	}else{
    		return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), end_icon_id));
    	}
    }
    
    int start_icon_id = 0;
    int end_icon_id = 0;
    /**
     * id is a drawable resource id; passing 0 restores the default icon.
     */
    public void setStartBitmapDescriptor(int id){
    	start_icon_id = id;
    }
    
    public void setEndBitmapDescriptor(int id){
    	end_icon_id = id;
    }

}
