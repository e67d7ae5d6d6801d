package com.nordaza.sdk.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nordaza.ProgressAnimationListener;
import com.nordaza.SdkUtils;

/**
 * Ring-shaped countdown. progress in [0..1] is drawn as a clockwise arc from 12 o'clock, and the
 * rest of the ring uses the background colour. The optional text in the centre shows the remaining
 * seconds.
 */
public class CircularProgressBar extends View {

	/**
	 * The progress that the marker represents [0..1]
	 */
	private float markerProgress;

	private float progress;

	/**
	 * The paint for the filled circle behind the text
	 */
	private Paint circlePaint;

	/**
	 * The width of the marker
	 */
	private int markerWidth;

	private int progressColor;

	private int progressBackgroundColor;

	/**
	 * The paint for the progress arc
	 */
	private Paint progressPaint;

	/**
	 * The shadow paint of the progress bar
	 */
	private Paint shadowPaint;

	/**
	 * Are we progressing past 1 in this animation
	 */
	private boolean overflow;

	/**
	 * Defines the bounds for the arc (the circle)
	 */
	private final RectF arcBounds = new RectF();

	/**
	 * The width of the progress spinner
	 */
	private int wheelSize;

	/**
	 * The gravity for the view
	 */
	private int gravity = Gravity.CENTER;

	/**
	 * The radius of the view around which we draw
	 */
	private float radius;

	/**
	 * The radius of the marker around which we draw.
	 */
	private float markerRadius;

	/**
	 * True until the constructor has completed
	 */
	private boolean initializing = true;

	/**
	 * The text paint to draw progress on the views.
	 */
	private Paint textPaint;

	/**
	 * The paint for the background.
	 */
	private Paint backgroundPaint;

	/**
	 * The x offset of the full component
	 */
	private float offsetX;

	/**
	 * The y offset
	 */
	private float offsetY;

	/**
	 * The horizontal offset defined by the gravity along the x
	 */
	private int gravityOffsetX;

	/**
	 * The vertical offset defined by the gravity along the y
	 */
	private int gravityOffsetY;

	public boolean animating;

	/**
	 * The total duration in seconds, shown as the countdown text.
	 */
	private int duration;

	/**
	 * the color of the progress text
	 */
	private int textColor;

	/**
	 * the text size of the progress text
	 */
	private int textSize;

	/**
	 * Whether the countdown text is drawn
	 */
	private boolean textVisible;

	/**
	 * The start progress value
	 */
	private float startProgress;

	/**
	 * The ObjectAnimator that animate the progress
	 */
	private ObjectAnimator animator;

	/**
	 * The listener for ObjectAnimator events
	 */
	private Animator.AnimatorListener animatorListener = new ProgressAnimationListener(this);

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularProgressBar(final Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		markerProgress = 0.0f;
		progress = 0.0f;
		overflow = false;
		circlePaint = new Paint();
		markerWidth = 20;
		wheelSize = 10;
		gravityOffsetY = 0;
		textVisible = true;
		textPaint = new Paint();
		backgroundPaint = new Paint();
		duration = 10;
		textColor = Color.WHITE;
		textSize = 15;
		startProgress = 0.0f;
		animator = null;
		animating = false;
		setProgressColor(Color.WHITE);
		setProgressBackgroundColor(Color.TRANSPARENT);
		setProgress(0.0f);
		setMarkerProgress(0.0f);
		setWheelSize(8);

		setTextSize(SdkUtils.spToPx(context, 10.0F));
		this.gravity = Gravity.CENTER;
		// Derived after setWheelSize, so it follows the final wheel size: 8 gives 16.
		this.markerWidth = this.wheelSize * 2;

		initBackgroundPaint();
		initShadowPaint();
		// Runs after setTextSize because setTextSize only stores the value. The text paint picks
		// up the size here.
		initPaints();

		initializing = false;
	}

	public static ObjectAnimator getAnimator(CircularProgressBar circularProgressBar) {
		return circularProgressBar.animator;
	}

