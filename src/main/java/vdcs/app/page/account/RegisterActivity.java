/*
 * Activity that supplies only a resource id, found through AppCommon.Rid under "register".
 */
package vdcs.app.page.account;

import vdcs.app.AppActivityi;
import vdcs.app.AppCommon;

public class RegisterActivity extends AppActivityi {

    @Override
    public int getLayoutID()
    {
    	return AppCommon.Rid("register");
    }
    
}
