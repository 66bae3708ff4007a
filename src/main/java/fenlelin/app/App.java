/*
 * Application class built on the framework's AppApplication, with a static lookup for global
 * config variables.
 */
package fenlelin.app;

import vdcs.app.AppApplication;
import vdcs.app.AppCommon;

/**
 * 应用：框架的AppApplication（配置见assets/app.xcml）
 */
public class App extends AppApplication {

	/**
	 * 全局变量（app.xcml中var节点）
	 */
	public static String getVar(String key) {
		return AppCommon.getVar(key);
	}
}
