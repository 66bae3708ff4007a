/*
 * Web activity titled by the "title.about" variable, showing the relative page common/about.html.
 */
package vdcs.app.page.common;

import vdcs.app.AppActivityWeb;
import vdcs.app.AppCommon;

public class AboutActivity extends AppActivityWeb{

    protected String webTitle()
    {
    	return AppCommon.getVar("title.about");
    }
    protected String webURL()
    {
    	return "common/about.html";
    }
}
