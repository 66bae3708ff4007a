// Stand-in for the Baidu Location SDK's BDLocationListener (the SDK is not on a public registry): called members only.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
