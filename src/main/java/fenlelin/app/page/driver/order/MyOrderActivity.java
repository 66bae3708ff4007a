/*
 * Shows the driver's orders as two pages in a NoScrollViewPager, with one tab for current orders
 * and one for all orders. onCreate builds the views and pager first and then attaches the tab
 * click handlers. When the status bar can be made transparent, it pads the bar view by the status
 * bar height, and it then applies the main colour to the bar and header. A tab click resets both
 * tabs to the normal colours, highlights the chosen tab's text and underline, and moves the pager
 * to page 0 or 1.
 */
package fenlelin.app.page.driver.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.style.MainColorSettings;
import fenlelin.app.widget.scrollview.NoScrollViewPager;

import java.util.ArrayList;

import vdcs.app.AppPageFragmentActivity;
import vdcs.app.ui.UISystemBar;

public class MyOrderActivity extends AppPageFragmentActivity  implements
                                                              View.OnClickListener {

    MyOrderAdapter adapter;

    /**
     * ------------------------------------定义变量--------------------------------------
     */

    /** 最顶部状态栏布局 **/
    View systemBar;

    /** 头部布局 **/
    View headbar;

    /** 当前订单按钮LinearLayout **/
    View order_myorder_now_la;

    /** 全部订单按钮LinearLayout **/
    View order_myorder_history_la;

    /** 当前订单底部图标View **/
    View order_myorder_now_view;

    /** 全部订单底部图标View **/
    View order_myorder_history_view;

    /** 当前订单 **/
    TextView order_myorder_now_txt;

    /** 全部订单 **/
    TextView order_myorder_history_txt;

    /** ViewPager **/
    NoScrollViewPager viewpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 定义所有控件
        initView();

        // 初始化控件事件
        initControl();

        // The padding is added only when the transparent status bar call reports success. Without
        // that success, nothing extends under the status bar, so the padding would only leave an
        // empty gap.
        if (UISystemBar.setSystemBarTransparent(getActivity())) {
            setSystemBarBg(findViewById(R.id.order_myorder_systembar));
        }
        // This must run after initView, and the colour settings get type 0 here.
        setMainStyle();
    }
    @Override
    public int getLayoutID() {
        return R.layout.order_myorder;
    }
    // 设置状态栏背景状态
    public void setSystemBarBg(View systemBar) {
        int top = UISystemBar.getSystembarHeight(getActivity()); // 状态栏高度
        // Adds to the existing top padding rather than replacing it, so calling this twice would
        // double the offset. For example, a top padding of 8px and a 24px status bar give 32px.
        systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + top,
                systemBar.getPaddingRight(), systemBar.getPaddingBottom());
    }

    /**
     * ----------------------------------主色调设置-------------------------
     **/
    public void setMainStyle() { setMainStyle(0);}

    /**
     * --------------------------------创建界面控件，定义控件监听------------------------
     **/
    public void initView() {
        // The header title is fixed here, before any tab is chosen.
        ctl.headbar.setTitle("我的订单");

        order_myorder_now_la = $(R.id.order_myorder_now_la);
        order_myorder_history_la = $(R.id.order_myorder_history_la);
        order_myorder_now_txt = (TextView) $(R.id.order_myorder_now_txt);
        order_myorder_history_txt = (TextView) $(R.id.order_myorder_history_txt);
        order_myorder_now_view = $(R.id.order_myorder_now_view);
        order_myorder_history_view = $(R.id.order_myorder_history_view);
        viewpage = (NoScrollViewPager) findViewById(R.id.order_myorder_viewpage);
        // With a limit of 2, both pages stay alive when the user switches tabs, so neither page is
        // torn down and rebuilt on each switch.
        viewpage.setOffscreenPageLimit(2);
        // The pager's page order must match the indexes used in onClick: 0 for current orders and
        // 1 for all orders.
        MyOrderFragmentAdapter adapter = new MyOrderFragmentAdapter(getSupportFragmentManager());
        viewpage.setAdapter(adapter);
    }

    private void initControl() {
        // Both tab containers share this activity's single onClick, which tells them apart by view
        // id.
        order_myorder_now_la.setOnClickListener(this);
        order_myorder_history_la.setOnClickListener(this);
    }

    /**
     * 按操作类型设置主色调
     *
     */
    public void setMainStyle(int operation_type) {
        // The operation type and the views returned by setChangeColorViewList are passed together.
        // The no-argument overload always passes 0.
        MainColorSettings.initMainColor(operation_type, setChangeColorViewList());
    }

    /**
     * 设置需要修改背景颜色的资源
     *
     */
    public ArrayList<View> setChangeColorViewList() {
        // Besides building the list, this assigns the systemBar and headbar fields as a side
        // effect, each time the main style is applied.
        systemBar = $(R.id.order_myorder_systembar);
        headbar = $(R.id.headbar);

        ArrayList<View> list = new ArrayList<View>();
        list.add(systemBar);
        list.add(headbar);
        return list;
    }

    /** 恢复当前订单、全部订单颜色 **/
    private void setTableNormal() {
        // Both tabs go back to txtcolor2 text and a w underline, so the click handler only has to
        // highlight the selected tab afterwards.
        order_myorder_now_txt.setTextColor(getResources().getColor(R.color.txtcolor2));
        order_myorder_history_txt.setTextColor(getResources().getColor(R.color.txtcolor2));

        order_myorder_now_view.setBackgroundResource(R.color.w);
        order_myorder_history_view.setBackgroundResource(R.color.w);
    }

    @Override
    public void onClick(View v) {
        // Only the two tab ids are handled, and clicks from any other view are ignored.
        switch (v.getId()) {

            // 当前订单
            case R.id.order_myorder_now_la:
                setTableNormal();

                order_myorder_now_txt.setTextColor(getResources().getColor(R.color.m));

                order_myorder_now_view.setBackgroundResource(R.color.m);

                // viewpage滑动第一页
                viewpage.setCurrentItem(0);
                break;

            // 全部订单
            case R.id.order_myorder_history_la:
                setTableNormal();

                order_myorder_history_txt.setTextColor(getResources().getColor(R.color.m));
                order_myorder_history_view.setBackgroundResource(R.color.m);
                // viewpage滑动第二页
                viewpage.setCurrentItem(1);
                break;
        }
    }
}