	public static void setAnimating(CircularProgressBar circularProgressBar, boolean animating) {
		circularProgressBar.animating = animating;
	}

	/** {@inheritDoc} */
	@Override
	protected void onDraw(final Canvas canvas) {
		// Moves the origin to the centre of the square, since arcBounds is centred on (0,0).
		canvas.translate(offsetX, offsetY);

		final float currentSlice = getCurrentRotation();
		if (!overflow) {
			// 270 degrees is the top. A negative sweep covers the unfilled part counter-clockwise.
			// For example, progress 0.25 gives a 90 degree filled arc and a -270 degree background
			// arc.
			canvas.drawArc(arcBounds, 270, -(360 - currentSlice), false, backgroundPaint);
		}
		canvas.drawArc(arcBounds, 270, (overflow ? 360 : currentSlice), false, progressPaint);

		if (textVisible) {

			canvas.save();
			// The radius is markerRadius minus half of markerWidth. markerWidth / 2 is integer
			// division.
			canvas.drawCircle(0, 0, markerRadius - markerWidth / 2, circlePaint);

			// remaining seconds of the countdown
			int seconds = (int) ((1.0 - progress) * duration);

			// The width is always measured for seconds + 1, so text showing seconds is centred on
			// the slightly different string.
			float textWidth = textPaint.measureText(seconds + 1 + "");
			
			// The displayed value rounds up between the ends. With duration 10 and progress 0.35,
			// seconds is 6 and "7" is drawn. Progress 0 shows 10 and progress 1 shows 0.
			if (progress == 0 || progress == 1) {
				canvas.drawText(seconds + "", 0.0f - textWidth / 2, 0 + textSize / 2, textPaint);
			} else {
				canvas.drawText(seconds + 1 + "", 0.0f - textWidth / 2, 0 + textSize / 2, textPaint);
			}

			canvas.restore();
		}
	}

	public void setTextDisplay(boolean visible) {
		this.textVisible = visible;
	}

	/** {@inheritDoc} */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int minValue = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
		final int height = getDefaultSize(minValue, heightMeasureSpec);
		final int minWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
		final int width = getDefaultSize(minWidth, widthMeasureSpec);
		int size;

		// A spec of 0 is UNSPECIFIED with size 0, so the other dimension alone sets the square.
		if (heightMeasureSpec == 0) {
			size = width;

			applyGravity(0, 0);
		} else if (widthMeasureSpec == 0) {
			size = height;

			applyGravity(0, 0);
		} else {
			// The view is the largest square that fits. The leftover space is placed by gravity.
			size = Math.min(width, height);

			applyGravity(width - size, height - size);
		}

		setMeasuredDimension(size, size);

		float halfWidth = size * 0.5f;

		// Keeps the stroke inside the view. For example, size 100 and wheelSize 8 give radius
		// 45.5.
		radius = halfWidth - wheelSize / 2.0f - 0.5f;

		arcBounds.set(-radius, -radius, radius, radius);

		markerRadius = (float) (radius * Math.cos(0));

		// The gravity offset plus half the size gives the centre. For example, a 200x100 spec with
		// centre gravity gives size 100, gravityOffsetX 50 and offsetX 100.
		offsetX = gravityOffsetX + halfWidth;

