/*
 * Web activity titled by the "title.feedback" variable, showing the relative page
 * common/feedback.html.
 */
package vdcs.app.page.common;

import vdcs.app.AppActivityWeb;
import vdcs.app.AppCommon;

public class FeedbackActivity extends AppActivityWeb{

    protected String webTitle()
    {
    	return AppCommon.getVar("title.feedback");
    }
    protected String webURL()
    {
    	return "common/feedback.html";
    }

}
