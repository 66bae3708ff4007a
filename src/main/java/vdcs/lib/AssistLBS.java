/*
 * Converts longitude and latitude between decimal degrees and the integers stored in the database
 * (degrees times MULTIPLE, truncated), measures distances between points, and builds SQL fragments
 * that filter rows to a square around a center and order them by distance. The planar distance()
 * and the ordering expression in distance_sql_around share the GEO_LNG_RATIO_M and GEO_LAT_RATIO_M
 * coefficients, while getAround supplies the bounding square that the SQL filter uses. Addresses
 * become coordinates through mapBaiduRequest, which reads the endpoint and key from configuration,
 * falls back to the class defaults, and parses the geocoder JSON.
 */
package vdcs.lib;

import vdcs.util.DB;
import vdcs.util.DCS;
import vdcs.util.DCSConfig;
import vdcs.util.VDCSHTTP;
import vdcs.util.code.utilJSON;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;
import vdcs.util.utilMath;
import vdcs.util.utilTree;

//地理位置服务
public class AssistLBS
{	
	//经纬度入库时放大的倍数
	public static int MULTIPLE = 1000000;

	public static double EARTH_RADIUS = 6378.137;//地球半径(单位：千米)
	public static double GEO_LNG_RATIO_M = 102834.74258026089;//经度差换算米数的系数
	public static double GEO_LAT_RATIO_M = 111712.69150641056;//纬度差换算米数的系数
	public static double GEO_RATIO_DU = 110940;
	public static double GEO_RATIO_F = 1849;
	public static double GEO_RATIO_M = 30.8;//距离（米）换算为入库经纬度偏移量的系数

	//百度lbs访问秘钥参数
	public static String BAIDU_AK = "YOUR_BAIDU_AK";
	
	//百度MAPAPI-URL（地址 <=>经纬度）
	public static String BAIDU_MAPAPI_URL_GEO = "http://api.map.baidu.com/geocoder/v2/";

	/**
	 * 数据入库时，经纬度数据放大一百万倍并转换成长整形数
	 */
	public static long toInt(String lng)
	{
		// A string with no dot, or one that starts with a dot, goes straight to toLong as if it
		// were already scaled, so "116397128" stays 116397128; any other string is parsed as
		// degrees and scaled.
		return (lng == "" ? 0 : (lng.indexOf(".") < 1 ? utilCommon.toLong(lng) : toInt(Double.valueOf(lng))));
	}

	public static long toInt(double lng)
	{
		// Cutting the scaled value at its dot truncates toward zero, so 116.3971289 scaled to
		// 116397128.9 is kept as 116397128.
		String d = utilMath.double_mul_string(lng, MULTIPLE);
		return utilCommon.toLong(d.substring(0, d.indexOf(".")));//丢弃小数位，避免四舍五入导致坐标偏移
	}

	public static String toString(String lng)
	{
		return String.valueOf(toInt(lng));
	}

	public static String toString(double lng)
	{
		return String.valueOf(toInt(lng));
	}

	//经纬度是否都为正值
	public static boolean isXY(long x, long y)
	{
		// Zero or a negative value on either axis counts as no position.
		return ((x > 0) && (y > 0));
	}
	
	//两个"经度,纬度"坐标串之间的距离（米）
	public static double distanceMarks(String mark1, String mark2)
	{
		// The result stays 0 when either string does not split into exactly two parts, such as
		// "116.40" alone or "1,2,3".
		double re = 0;
		String[] marka1 = mark1.split(",");
		String[] marka2 = mark2.split(",");
		if(marka1.length == 2 && marka2.length == 2)
		{
			re = distance(marka1[0],marka1[1],marka2[0],marka2[1]);
		}
		return re;
	}
	
	//真实距离（米）
	public static double distance(String center_longitude, String center_latitude, String target_longitude, String target_latitude)
	{
		return distance(utilCommon.toNum(center_longitude), utilCommon.toNum(center_latitude), utilCommon.toNum(target_longitude), utilCommon.toNum(target_latitude));
	}