		offsetY = gravityOffsetY + halfWidth;
	}

	private void applyGravity(final int emptyWidth, final int emptyHeight) {
		// Any horizontal or vertical gravity other than the listed cases centres the view.
		int gravityHorizontal = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
		switch (gravityHorizontal) {
		case Gravity.LEFT:
			gravityOffsetX = 0;
			break;

		case Gravity.RIGHT:
			gravityOffsetX = emptyWidth;
			break;

		case Gravity.CENTER_HORIZONTAL:
		default:
			gravityOffsetX = emptyWidth / 2;
			break;
		}

		int verticalGravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK);
		switch (verticalGravity) {
		case Gravity.TOP:
			gravityOffsetY = 0;
			break;

		case Gravity.BOTTOM:
			gravityOffsetY = emptyHeight;
			break;

		case Gravity.CENTER_VERTICAL:
		default:
			gravityOffsetY = emptyHeight / 2;
			break;
		}
	}

	public float getMarkerProgress() {
		return this.markerProgress;
	}

	public float getProgress() {
		return this.progress;
	}

	/**
	 * Sets the progress the marker should be at.
	 * 
	 * @param markerProgress
	 *            The progress the marker should be at. 0 <= progress <= 1
	 */
	public void setMarkerProgress(float markerProgress) {
		this.markerProgress = markerProgress;
	}

	/**
	 * Sets the progress. A value above 1 marks the bar as overflowing and
	 * keeps only the fractional part.
	 * 
	 * @param progress
	 */
	public void setProgress(float progress) {
		// An unchanged value skips the redraw. During construction, invalidate is also skipped.
		if (progress != this.progress) {
			// Exactly 1 is kept as a full, non-overflowing bar. Values above 1 keep only the
			// fraction and set overflow, so 1.25 stores 0.25 and onDraw draws a full ring.
			if (progress == 1) {
				this.overflow = false;
				this.progress = 1;
			} else if (progress >= 1) {
				this.overflow = true;
				this.progress = (progress % 1);
			} else {
				this.overflow = false;
				this.progress = progress % 1;
			}

			if (!initializing)
				invalidate();
		}
	}

	private void setTextColor(int argb) {
		this.textColor = argb;
	}

	public void setProgressBackgroundColor(int progressBackgroundColor) {
		this.progressBackgroundColor = progressBackgroundColor;
		initShadowPaint();
		initBackgroundPaint();
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		initPaints();
	}

	public void setWheelSize(int wheelSize) {
		this.wheelSize = wheelSize;
		initBackgroundPaint();
		initShadowPaint();
		initPaints();
	}

	private float getCurrentRotation() {
		return 360 * progress;
	}

	/**
	 * Only stored here. The paint uses the new size after the next initPaints.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Whole seconds, used for the countdown text.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	private void initBackgroundPaint() {
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(progressBackgroundColor);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(wheelSize);
		invalidate();
	}

	private void initShadowPaint() {
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(progressBackgroundColor);
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setStrokeWidth(wheelSize);
		invalidate();
	}

	private void initPaints() {
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(wheelSize);

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(progressBackgroundColor);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePaint.setStrokeWidth(wheelSize);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(0.0f);
		circlePaint.setColor(progressBackgroundColor);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		invalidate();
	}

	/**
	 * Starts the countdown animation.
	 * 
	 * @param remaining
	 *            the remaining time in milliseconds
	 * @param total
	 *            the total time in milliseconds
	 */
	public final void startAnimation(int remaining, int total) {
		// remaining is clamped to total. For example, total 30000 and remaining 18000 give a
		// duration of 30 s and a start progress of 0.4. total / 1000 truncates, so 30500 becomes 30.
		remaining = remaining > total ? total : remaining;
		cancelAnimation();
		setDuration(total / 1000);
		float progress = (total-remaining)*1.0f/total;
		// With remaining <= 0 (including total 0) no animator starts, but the view is still made
		// visible.
		if(remaining>0){
			animating = true;
			startProgress = progress;
			setMarkerProgress(1f);
			setTextDisplay(true);
			setProgress(progress);
			
			// ObjectAnimator finds setProgress by the name "progress", so that setter must keep
			// its name and float parameter.
			animator = ObjectAnimator.ofFloat(this, "progress", new float[] { 1f });
			animator.setInterpolator(new LinearInterpolator());
			animator.setDuration(remaining);
			animator.addListener(animatorListener);
			animator.reverse();
			setMarkerProgress(1f);
			animator.start();
		}
		
		if (getVisibility() == INVISIBLE) {
			setVisibility(VISIBLE);
		}
		
	}

	/**
	 * Stops the animation.
	 */
	public final void cancelAnimation() {
		if (animator != null) {
			animating = false;
			animator.cancel();
			// Listeners are removed so that the cancelled animator no longer reports to the shared
			// ProgressAnimationListener.
			animator.removeAllListeners();
		}
	}

}
