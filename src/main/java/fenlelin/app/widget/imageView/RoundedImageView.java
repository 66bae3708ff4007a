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
 * 圆角/圆形图片（属性见 R.styleable.RoundedImageView：corner_radius, border_width, border_color,
 * mutate_background, oval；android:scaleType 由 ImageView 处理）
 */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	private float borderWidth;
	private int borderColor;
	private boolean mutateBackground;
	private boolean isOval;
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
		cornerRadius = Math.max(0, a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 0));
		borderWidth = Math.max(0, a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0));
		borderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
		mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
		isOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		updateBackgroundDrawableAttrs(true);
	}

	/**
	 * 背景按当前圆角属性重绘（仅 mutate_background 时；背景在 draw 中按同一形状裁剪）
	 * @param convert 背景是否刚被替换
	 */
	void updateBackgroundDrawableAttrs(boolean convert) {
		if (mutateBackground) {
			invalidate();
		}
	}

	private Path shape(float inset) {
		rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		path.reset();
		if (isOval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		return path;
	}

	@Override
	public void draw(Canvas canvas) {
		int save = canvas.save();
		if (mutateBackground) canvas.clipPath(shape(0));
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(shape(0));
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			canvas.drawPath(shape(borderWidth / 2), borderPaint);
		}
	}
}
