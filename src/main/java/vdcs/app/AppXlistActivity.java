/*
 * Base for paged list screens. onCreate has the subclass create mXListView, turns off
 * pull-to-refresh and load-more, and loads page 1 unless loadListOnCreat is off; onResume can
 * reload page 1. initXlistDatas requests getApiname with page, listnum and the subclass filters,
 * takes page and pagetotal from the reply, lets parse_succeed render it, and keeps load-more on
 * only while pages remain. onRefresh and onLoadMore set page and loadMore before calling it.
 */
package vdcs.app;

import android.os.Bundle;

import vdcs.app.ui.UIProgress;
import vdcs.app.ui.XListView;
import vdcs.util.utilCommon;

/**
 * 列表页面：XListView下拉刷新、上拉加载更多，分页请求API（page/listnum）
 */
public abstract class AppXlistActivity extends AppActivity implements XListView.IXListViewListener {

	public XListView mXListView;
	/** 列表在onResume时加载 **/
	public boolean loadListResume = false;
	/** 列表在onCreate时加载 **/
	public boolean loadListOnCreat = true;
	/** 是否加载更多（追加数据） **/
	public boolean loadMore = false;
	/** 是否下拉刷新 **/
	public boolean isRefresh = false;
	/** 是否首次加载（显示进度） **/
	public boolean isFirstLoad = true;

	protected int page = 1;
	protected int pagetotal = 1;
	protected int listnum = 10;
	protected UIProgress oProgress;

	public abstract String getApiname();

	public abstract String getTemplateKey();

	public abstract void requestFilter(AppRequest areq);

	public abstract void setmXlistView();

	public abstract void parse_succeed(AppDataI dataObj);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setmXlistView must assign mXListView here, because the following lines use it.
		setmXlistView();
		mXListView.setXListViewListener(this);
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(false);
		if (loadListOnCreat) initXlistDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loadListResume) {
			page = 1;
			loadMore = false;
			initXlistDatas();
		}
	}

	@Override
	protected void onPause() {
		if (oProgress != null) oProgress.closeDialog();
		super.onPause();
	}

	/**
	 * 加载数据（loadMore时加载第page页，否则第1页）
	 */
	public void initXlistDatas() {
		// Without loadMore, every load restarts at page 1 whatever page holds.
		if (!loadMore) page = 1;
		AppRequest areq = requestAPI(getApiname());
		areq.progress_display = false;
		// The request's own progress is switched off above, so this dialog appears only on the
		// first load.
		if (isFirstLoad) {
			if (oProgress == null) oProgress = new UIProgress(getActivity());
			oProgress.showDialog();
			isFirstLoad = false;
		}
		areq.pushVar("page", page);
		areq.pushVar("listnum", listnum);
		requestFilter(areq);
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				progressClose();
				// The server's page and pagetotal replace the local values, and a page below 1 is
				// forced back to 1.
				page = utilCommon.toInt(dataObj.getString("page"));
				pagetotal = utilCommon.toInt(dataObj.getString("pagetotal"));
				if (page < 1) page = 1;
				parse_succeed(dataObj);
				// E.g. page 2 of a pagetotal of 3 keeps load-more on, while page 3 of 3 turns it
				// off.
				mXListView.setPullLoadEnable(pagetotal > page);
				isRefresh = false;
				mXListView.setRefreshComplete(getActivity());
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				progressClose();
				isRefresh = false;
				mXListView.setRefreshComplete(getActivity());
				tips(dataObj.getHead("message"));
			}

			@Override
			public void onError() {
				progressClose();
				isRefresh = false;
				mXListView.setRefreshComplete(getActivity());
			}
		});
	}

	protected void progressClose() {
		if (oProgress != null) oProgress.closeDialog();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		loadMore = false;
		page = 1;
		initXlistDatas();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// E.g. at page 3 with a pagetotal of 3, no request is sent, load-more is switched off and
		// the no-more tip shows.
		if (page + 1 > pagetotal) {
			loadMore = false;
			mXListView.setPullLoadEnable(false);
			mXListView.setRefreshComplete(getActivity());
			tips(getResources().getString(R.string.list_nomore));
		} else {
			// page advances before the request so initXlistDatas asks for the next page, and
			// loadMore stops it from resetting to 1.
			page++;
			loadMore = true;
			initXlistDatas();
		}
	}
}