	//入库整数坐标之间的距离（米）
	public static double distance(int center_longitude, int center_latitude, int target_longitude, int target_latitude)
	{
		// Stored integers are divided back to degrees, so 116397128 becomes 116.397128. The planar
		// formula then gives about 102.8 m for a 0.001 degree longitude gap, about 111.7 m for a
		// 0.001 degree latitude gap, and about 151.8 m for both together.
		return distance((double)center_longitude / MULTIPLE, (double)center_latitude / MULTIPLE, (double)target_longitude / MULTIPLE, (double)target_latitude / MULTIPLE);
	}

	//中心点为经纬度、目标点为入库整数坐标时的距离（米）
	public static double distance(double center_longitude, double center_latitude, int target_longitude, int target_latitude)
	{
		return distance(center_longitude, center_latitude, (double)target_longitude / MULTIPLE, (double)target_latitude / MULTIPLE);
	}
	
	//根据经纬度，按平面直角三角形近似计算两点间的距离（米）
	public static double distance(double lng_center, double lat_center, double lng_target, double lat_target)
	{
		//计算b
		double b = Math.abs(((lat_center - lat_target) * GEO_LAT_RATIO_M));

		//计算a
		double a = Math.abs(((lng_center - lng_target) * GEO_LNG_RATIO_M));

		//勾股定理求斜边
		return Math.sqrt(a * a + b * b);
	}

	//转弧度
	public static double rad(double d)
	{
		return d * Math.PI / 180d;
	}
	
	//根据经纬度，按球面公式计算两点间的距离（千米，保留4位小数）
	public static double distance0(double lng_center, double lat_center, double lng_target, double lat_target)
	{
		Double radLat1 = rad(lat_center);
		Double radLat2 = rad(lat_target);
		Double a = radLat1 - radLat2;
		Double b = rad(lng_center) - rad(lng_target);
		// This is the haversine form on a unit sphere, and EARTH_RADIUS then scales the angle to
		// kilometres.
		double re = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		re = re * EARTH_RADIUS;
		// Rounds to four decimals, so 1.23456 km becomes 1.2346.
		re = Math.round(re * 10000) / 10000.0;
		return re;
	}

	/*****************根据半径计算周围范围的最小经纬度、最大经纬度******************/
	//返回格式[minLat,minLng,maxLat,maxLng]
	public static double[] getAround(double longitude, double latitude, int radiusMeters)
	{
		return getAround(longitude, latitude, (long)radiusMeters);
	}

	/*
	*给定一个点和半径（米），计算出包围该圆的正方形范围。
	*@param longitude 中心点 经度
	*@param latitude  中心点 纬度
	*@param radiusMeters 半径
	*/
	//返回格式[minLat,minLng,maxLat,maxLng]
	public static double[] getAround(double longitude, double latitude, long radiusMeters)
	{
		Double maxLat, maxLon, minLat, minLon;
		
		Double mpdLat = 111293.63611111112;//纬度差1度对应的米数
		double dpmLat = 1 / mpdLat;
		Double radiusLat = dpmLat * radiusMeters;
		// The box is a square, so its corners lie farther from the center than the radius.
		minLat = latitude - radiusLat;
		maxLat = latitude + radiusLat;

		// A degree of longitude shrinks with cos(latitude). A 1000 m radius is about 0.008985
		// degrees of latitude, but at latitude 60 it is about 0.01797 degrees of longitude.
		Double dpmLng = 1 / (mpdLat * Math.cos(latitude * (Math.PI / 180)));
		Double radiusLng = dpmLng * radiusMeters;
		minLon = longitude - radiusLng;
		maxLon = longitude + radiusLng;
		//返回计算结果
		return new double[]
		{ minLat, minLon, maxLat, maxLon };
	}

	//围绕圆心点的范围条件SQL与距离排序SQL
	public static String[] distance_sql_around(int distancem, double lng_center, double lat_center)
	{
		return distance_sql_around((long)distancem, lng_center, lat_center);
	}

