/*
 * Adapts a utilJSONArray to an Android list. The constructor, setData, removeItem, additems and
 * addItem change the array in place or replace it. getView reuses or inflates the row layout
 * through the stored context. It then passes the view, parent and that position's JSON object to
 * the subclass's renderView.
 */
package vdcs.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public abstract class AppAdapterJ extends BaseAdapter{
    public Context 				context;
    public utilJSONArray 		objs;
    public int 					layout;
    
    /**
     * 设置数据objs和上下文context
     * 
     * @param _objs
     * @param _context
     */
    public AppAdapterJ(utilJSONArray _objs, Context _context, int _layout){
    	objs = _objs;
        context = _context;
		layout = _layout;
    }
    
    /**
     * 设置数据(替换已有数据)
     * 
     * @param _objs
     */
    public void setData(utilJSONArray _objs){
		// Keeps the caller's array itself, so later changes through this adapter also show up in
		// the caller's array.
		objs = _objs;
	}
    
    /**
     * 移除列表指定索引的项目
     * 
     * @param _position
     */
    public void removeItem(int _position){
    	// Positions are current array indices, so every later item shifts down by one after a
    	// removal.
    	objs.remove(_position);
    }
    
    /**
     * 追加数据
     * 
     * @param _objs
     */
    public void additems(utilJSONArray _objs){
    	// Adds the given items after the existing ones, keeping their order.
    	objs.addAll(_objs);
    }
    
    /**
     * 追加数据
     * 
     * @param _obj
     */
    public void addItem(utilJSONObject _obj){
    	objs.add(_obj);
    }
    
    @Override
    public int getCount(){return objs.size();}
    
    @Override
    public utilJSONObject getItem(int _position){return objs.getJSONObject(_position);}

    /**
     * The id is the position itself, so an item's id changes when earlier items are removed.
     */
    @Override
    public long getItemId(int _position){ return _position;}

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent){
    	// Inflates with no parent when there is no recycled view to reuse.
    	View layout = _convertView == null
				? LayoutInflater.from(context).inflate(this.layout,null)
				: _convertView;
		return this.renderView(_position,layout,_parent,getItem(_position));
    }
    
    /**
     * 将JSON呈现在View上
     * 
     * @param _position
     * @param _layout
     * @param _parent
     * @param _obj
     * @return
     */
    public abstract View renderView(int _position, View _layout, ViewGroup _parent, utilJSONObject _obj);
}
