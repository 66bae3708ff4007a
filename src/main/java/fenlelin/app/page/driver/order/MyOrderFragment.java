/*
 * Shows one page of orders, where the "type" argument is sent with each "order.manage" request
 * together with isconfirm=1, the page number and 10 rows per page. A response either replaces the
 * list or, while loadMore is set, appends to it. It also updates the empty view, pull-to-refresh,
 * load-more and the row tap that opens OrderDetailActivity. Loads start from onResume when the
 * page is visible, once from setUserVisibleHint after the views exist, and from refresh, load-more
 * and the cancel and remove callbacks. The paging fields page, pagetotal and loadMore are shared
 * by all of these paths, and the server's reply overwrites page.
 */
package fenlelin.app.page.driver.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import fenlelin.app.R;

import vdcs.app.AppDataI;
import vdcs.app.AppPageFragment;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UIProgress;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;

public class MyOrderFragment extends AppPageFragment implements
                                                     XListView.IXListViewListener,
                                                     MyOrderAdapter.MyOrderControl {

    /**
     * Set in onAttach and compared with getActivity() in onSucceed, so a response that arrives
     * after the fragment has left that activity is ignored.
     */
    Context context;

    MyOrderAdapter adapter;

    /** 接收到数据内容 **/
    private utilJSONArray array;

    UIProgress oProgress;

    /** 当前总条数 **/
    private int total;

    /** 每页显示的条数 **/
    private int rows;

    /** 总页数 **/
    private int pagetotal;

    String order_type;

    /** 设置当前页数 **/
    private int page = 1;

    /** 设置每页显示多少条数 **/
    private int listnum = 10;

    /** 是否滑动加载更多数据 **/
    private boolean loadMore = false;

    /** 是否为首次加载显示 **/
    private boolean isFirstLoad = true;

    /** 没有信息显示 **/
    View no_message;

    private XListView myorderlist;

    protected int status = 0;

    String type;

    /**
     * Makes the load triggered by visibility run only once per instance. Later reloads come from
     * onResume, refresh and the callbacks.
     */
    private boolean isloaplist = true;

    /**
     * setUserVisibleHint can be called before onActivityCreated, so this stops a load from running
     * before the list and progress dialog exist.
     */
    private boolean isInitView = false;

    /** 系统重建页面时使用，type 从 arguments 取回 **/
    public MyOrderFragment() {
    }

    /**
     * The type is sent unchanged as the "type" request parameter. The value "succeed" also makes
     * row taps show a notice instead of opening the order details. It is kept in the arguments so
     * that a recreated fragment gets it back.
     */
    public MyOrderFragment(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, any open progress dialog is closed instead of loading.
        if (getUserVisibleHint()) {
            if (isInitView) {
                if (isloaplist) {
                    page = 1;
                    loadMore = false;
                    isloaplist = false;
                    loadOrders();
                }
            }
        } else {
            closeProgress();
        }
    }

    public void closeProgress() {
        if (oProgress != null) {
            // The dialog is closed only when both checks report it is visible.
            if (oProgress.isShowing() && oProgress.isShown()) {
                oProgress.closeDialog();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Requires the arguments to have been set, as the one-argument constructor does. type is
        // null if the arguments lack the key.
        this.type = getArguments().getString("type");
    }

    @Override
    public int getLayoutID() {
        return R.layout.order_myorder_fragment;
    }


    /**
     * --------------------------------创建界面控件，定义控件监听------------------------
     **/
    public void initViews() {
        no_message = oview.findViewById(R.id.myorder_no_message);

        this.myorderlist = (XListView) oview.findViewById(R.id.myorder_xlistview);
        myorderlist.setXListViewListener(MyOrderFragment.this);
        // Both pulls stay off until the first successful response turns on refresh, and load-more
        // is turned on only when more pages exist.
        myorderlist.setPullRefreshEnable(false);
        myorderlist.setPullLoadEnable(false);
        this.isInitView = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 定义所有控件
        initViews();
        // The progress dialog is created after initViews, so loadOrders must not run before this
        // point. The isInitView guard and the onResume order keep that true.
        oProgress = new UIProgress(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the page the user sees reloads on resume, and it always starts again from page 1 in
        // replace mode.
        if (getUserVisibleHint()) {
        page = 1;
        loadMore = false;
        loadOrders();
        }
    }

    /**
     * 加载数据
     */
    private void loadOrders() {
        final AppRequest areq = requestAPI("order.manage");

        // The request's own progress is switched off, and the fragment shows its dialog only on
        // the very first load.
        areq.progress_display = false;

        if (isFirstLoad) {
            oProgress.showDialog();
            isFirstLoad = false;
        }

        areq.pushVar("isconfirm", "1");
        areq.pushVar("type", type);
        areq.pushVar("page", page);
        areq.pushVar("listnum", listnum);
        areq.request(new AppResponse.ListenerJ() {
            @Override
            public void onError() {
                oProgress.closeDialog();
                myorderlist.stopRefresh();
                myorderlist.stopLoadMore();
                tips("请检查网络");
            }

            @Override
            public void onSucceed(AppDataI dataObj) {
                oProgress.closeDialog();

                // All list updates below are skipped when the fragment is no longer attached to
                // the activity it was first attached to.
                if (getActivity() == context) {

                    array = (utilJSONArray) dataObj.queryTableList();

                    // An empty load-more page keeps the rows already shown, so the no-orders view
                    // stays hidden then.
                    if ((array == null || array.size() == 0) && !(loadMore && adapter != null)) {
                        no_message.setVisibility(View.VISIBLE);
                    } else {
                        no_message.setVisibility(View.GONE);
                    }

                    // The server's page overwrites the local counter, and Integer.valueOf throws
                    // if any of these four fields is missing or not numeric.
                    page = Integer.valueOf(dataObj.getString("page"));
                    rows = Integer.valueOf(dataObj.getString("rows"));
                    total = Integer.valueOf(dataObj.getString("total"));
                    pagetotal = Integer.valueOf(dataObj.getString("pagetotal"));

                    // As an example with pagetotal 3: page 1 replaces the list and sets loadMore,
                    // and pages 2 and 3 are then appended. A first load creates the adapter, and
                    // later replacing loads reuse it through setData.
                    if (loadMore && adapter != null) {
                        adapter.additems(array);
                    } else {
                        if (adapter != null) {
                            adapter.setData(array);
                        } else {
                            adapter = new MyOrderAdapter(array, MyOrderFragment.this,getActivity(), R.layout.order_myorder_item, type);
                            myorderlist.setAdapter(adapter);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    myorderlist.invalidate();
                    myorderlist.requestLayout();

                    // The listener is set again after every successful load, replacing the
                    // previous one.
                    myorderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                            // 列表头部占第0项
                            if (position >= 1) {
                                if (type != null && "succeed".equals(type)) {
                                    tips("服务已完成");
                                } else {
                                    // The header takes position 0, so tapped position 1 maps to
                                    // adapter item 0.
                                    utilJSONObject object = adapter.getItem(position - 1);
                                    if (object != null) {
                                        String orderno = object.getString("orderno");
                                        String actionType = object.getString("action");
                                        // ctl.bundle is filled with the order number and action
                                        // before go is called.
                                        ctl.bundle = new Bundle();
                                        ctl.bundle.putString("orderno",orderno);
                                        ctl.bundle.putString("actionType",actionType);
                                        go(OrderDetailActivity.class);
                                    }
                                }
                            }
                        }

                    });

                    myorderlist.setPullRefreshEnable(true);
                    // 加载更多
                    if (pagetotal > page) {
                        loadMore = true;
                        myorderlist.setPullLoadEnable(true);
                    }
                    myorderlist.setRefreshComplete(getActivity()); // 更新时间
                }

            }

            @Override
            public void onFailed(AppDataI dataObj) {
                oProgress.closeDialog();
                // Stops both pull indicators so the list does not stay in a loading state, and
                // shows the server's message.
                myorderlist.stopRefresh();
                myorderlist.stopLoadMore();
                tips(dataObj.getHead("message"));
            }
        });

    }

    @Override
    public void onPause() {
        if (oProgress != null) {
            oProgress.closeDialog();
        }
        super.onPause();
    }

    /**
     * 刷新
     */
    public void onRefresh() {
        page = 1;
        loadMore = false;
        loadOrders();
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        // page is advanced before the check. For example, with pagetotal 3 and page 3, page
        // becomes 4, so loading stops with the "no more" tip, and the next refresh resets page to
        // 1.
        page += 1;
        if (pagetotal < page) {
            loadMore = false;
            myorderlist.setPullLoadEnable(false);
            tips(getActivity().getResources().
                                       getString(R.string.list_nomore));
        } else {
            loadOrders();
        }
    }

    /** 接口回调 支付按钮 **/
    public void payOrder(final String orderno,final String amount) {
        // Puts the order number and amount into ctl.bundle.
        ctl.bundle = new Bundle();
        ctl.bundle.putString("orderno", orderno);
        ctl.bundle.putString("amount", amount);

        if (amount != null) {
            utilCommon.toNum(amount);
        }

    }

    /** 接口回调 取消订单按钮 **/
    public void cancelOrder(String order) {
        // Sends action=cancel for the order. Only success is handled, showing the message and then
        // reloading in replace mode at the current page value.
        AppRequest areq = requestAPI("order.manage");
        areq.pushVar("action", "cancel");
        areq.pushVar("orderno", order);
        areq.request(new AppResponse.ListenerSucceed() {

            @Override
            public void onSucceed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
                loadMore = false;
                loadOrders();
            }

        });

    }

    /** 接口回调 删除订单按钮 **/
    public void delectOrder(final String order) {
        // Sends action=remove for the order, and on success shows the message and reloads in
        // replace mode at the current page value, as cancelOrder does.
        AppRequest areq = requestAPI("order.manage");
        areq.pushVar("action", "remove");
        areq.pushVar("orderno", order);
        areq.request(new AppResponse.ListenerSucceed() {

            @Override
            public void onSucceed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
                loadMore = false;
                loadOrders();

            }

        });
    }
}