	//围绕圆心点的范围条件SQL与距离排序SQL，以"$$$"分隔
	public static String[] distance_sql_around(long distancem, double lng_center, double lat_center)
	{
		// Rows whose stored latitude is 0 are excluded, and the {lat} and {lng} placeholders are
		// left unreplaced in the returned strings.
		String sql = "{lat} <> 0";

		sql += " and {lng} > #top_lng#";
		sql += " and {lng} < #down_lng#";
		sql += " and {lat} < #right_lat#";
		sql += " and {lat} > #left_lat#";
		sql += " $$$"; //分隔符

		// Stored integers are turned back to degrees with the same coefficients as the planar
		// distance(), so rows sort by approximate metres.
		sql += " SQRT( POWER(ABS((" + lng_center + " - {lng}/" + MULTIPLE + ") * " + GEO_LNG_RATIO_M + "),2) + POWER(ABS((" + lat_center + " - {lat}/" + MULTIPLE + ") * " + GEO_LAT_RATIO_M + "),2) )";
		sql += " asc";

		double[] arounda = getAround(lng_center, lat_center, distancem);
		// getAround returns [minLat,minLng,maxLat,maxLng], and each bound is scaled by MULTIPLE
		// and rounded to match the stored integers.
		sql = utilCommon.r(sql, "#left_lat#", Math.round(utilMath.double_mul(arounda[0], MULTIPLE)));
		sql = utilCommon.r(sql, "#right_lat#", Math.round(utilMath.double_mul(arounda[2], MULTIPLE)));
		sql = utilCommon.r(sql, "#top_lng#", Math.round(utilMath.double_mul(arounda[1], MULTIPLE)));
		sql = utilCommon.r(sql, "#down_lng#", Math.round(utilMath.double_mul(arounda[3], MULTIPLE)));
		sql = utilCommon.r(sql, "#lng#", Math.round(utilMath.double_mul(lng_center, MULTIPLE)));
		sql = utilCommon.r(sql, "#lat#", Math.round(utilMath.double_mul(lat_center, MULTIPLE)));

		// Splitting on the "$$$" marker yields the range condition first and the ordering
		// expression second.
		return utilCommon.toSplit(sql, "$$$");
	}

	public static String distance_sql_query(int distancem, double lat_center, double lng_center)
	{
		return distance_sql_query((long)distancem, lat_center, lng_center);
	}

	//围绕圆心点，半径距离（千米）内的经纬度范围条件
	public static String distance_sql_query(long distancem, double lat_center, double lng_center)
	{
		// With distancem 1 the offset is 1000 / 30.8 ≈ 32.47, rounded to 32 stored units on each
		// side of the scaled center.
		long geo_offset = Math.round(utilMath.double_div(1000 * distancem, GEO_RATIO_M));

		String field_lat = "lat";
		String field_lng = "lng";

		// The result is a square with strict bounds on the scaled lat and lng columns, whose names
		// pass through DB.k. The center arrives latitude first.
		return DB.k(field_lat) + " > " + (toInt(lat_center) - geo_offset) + " and " + DB.k(field_lat) + " <" + (toInt(lat_center) + geo_offset) + " and " + DB.k(field_lng) + " > " + (toInt(lng_center) - geo_offset) + " and " + DB.k(field_lng) + " < " + (toInt(lng_center) + geo_offset);
	}

	//按距离排序的SQL
	public static String distance_sql_order(int distancem, double lat_tomap, double lng_tomap)
	{
		return distance_sql_order((long)distancem, lat_tomap, lng_tomap);
	}

