/*
 * Web activity titled by the "title.help" variable, showing the relative page common/help.html.
 */
package vdcs.app.page.common;

import vdcs.app.AppActivityWeb;
import vdcs.app.AppCommon;

public class HelpActivity extends AppActivityWeb{

    protected String webTitle()
    {
    	return AppCommon.getVar("title.help");
    }
    protected String webURL()
    {
    	return "common/help.html";
    }

}
