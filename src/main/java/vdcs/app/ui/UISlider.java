/*
 * An image carousel. loader takes image URLs and optional link URLs, rebuilds one indicator dot
 * per image and installs a new pager adapter. Each page change calls dotsSelect, which highlights
 * the dot at that index. The adapter creates one ImageView per page, loads its image through
 * AppAssistImage, and opens the page's link in a view intent when tapped.
 */
package vdcs.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import vdcs.app.R;
import vdcs.app.lib.AppAssistImage;

/**
 * 图片轮播（ui_slider）：ViewPager显示图片，圆点指示当前页，点击打开图片的链接
 */
public class UISlider extends FrameLayout {
	protected ViewPager viewPager;
	protected LinearLayout dots;
	/**
	 * Starts as an empty array, not null, so code that reads the length before loader runs sees
	 * zero.
	 */
	protected String[] imageUrls = new String[0];
	protected String[] linkUrls = null;

	public UISlider(Context context) {
		this(context, null);
	}

	public UISlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ui_slider, this, true);
		viewPager = (ViewPager) findViewById(R.id.ui_slider_vp);
		dots = (LinearLayout) findViewById(R.id.ui_slider_dots);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				dotsSelect(position);
			}
		});
	}

	public void loader(String[] imageUrls) {
		loader(imageUrls, null);
	}

	public void loader(String[] imageUrls, String[] linkUrls) {
		this.imageUrls = imageUrls;
		this.linkUrls = linkUrls;
		// Old dots are cleared first, so repeated loader calls keep exactly one dot per image.
		dots.removeAllViews();
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView dot = new ImageView(getContext());
			// The padding values are raw pixels, not dp.
			dot.setPadding(4, 0, 4, 0);
			dots.addView(dot);
		}
		// A new adapter makes the pager read the arrays just assigned. The first dot is then
		// highlighted directly.
		viewPager.setAdapter(new SliderAdapter());
		dotsSelect(0);
	}

	protected void dotsSelect(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == position ? R.drawable.ui_slider_dot_pop : R.drawable.ui_slider_dot);
		}
	}

	class SliderAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			AppAssistImage.loader(image, imageUrls[position], "", getContext());
			// Links are matched to images by index. A null link array, one shorter than the
			// images, or a null or empty entry leaves that page without a click handler.
			final String link = (linkUrls != null && position < linkUrls.length) ? linkUrls[position] : "";
			if (link != null && !link.equals("")) {
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The link string is parsed as a URI and handed to whatever activity
						// handles ACTION_VIEW for it.
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					}
				});
			}
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page is its own ImageView, which is also the key object that isViewFromObject
			// compares against.
			container.removeView((View) object);
		}
	}
}