	//按距离排序的SQL
	public static String distance_sql_order(long distancem, double lat_tomap, double lng_tomap)
	{
		String field_lat = "lat";
		String field_lng = "lng";

		double PI_VALUE = 3.1415;
		// Both center values are scaled with toInt before they are multiplied by 3.1415/180, and
		// the columns get the same factor inside SQL.
		double lat_m_pi = utilMath.double_div(utilMath.double_mul(PI_VALUE, toInt(lat_tomap)), 180);
		double lng_m_pi = utilMath.double_div(utilMath.double_mul(PI_VALUE, toInt(lng_tomap)), 180);
		// This is a spherical law of cosines with a 6380 multiplier, sorted ascending so that
		// nearer rows come first.
		return "ACOS(SIN(" + utilMath.double_string(lat_m_pi) + ") * SIN((" + DB.k(field_lat) + " * " + Double.toString(PI_VALUE) + ") / 180) + COS(" + utilMath.double_string(lat_m_pi) + ") * COS((" + DB.k(field_lat) + " * " + Double.toString(PI_VALUE) + ") / 180) *COS(" + utilMath.double_string(lng_m_pi) + " - (" + DB.k(field_lng) + " * " + Double.toString(PI_VALUE) + ") / 180) ) * 6380 asc";
	}
	
	//根据地址信息，获取"经度,纬度"坐标
	public static String address2marks(String address)
	{
		utilTree tParam = new utilTree();
		tParam.add("address", address);
		utilTree treeReq = mapBaiduRequest("geo", tParam, null);
		// Returns "0,0" when the response is not parseable JSON, because mapBaiduRequest presets
		// both items to 0.
		return treeReq.getItem("lng") + "," + treeReq.getItem("lat");
	}
	
	/**请求百度地图API，geo动作时解析出经纬度等结果
	 * 
	 * @param action
	 * @param tParam
	 * @param postdata
	 * @return
	 */
	public static utilTree mapBaiduRequest(String action, utilTree tParam, String postdata)
	{
		utilTree ret = new utilTree();
		//构建URL
		String baidu_api_url = DCSConfig.getConfigure("ttp.baidu.mapapi.url.geo");
		if (baidu_api_url.equals(""))
		{
			baidu_api_url = BAIDU_MAPAPI_URL_GEO;
		}
		String baidu_ak = DCSConfig.getConfigure("ttp.baidu.lbs.ak");
		if (baidu_ak.equals(""))
		{
			baidu_ak = BAIDU_AK;
		}

		//构建参数
		tParam.add("output", "json");
		// Both parameters are added to the caller's tree object, so tParam changes in place.
		tParam.add("ak", baidu_ak);

		String url = DCS.urlLink(baidu_api_url, tParam);

		//获取结果
		String results = VDCSHTTP.request(url, null, postdata);
		// url and results are stored for every action, but only "geo" gets parsed fields.
		ret.addItem("url", url);
		ret.addItem("results", results);
		if (action == "geo")
		{
			// Zero defaults are written before parsing, so lng and lat are present even when the
			// JSON cannot be parsed.
			ret.addItem("lng", 0);
			ret.addItem("lat", 0);
			//结果
			utilJSONObject jsono = utilJSON.toObject(results);
			if (jsono != null)
			{
				utilJSONObject jsono_result = jsono.getJSONObject("result");
				utilJSONObject jsono_location = jsono_result.getJSONObject("location");
				
				ret.addItem("lng", jsono_location.getDouble("lng"));
				ret.addItem("lat", jsono_location.getDouble("lat"));
				//解析度
				ret.addItem("precise", jsono_result.getInt("precise"));
				//可靠度
				ret.addItem("confidence", jsono_result.getInt("confidence"));
				ret.addItem("level", jsono_result.getString("level"));
			}
		}
		return ret;

	}
	
	/**判断经纬度是否有效
	 * 数据格式：double类型
	 */
	public static boolean isLng(Double lng){
	
		// This checks the stored scaled form: a valid longitude lies strictly between 0 and
		// 360,000,000 (MULTIPLE * 360).
		return (lng != null && lng > 0) && (lng < MULTIPLE * 360);
	}
	
	public static boolean isLat(Double lat){
	
		// Latitude gets the same check with an upper bound of 90,000,000.
		return (lat != null && lat > 0) && (lat < MULTIPLE * 90);
	}
	
}
