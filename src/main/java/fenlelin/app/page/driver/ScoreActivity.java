/*
 * Score screen built on the list activity base class. It sets the title, passes the system-bar and
 * title-bar views to FullScreenControl and requests a single value to show in score_txt. The list
 * side binds mXListView to the layout's list view. The API name, request variables and response
 * key are empty strings, the template key is null, and scoreAdapter and ViewHolder define only
 * their structure.
 */
package fenlelin.app.page.driver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.util.FullScreenControl;

import java.util.ArrayList;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class ScoreActivity extends AppXlistActivity {
    @Override
    public int getLayoutID() {
        return R.layout.driver_home_score;
    }

    TextView score_txt;
    View systemBar, headbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first so that score_txt exists when the request callback writes to
        // it.
        initView();
        initFullScreenBar();
        initData();
    }

    private void initView() {
        ctl.headbar.setTitle("我的评分");
        score_txt = (TextView) $(R.id.score_txt);
    }

    private void initFullScreenBar() {
        ArrayList<View> list = new ArrayList<View>();
        systemBar = $(R.id.driver_home_score_systembar);
        headbar = $(R.id.headbar);
        list.add(systemBar);
        list.add(headbar);
        FullScreenControl.initFullScreenBar(getActivity(), systemBar, list, 0);
    }

    private void initData() {
        AppRequest areq = requestAPI("");
        areq.pushVar("", "");
        areq.request(new AppResponse.ListenerSucceed() {
            @Override
            public void onSucceed(AppDataI dataObj) {
                // Concatenating with an empty string turns a null value into the text null.
                String score = "" + dataObj.getString("");
                score_txt.setText(score);
            }
        });
    }

    @Override
    public String getApiname() {
        return "";
    }

    @Override
    public String getTemplateKey() {
        return null;
    }

    @Override
    public void parse_succeed(AppDataI dataObj) {

    }


    @Override
    public void requestFilter(AppRequest areq) {
        areq.pushVar("", "");
    }

    @Override
    public void setmXlistView() {
        mXListView = (XListView) $(R.id.driver_home_score_listview);
    }

    /**
     * Adapter over a JSON array with a row layout; renderView is where each row's view would be
     * built from its JSON object.
     */
    class scoreAdapter extends AppAdapterJ {

        public scoreAdapter(utilJSONArray objs, Context context, int layout) {
            super(objs, context, layout);
        }

        @Override
        public View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj) {
            return null;
        }
    }

    class ViewHolder {

    }
}
