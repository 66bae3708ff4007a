/*
 * Geocodes two addresses through a local Geocoder server, checks the returned coordinates and the
 * spherical distance between them, and checks that the planar distance helpers stay within the
 * stated tolerance of it.
 */
package vdcs.lib;

import static org.junit.Assert.*;

import org.junit.Test;

import stubserver.Geocoder;

public class AssistLBSTest {

	/** 两地经 configure.xcml 所配的地理编码服务取坐标, 平面近似距离与球面距离相差不到 1% */
	@Test
	public void distanceBetweenTwoGeocodedPoints() {
		// Stopping in finally frees the port even when a lookup throws.
		Geocoder geo = Geocoder.start(Geocoder.PORT);
		String civic, north;
		try {
			civic = AssistLBS.address2marks("深圳市福田区市民中心");
			north = AssistLBS.address2marks("深圳北站东广场");
		} finally {
			geo.stop();
		}
		assertEquals("114.065287,22.548996", civic);
		assertEquals("114.036234,22.615941", north);
		double sphere = AssistLBS.distance0(114.065287, 22.548996, 114.036234, 22.615941) * 1000;
		assertEquals(8028, sphere, 1);
		assertEquals(sphere, AssistLBS.distanceMarks(civic, north), sphere * 0.01);
		// 纯东西向: 只用经度系数
		assertEquals(AssistLBS.distance0(114.0, 22.5, 114.1, 22.5) * 1000, AssistLBS.distance(114.0, 22.5, 114.1, 22.5), 20);
	}
}
