/*
 * Stand-in for the ready-made chart animations (AnimationSets) that williamchart 2.2 does not ship;
 * built on williamchart's own Animation and BounceEase.
 */
package com.db.chart.view.animation;

import com.db.chart.view.animation.easing.BounceEase;

public class AnimationSets {

	/** The chart's entries rise from the bottom and bounce into place, in one second. */
	public static Animation Bounce() {
		return new Animation(1000).setEasing(new BounceEase());
	}
}
