/*
 * A Button that acts as one tab of a group. It reads normal and pressed background, right-hand
 * icon and text colour resources from the tablebanner styleable, and setNomal and setPress swap
 * between the two looks. Banners of one group share a list given through setTableBanner, so
 * pressing one first resets all of them to normal. A click can also drop down a full-screen dimmed
 * PopupWindow holding a supplied view, and dismissing it returns this banner to normal through
 * onDismiss.
 */
package vdcs.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

import vdcs.app.R;

public class UITableBanner extends Button implements PopupWindow.OnDismissListener {
	boolean isPress = false;
	Context mContext;
	int normal_bg;
	int press_bg;
	int normal_icon;
	int press_icon;
	int normal_txt_color;
	int press_txt_color;
	/**
	 * Padding is captured once in initView and reapplied after each background swap, because
	 * setting a background drawable can replace the view's padding with the drawable's own.
	 */
	int paddingButtom, paddingLeft, paddingRight, paddingTop;
	PopupWindow mPopupWindow;
	View pop_view;
	int screenWidth;
	int screenHeight;
	int icon_size;
	/**
	 * Shared group of banners, including this one, walked by setAllNormal. It must be set before
	 * any click or setPressStatus call.
	 */
	List<UITableBanner> list_table;
	int null_icon;

	public UITableBanner(Context context) {
		this(context, null);
	}

	public UITableBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UITableBanner(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;

		// Each resource id defaults to 0 when the attribute is absent, and 0 later means that part
		// of the look is left as it is.
		TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs,
				R.styleable.tablebanner, defStyleAttr, 0);
		normal_bg = a.getResourceId(R.styleable.tablebanner_normal_bg, 0);
		press_bg = a.getResourceId(R.styleable.tablebanner_press_bg, 0);
		normal_icon = a.getResourceId(R.styleable.tablebanner_normal_icon, 0);
		press_icon = a.getResourceId(R.styleable.tablebanner_press_icon, 0);
		normal_txt_color = a.getResourceId(
				R.styleable.tablebanner_normal_txt_color, 0);
		press_txt_color = a.getResourceId(
				R.styleable.tablebanner_press_txt_color, 0);
		icon_size = (int) a.getDimension(R.styleable.tablebanner_icon_size, 0);

		a.recycle();

		initView(context);
	}

	/**
	 * Reads the padding before setNomal runs, so the saved values come from the layout and not
	 * from the normal background.
	 */
	private void initView(Context context) {

		paddingButtom = this.getPaddingBottom();
		paddingLeft = this.getPaddingLeft();
		paddingRight = this.getPaddingRight();
		paddingTop = this.getPaddingTop();

		setNomal();

		screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
	}

	public void setTableBanner(List<UITableBanner> banners) {
		this.list_table = banners;
	}

	public boolean isPress() {
		return isPress;
	}

	public void setNomal() {
		isPress = false;

		if (normal_bg != 0) {
			this.setBackgroundResource(normal_bg);
			this.setPadding(paddingLeft, paddingTop, paddingRight, paddingButtom);
		}

		if (normal_icon != 0) {
			// The icon goes in the right slot. setCompoundDrawables needs bounds already set,
			// which getMyDrawable provides: icon_size 24 gives bounds 0,0,24,24.
			this.setCompoundDrawables(null, null, getMyDrawable(normal_icon, icon_size), null);
		}

		if (normal_txt_color != 0) {
			this.setTextColor(mContext.getResources().getColor(
					normal_txt_color));
		}
	}

	public void setPress() {
		isPress = true;

		if (press_bg != 0) {
			this.setBackgroundResource(press_bg);
			this.setPadding(paddingLeft, paddingTop, paddingRight, paddingButtom);
		}

		if (press_icon != 0) {
			this.setCompoundDrawables(null, null, getMyDrawable(press_icon, icon_size), null);
		}

		if (press_txt_color != 0) {
			this.setTextColor(mContext.getResources().getColor(press_txt_color));
		}
	}

	public void setBannerView(OnClickListener listener) {
		this.setOnClickListener(listener);
	}

	public void setAllNormal() {
		for (int i = 0; i < list_table.size(); i++) {
			list_table.get(i).setNomal();
		}
	}

	/**
	 * Makes this banner the only pressed one in the group.
	 */
	public void setPressStatus() {
		setAllNormal();
		setPress();
	}

	public void setTableBannerView(View view) {
		pop_view = view;
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setAllNormal();
				setPress();
				if (pop_view != null) {
					// The popup is built on the first click and reused afterwards, sized to the
					// screen dimensions read at construction.
					if (mPopupWindow == null) {
						LinearLayout mbg = new LinearLayout(mContext);
						LinearLayout.LayoutParams mlayoutparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						pop_view.setLayoutParams(mlayoutparams);

						mbg.addView(pop_view);
						// Alpha 60 of 255 dims whatever lies below the popup.
						mbg.setBackgroundColor(Color.argb(60, 0, 0, 0));

						mPopupWindow = new PopupWindow(mbg, screenWidth,
								screenHeight);
						mPopupWindow.setFocusable(true);
						mPopupWindow
								.setBackgroundDrawable(new BitmapDrawable());
						// 点击外部popueWindow消失
						mPopupWindow.setOutsideTouchable(true);
						mPopupWindow.setOnDismissListener(UITableBanner.this);

						// Tapping the dimmed area around pop_view closes the popup, which in turn
						// triggers onDismiss.
						mbg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
							}
						});
					}
					mPopupWindow.showAsDropDown(UITableBanner.this);
				}
			}
		});
	}

	/**
	 * Uses the drawable's minimum width and height as its bounds, loading the resource once to
	 * measure and once to return.
	 */
	public Drawable getMyDrawable(int resid) {
		Drawable drawable = ContextCompat.getDrawable(mContext, resid);
		return getMyDrawable(resid, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
	}

	public Drawable getMyDrawable(int resid, int size) {
		return getMyDrawable(resid, size, size);
	}

	public Drawable getMyDrawable(int resid, int x, int y) {
		Drawable drawable = ContextCompat.getDrawable(mContext, resid);
		drawable.setBounds(0, 0, x, y);
		return drawable;
	}

	public void hidePopup() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Runs on every popup dismissal, whether from an outside touch or a tap on the dim area, and
	 * resets only this banner.
	 */
	@Override
	public void onDismiss() {
		setNomal();
	}

}
