/*
 * ImageView that clips its drawing to an oval or to the view rectangle and can stroke a border
 * along that edge. The attributes are read once in the constructor. onDraw clips with the shape at
 * zero inset, lets ImageView draw, restores the canvas and then strokes the same shape inset by
 * half the border width. The shared path and rect are rebuilt on each shape call, so a returned
 * path is valid only until the next call.
 */
package fenlelin.app.widget.imageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import fenlelin.app.R;

/**
 * 圆形（oval）或方形、可带边框的图片（属性见 R.styleable.RoundedImageView：border_width, border_color,
 * oval；android:scaleType 由 ImageView 处理）
 */
public class RoundedImageView extends ImageView {
	private float borderWidth;
	private int borderColor;
	private boolean isOval;
	/**
	 * Reused across draws so that onDraw allocates nothing.
	 */
	private final Path path = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		// Negative values are clamped to 0, which turns the border off.
		borderWidth = Math.max(0, a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0));
		borderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
		isOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 换图后调用；背景不按形状裁剪，无需处理
	 * @param convert 背景是否刚被替换
	 */
	void updateBackgroundDrawableAttrs(boolean convert) {
	}

	private Path shape(float inset) {
		// The bounds follow the current view size, inset on all sides.
		rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		path.reset();
		if (isOval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRect(rect, Path.Direction.CW);
		}
		return path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring limits the clip to the image, so the border is drawn without it.
		int save = canvas.save();
		canvas.clipPath(shape(0));
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// A stroke is centred on its path, so an inset of half the width keeps it inside the
			// view; e.g. a 4 px border is centred 2 px in and covers pixels 0 to 4.
			canvas.drawPath(shape(borderWidth / 2), borderPaint);
		}
	}
}
