/*
 * Shows a fixed success page titled 消息中心 from the driver_order_success layout. initView must run
 * first, because it fills the systemBar and headbar fields that initFullScreenBar then hands to
 * FullScreenControl, with the system bar also passed on its own and a final argument of 0.
 */
package fenlelin.app.page.driver.order;

import android.os.Bundle;
import android.view.View;

import fenlelin.app.R;
import fenlelin.app.util.FullScreenControl;

import java.util.ArrayList;

import vdcs.app.AppActivityi;

public class OrderSuccessActivity extends AppActivityi{
    View systemBar,headbar;
    @Override
    public int getLayoutID() {
        return R.layout.driver_order_success;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initFullScreenBar();
    }

    private void initView() {
        ctl.headbar.setTitle("消息中心");
        systemBar=$(R.id.driver_order_success_systembar);
        headbar=$(R.id.headbar);
    }
    
    private void initFullScreenBar(){
        ArrayList<View> list=new ArrayList<View>();
        list.add(systemBar);
        list.add(headbar);
        FullScreenControl.initFullScreenBar(getActivity(), systemBar, list,0);
    }
}
