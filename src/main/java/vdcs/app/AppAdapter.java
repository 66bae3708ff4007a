/*
 * Adapts a utilTable of rows to an Android list. The table comes from the AppDataI at
 * construction. setData, append and addItem change it, and removeData swaps in a fresh one.
 * getView reuses or inflates a row view and hands it, with that row's utilTree, to the subclass's
 * renderView. Each instance also builds its own Volley request queue and bitmap-cached image
 * loader.
 */
package vdcs.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import vdcs.app.lib.AppCacheBitmap;
import vdcs.util.utilTable;
import vdcs.util.utilTree;

public abstract class AppAdapter extends BaseAdapter{
	protected int				item_layoutID 	= 0;
	protected AppDataI 			dataObj			= null;
	protected Activity 			that			= null;
	protected utilTable			tableList		= null;
	private RequestQueue 		queue;
	ImageLoader 				imageLoader;

	
	public AppAdapter(Activity _that,int _item_layoutID,AppDataI _dataObj){
		that = _that;
		item_layoutID = _item_layoutID;
		dataObj = _dataObj;
		// The adapter keeps the reference returned here, so setData and addItem act on whatever
		// table the data object handed out.
		tableList = dataObj.getTableList();
		
		queue = Volley.newRequestQueue(_that);
		imageLoader = new ImageLoader(queue, new AppCacheBitmap(_that));
	}
	
	
	/**
	 * 设置数据(替换已有数据)
	 * 
	 * @param _dataList
	 */
	public void setData(utilTable _dataList){
		// Copies the new rows into the existing table object instead of swapping the reference.
		tableList.setArray(_dataList.getArray());
	}
	
	/**
	 * 清空数据
	 */
	public void removeData(){
		// Replaces the reference with an empty table, so later adds no longer touch the data
		// object's table.
		tableList = new utilTable();
	}
	
	/**
	 * 追加数据(累加数据到已有数据的最后)
	 * 
	 * @param _dataList
	 */
	public void append(utilTable _dataList){
		// Resets the source's cursor first; the loop then reads the current row and advances, once
		// per row. Three rows give three addItem calls and leave the source's cursor moved.
		_dataList.doBegin();
		for(int t=1;t<=_dataList.getRow();t++){
			addItem(_dataList.getItemTree());
			_dataList.doItemMove();
		}
	}
	
	/**
	 * 追加一项数据
	 * @param _tree
	 */
	public void addItem(utilTree _tree){
		tableList.addItem(_tree);
	}
	
	@Override
	public int getCount(){return tableList.getRow();}

	@Override
	public utilTree getItem(int _position){return tableList.getItemTree(_position);}

	@Override
	public long getItemId(int _position){return _position;}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent){
		// A recycled view is reused as is. Otherwise the item layout is inflated with no parent
		// attached.
		View layout = ( _convertView == null)
			?that.getLayoutInflater().inflate(item_layoutID,null)
			:_convertView;
		return this.renderView(_position,layout,getItem(_position));
	}

	public abstract View renderView(int _position,View _layout,utilTree _tree);
}
