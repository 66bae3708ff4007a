/*
 * Shows a fixed parking-complete page titled 停车完成 from the parking_success layout. onCreate runs
 * initView first, which looks up the system bar, the headbar and the key-deposit text view.
 * initFullScreenBar then passes the system bar, and a list holding it and the headbar, to
 * FullScreenControl with a final argument of 0.
 */
package fenlelin.app.page.driver.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.util.FullScreenControl;

import java.util.ArrayList;

import vdcs.app.AppActivityi;

public class ParkingSuccessActivity extends AppActivityi {
    View systemBar, headbar;
    TextView key_deposit_txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initFullScreenBar();
    }
    
    private void initView() {
        ctl.headbar.setTitle("停车完成");
        systemBar = $(R.id.parking_success_systembar);
        headbar = $(R.id.headbar);
        key_deposit_txt=(TextView)$(R.id.parking_key_deposit_txt);
    }

    private void initFullScreenBar() {
        ArrayList<View> list = new ArrayList<View>();
        list.add(systemBar);
        list.add(headbar);
        // The system bar goes in as its own argument and also as the first entry in the list.
        FullScreenControl.initFullScreenBar(getActivity(), systemBar, list,
                0);
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.parking_success;
    }
}
