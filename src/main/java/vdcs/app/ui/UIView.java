/*
 * A plain View with name-keyed lookups: UICommon.vdcs_id maps a key to a resource id, and a
 * positive id counts as found.
 */
package vdcs.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class UIView extends View {

	public UIView(Context context) {
		this(context, null);
	}

	public UIView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public String vdcs_get(String key){
		String re = "";
		int _id = UICommon.vdcs_id(key);
		if(_id > 0){
			re = this.getResources().getString(_id);
		}
		return re;
	}
	
	/**
	 * Returns true only when the key maps to a positive id, and only then is the view's tag
	 * changed.
	 */
	public boolean vdcs_set(String key, String value){
		boolean re =false;
		int _id = UICommon.vdcs_id(key);
		if(_id > 0){
			this.setTag("");
			re = true;
		}
		return re;
	}
	

}
