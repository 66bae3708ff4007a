/*
 * Contract for a page: its layout id, an auth check and auth action, toast tips, debug output,
 * navigation by name or class, and two API request builders.
 */
package vdcs.app.iface;

import vdcs.app.AppRequest;

public interface iAppPage {
    /** 取得绑定的页面 **/
    public int getLayoutID();

    /** 认证 **/
    public boolean isAuth();
    public void doAuth();

    /** 常用功能区 **/
    public void tips(String msg);

    public void debugx(Object obj);
    public void debugx(String key, Object obj);

    public void go(String next);
    public void go(Class<?> next);

    public AppRequest requestAPI(String apiKey);
    public AppRequest requestAPIi(String apiKey);

}
