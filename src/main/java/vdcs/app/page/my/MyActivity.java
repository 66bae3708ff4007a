/*
 * Activity that adds only a layout id, resolved through AppCommon.Rid under "my"; its onCreate
 * just delegates to the base class.
 */
package vdcs.app.page.my;

import android.os.Bundle;

import vdcs.app.AppActivity;
import vdcs.app.AppCommon;

public class MyActivity extends AppActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public int getLayoutID()
    {
    	return AppCommon.Rid("my");
    }
}
