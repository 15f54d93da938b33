/*
 * Robolectric tests check LabelView, a label rotated across a corner of a target view, by reading
 * the transform its animation holds, and check that TagBaseAdapter resets a reused row. Each label
 * test builds a 200 x 100 px target in a parent, attaches a label to it and inspects the matrix or
 * the parent's layout params.
 */
package com.cyrotec.tag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrotec.R;
import com.cyrotec.bean.UserTag;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The corner label over a target view, and the tag cloud's rows. */
@RunWith(RobolectricTestRunner.class)
public class TagViewsTest {
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A target of 200 x 100 px in the given parent. */
	private static View target(ViewGroup parent) {
		View target = new View(parent.getContext());
		// Added with fixed pixel sizes so the label's place can be traced.
		parent.addView(target, 200, 100);
		return target;
	}

	/** The transform the label's animation holds. */
	private static Matrix transform(LabelView label) {
		Transformation t = new Transformation();
		// Samples the animation at the current animation time, its final state once started.
		label.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		return t.getMatrix();
	}

	private static float sinOfTilt(LabelView.Corner corner) {
		LabelView label = new LabelView(app());
		label.attachNow(target(new LinearLayout(app())), 60, 10, corner);
		float[] values = new float[9];
		transform(label).getValues(values);
		// For a rotation the MSKEW_Y entry is the sine of the angle, so 45 degrees gives about
		// 0.707 with its sign from the direction.
		return values[Matrix.MSKEW_Y];
	}

	@Test
	public void cornerLabelsLieAcrossTheirCorner() {
		assertEquals(-0.707f, sinOfTilt(LabelView.Corner.LEFT_TOP), 0.01f);
		assertEquals(0.707f, sinOfTilt(LabelView.Corner.RIGHT_TOP), 0.01f);
	}

	/** The label's top-left corner sits on the pivot, at 1.414 x the distance from the target's corner. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void distanceIsConvertedToPixelsOnce() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LinearLayout parent = new LinearLayout(activity);
		View target = target(parent);
		// Set as content so the target gets laid out before attachAfterLayout runs.
		activity.setContentView(parent);
		LabelView label = new LabelView(activity);
		label.setText("NEW");
		label.attachAfterLayout(target, 10, LabelView.Corner.LEFT_TOP);
		// Runs the attachment queued until after layout.
		shadowOf(Looper.getMainLooper()).idle();
		float[] corner = { 0, 0 };
		transform(label).mapPoints(corner);
		// At xhdpi, density 2, 10 dp becomes 20 px and the sum is expected near 1.414 x 20, about
		// 28.3; converting twice would give 40 px and about 56.6.
		assertEquals(1.414f * 20, corner[0] + corner[1], 0.5f);
	}

	@Test
	public void siblingsKeepTheirParentRules() {
		RelativeLayout parent = new RelativeLayout(app());
		View target = target(parent);
		View sibling = new View(app());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(10, 10);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(sibling, lp);
		new LabelView(app()).attachNow(target, 60, 10, LabelView.Corner.LEFT_TOP);
		// Attaching the label must leave the sibling's ALIGN_PARENT_BOTTOM rule in place.
		assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	@Test
	public void recycledRowHidesTheLabelIcon() {
		Gson gson = new Gson();
		TagBaseAdapter adapter = new TagBaseAdapter(app(), Arrays.asList(
				gson.fromJson("{\"t\":\"龙猫\",\"label\":\"形象\"}", UserTag.class),
				gson.fromJson("{\"t\":\"周边\"}", UserTag.class)));
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_label).getVisibility());
		// The adapter reuses the passed row; the second tag has no label, so its icon must be
		// hidden.
		assertEquals(row, adapter.getView(1, row, null));
		assertEquals(View.GONE, row.findViewById(R.id.iv_label).getVisibility());
	}
}
