/*
 * Converts an AMap driving route into a hand-built JSON string and back again. DriveRoute2Json
 * takes one chosen path and writes the start and end points, then an "items" array in which each
 * step is written as a "step" array of its polyline points, each point being {"lng","lat"}. The
 * reverse methods parse such a string with utilJSONObject. They rebuild the start and end
 * LatLonPoints, and a DrivePath whose steps carry only their polylines, so only what the writer
 * emits can be recovered.
 */
package fenlelin.app.base;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class AppAMapRouteTransform {

	/**
	 * 将  DriveRouteResult 对象转成 json 字符串
	 * @param DriveRouteResult
	 * @param paths_choice
	 * @return string
	 */
	public static String DriveRoute2Json(DriveRouteResult DriveRouteResult, int paths_choice){
		// paths_choice must be a valid index into getPaths(), so an out-of-range choice fails with
		// an index exception before anything is written.
		DrivePath path = DriveRouteResult.getPaths().get(paths_choice);
		String jsonString = "";
		jsonString = jsonAddString(jsonString, "{");
		jsonString = jsonAddString(jsonString, "\"start\":");
		jsonString = jsonAddString(jsonString, jsonLatLng(DriveRouteResult.getStartPos().getLongitude(),DriveRouteResult.getStartPos().getLatitude()));
		jsonString = jsonAddString(jsonString, ",");
		jsonString = jsonAddString(jsonString, "\"end\":");
		jsonString = jsonAddString(jsonString, jsonLatLng(DriveRouteResult.getTargetPos().getLongitude(),DriveRouteResult.getTargetPos().getLatitude()));
		jsonString = jsonAddString(jsonString, ",");
		jsonString = jsonAddString(jsonString, "\"items\":[");
		// Commas are added only when i or j is not the last index, so no trailing comma appears; a
		// path with no steps yields "items":[].
		for (int i = 0; i < path.getSteps().size(); i++) {
			jsonString = jsonAddString(jsonString, "{\"step\":[");
			for(int j = 0; j<path.getSteps().get(i).getPolyline().size(); j++){
				double there_lat = path.getSteps().get(i).getPolyline().get(j).getLatitude();
				double there_lng = path.getSteps().get(i).getPolyline().get(j).getLongitude();
				jsonString = jsonAddString(jsonString, jsonLatLng(there_lng,there_lat));
				if(j!=path.getSteps().get(i).getPolyline().size()-1){
					jsonString = jsonAddString(jsonString, ",");
				}
			}
			jsonString = jsonAddString(jsonString, "]}");
			if(i!=path.getSteps().size()-1){
				jsonString = jsonAddString(jsonString, ",");
			}
		}
		jsonString = jsonAddString(jsonString, "]}");
		return jsonString;
	}
	
	public static String jsonAddString(String j, String add){
		return j + add;
	}
	
	public static String jsonLatLng(double lng, double lat){
		// Coordinates are written as quoted JSON strings, not numbers; for example, lng 116.4 and
		// lat 39.9 give {"lng":"116.4","lat":"39.9"}, so readers must accept string-encoded
		// values.
		return "{\"lng\":\""+lng+"\",\"lat\":\""+lat+"\"}";
	}
	
	
	/*
	 * 将json字符串转成  utilJSONObject
	 */
	public static utilJSONObject json2JsonObject(String jsonString){
		return utilJSONObject.parseObject(jsonString);
	}
	
	/**
	 * 获取起点坐标
	 * @param jsonString
	 * @return
	 */
	public static LatLonPoint getStartPoint(String jsonString){
		return getStartPoint(json2JsonObject(jsonString));
	}
	/**
	 * 获取终点坐标
	 * @param jsonString
	 * @return
	 */
	public static LatLonPoint getEndPoint(String jsonString){
		return getEndPoint(json2JsonObject(jsonString));
	}
	/**
	 * 获取起点坐标
	 * @param json
	 * @return
	 */
	public static LatLonPoint getStartPoint(utilJSONObject json){
		utilJSONObject json_start = (utilJSONObject) json.get("start");
		double start_lng = json_start.getDoubleValue("lng");
		double start_lat = json_start.getDoubleValue("lat");
		// LatLonPoint takes latitude first, so the order is swapped relative to jsonLatLng, which
		// takes longitude first.
		return new LatLonPoint(start_lat,start_lng);
	}
	/**
	 * 获取终点坐标
	 * @param json
	 * @return
	 */
	public static LatLonPoint getEndPoint(utilJSONObject json){
		utilJSONObject json_end = (utilJSONObject) json.get("end");
		double end_lng = json_end.getDoubleValue("lng");
		double end_lat = json_end.getDoubleValue("lat");
		return new LatLonPoint(end_lat,end_lng);
	}
	
	/**
	 * 直接返回路线
	 * @param jsonString
	 * @return
	 */
	public static DrivePath json2DrivePath(String jsonString){
		return json2DrivePath(json2JsonObject(jsonString));
	}
	/**
	 * 直接返回路线
	 * @param json
	 * @return
	 */
	public static DrivePath json2DrivePath(utilJSONObject json){
		// Only the step list is set on the new path; other DrivePath fields stay as the
		// constructor leaves them.
		DrivePath path = new DrivePath();
		path.setSteps(getStepList(json));
		return path;
	}
	
	public static List<DriveStep> getStepList(utilJSONObject json){
		List<DriveStep> list_step = new ArrayList<DriveStep>();
		utilJSONArray list = json.getJSONArray("items");
		for (int i = 0; i < list.size(); i++) {
			// Each "items" element is expected to be an object holding a "step" array, the shape
			// DriveRoute2Json writes.
			list_step.add(JsonArray2Step(list.getJSONObject(i).getJSONArray("step")));
		}
		return list_step;
	}
	
	/*
	 * json 转成  step
	 */
	public static DriveStep JsonArray2Step(utilJSONArray list){
		DriveStep step= new DriveStep();
		
		List<LatLonPoint> list_point= new ArrayList<LatLonPoint>();
		for (int i = 0; i < list.size(); i++) {
			// The cast assumes every array element is a utilJSONObject point.
			utilJSONObject json = (utilJSONObject) list.get(i);
			list_point.add(jsonObject2LatLonPoint(json));
		}
		// Only the polyline is restored, because the JSON format carries nothing else per step.
		step.setPolyline(list_point);
		return step;
	}
	
	/**
	 * jsonObject 转成 LatLonPoint
	 * @param json
	 * @return
	 */
	public static LatLonPoint jsonObject2LatLonPoint(utilJSONObject json){
		return new LatLonPoint(json.getDoubleValue("lat"),json.getDoubleValue("lng"));
	}
	
}
