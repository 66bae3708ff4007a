/*
 * Row adapter over a JSON array. renderView returns the passed-in row view unchanged, so no field
 * of json is shown, and ViewHodler holds nothing.
 */
package fenlelin.app.page.manage.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import vdcs.app.AppAdapterJ;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/**
 * 洗车列表适配器
 */
public class CarWashAdapter extends AppAdapterJ{

	public CarWashAdapter(utilJSONArray objs, Context context, int layout) {
		super(objs, context, layout);
	}

	@Override
	public View renderView(int i, View view, ViewGroup viewGroup, final utilJSONObject json) {
		return view;
	}
	
	class ViewHodler{
	}

}
