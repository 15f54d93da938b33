package com.cyrotec.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Text label placed over a corner of a target view. The target is wrapped in a FrameLayout unless
 * its parent already is one.
 */
public class LabelView extends TextView {

	/**
	 * -1 means no placeholder wrapper exists. It is set only when wrapTarget builds one, and
	 * detach needs it.
	 */
	private int placeholderId;
	private float translationX;
	private float translationY;
	private float rotation;
	private float pivotX;
	private float pivotY;

	/**
	 * The offset and rotation are applied as a transform, not as layout. Fill before/after keeps
	 * them after the animation ends.
	 */
	private Animation animation = new Animation() {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final Matrix matrix = t.getMatrix();
			matrix.postTranslate(translationX, translationY);
			matrix.postRotate(rotation, pivotX, pivotY);
		}
	};

	public LabelView(Context context) {
		this(context, null);
	}

	public LabelView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public LabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
	}

	private void initDefaults() {
		// Layout params are still null during construction, so the label always starts with
		// WRAP_CONTENT frame params.
		if (!(getLayoutParams() instanceof ViewGroup.LayoutParams)) {
			FrameLayout.LayoutParams placeholderLP = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setLayoutParams(placeholderLP);
		}
		placeholderId = -1;
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setBackgroundColor(Color.BLUE);
	}

	/**
	 * Waits for the first layout so measured widths exist. The listener removes itself, so the
	 * corner is computed once.
	 */
	public void attachAfterLayout(final View target, final int distance, final Corner corner) {

		if (wrapTarget(target)) {

			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					layoutCorner(getMeasuredWidth(), distance, corner, target.getMeasuredWidth(), false);
				}
			});
		}
	}
	public void attachNow(final View target, final int targetWidth, final int distance, final Corner corner) {
		if (wrapTarget(target)) {
			layoutCorner(dpToPx(targetWidth), distance, corner, targetWidth, true);
		}
	}

	/**
	 * Undoes a placeholder wrap only. A label added straight into a FrameLayout parent is left in
	 * place.
	 */
	public void detach() {
		if (getParent() != null && placeholderId != -1) {

			// Get this LabelView's parent and the target view
			ViewGroup lv_parent = (ViewGroup) getParent();
			assert lv_parent.getChildCount() == 2;
			View target = lv_parent.getChildAt(0);

			// Get index of the placeholder (created on attach) in its own parent
			ViewGroup grand_parent = (ViewGroup) lv_parent.getParent();
			int index = grand_parent.indexOfChild(lv_parent);

			// If the grand parent is RelativeLayout, then get information about other children
			// so we can correct their relative layout rules
			if (lv_parent.getParent() instanceof RelativeLayout) {
				for (int i = 0; i < grand_parent.getChildCount(); i++) {
					if (i == index) {
						continue;
					}
					View child = grand_parent.getChildAt(i);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
					for (int j = 0; j < lp.getRules().length; j++) {
						if (lp.getRules()[j] == placeholderId) {
							lp.getRules()[j] = target.getId();
						}
					}
					child.setLayoutParams(lp);
				}
			}

			// Remove the target view from the LabelView's parent
			// then remove the parent from grand parent and put the detached target view in its place
			target.setLayoutParams(lv_parent.getLayoutParams());
			// The placeholder leaves the grandparent first, then both children leave it, and the
			// target takes its old index with its old params.
			grand_parent.removeViewAt(index);
			lv_parent.removeView(target);
			lv_parent.removeView(this);
			grand_parent.addView(target, index);

			// ID not needed anymore
			placeholderId = -1;
		}
	}

	@SuppressLint("NewApi")
	private boolean wrapTarget(View target) {
		// Refuses when the label is already attached, the target has no parent, or a placeholder
		// already exists.
		if ((getParent() != null) || (target == null) || (target.getParent() == null) ||
				(placeholderId != -1)) {
			return false;
		}

		ViewGroup parent = (ViewGroup) target.getParent();

		if (target.getParent() instanceof FrameLayout) {
			((FrameLayout) target.getParent()).addView(this);
		}
		// Handle other types of parents by replacing target with a placeholder view
		else if (target.getParent() instanceof ViewGroup) {

			// Index of the target in the parent
			int index = parent.indexOfChild(target);

			// Get a new placeholder ID for this LabelView
			placeholderId = LabelView.nextId();

			// If the parent is a RelativeLayout, then we have to save the other view
			// in case there're any relative layout hierarchy. A target without an id has no
			// rules pointing at it, and its NO_ID equals RelativeLayout.TRUE.
			if (target.getParent() instanceof RelativeLayout && target.getId() != View.NO_ID) {
				for (int i = 0; i < parent.getChildCount(); i++) {
					if (i == index) {
						continue;
					}
					View child = parent.getChildAt(i);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
					for (int j = 0; j < lp.getRules().length; j++) {
						if (lp.getRules()[j] == target.getId()) {
							lp.getRules()[j] = placeholderId;
						}
					}
					child.setLayoutParams(lp);
				}
			}
			// Remove the view from its parent
			parent.removeView(target);

			// Create a placeholder FrameLayout that contains both the LabelView and the target view
			FrameLayout placeholder = new FrameLayout(getContext());
			// Copy target view layout params to the placeholder View
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			placeholder.setLayoutParams(lp);
			// The target fills the placeholder while the placeholder takes the target's slot. The
			// target is added first so the label draws above it.
			target.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Add placeholder to the parent
			placeholder.addView(target);
			placeholder.addView(this);
			placeholder.setId(placeholderId);
			parent.addView(placeholder, index, lp);
		}
		return true;
	}

	/**
	 * width 200, px 20 gives rotateD = 160 / 2.828 ≈ 56.6 and pivotY ≈ 56.6 + 28.3 = 84.9. For
	 * RIGHT_TOP with targetWidth 300, pivotX ≈ 356.6 and translationX ≈ 156.6.
	 */
	private void layoutCorner(int width, int distance, Corner corner, int targetWidth, boolean mode) {

		int px = dpToPx(distance);
		if (mode) {
			targetWidth = dpToPx(targetWidth);
		}

		float rotateD = (float) ((float) (width - px * 2) / (2.0 * 1.414));
		if (corner == Corner.LEFT_TOP) {
			rotation = -45;
			pivotX = -rotateD;
			translationX = pivotX;
		} else if (corner == Corner.RIGHT_TOP) {
			rotation = 45;
			pivotX = rotateD + (targetWidth);
			translationX = pivotX - width;
		}
		pivotY = (float) (rotateD + 1.414 * px);
		translationY = pivotY;
		// Clearing first restarts the transform with the new values.
		clearAnimation();
		startAnimation(animation);
	}

	private int dpToPx(float dp) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// The +0.5 rounds to nearest: 3dp at density 1.5 gives 5px.
		return (int) (dp * scale + 0.5f);
	}

	public static enum Corner {
		LEFT_TOP, RIGHT_TOP;
	}

	// ---------------------------------------------------------------------

	private static final AtomicInteger idCounter = new AtomicInteger(1);

	/**
	 * Lock-free id source in 1..0x00FFFFFF that wraps to 1, never 0. Staying under 0x01000000
	 * keeps clear of resource ids.
	 */
	public static int nextId() {
		for (;;) {
			final int result = idCounter.get();
			int newValue = result + 1;
			if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
			// Retries when another thread moved the counter first.
			if (idCounter.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
}
