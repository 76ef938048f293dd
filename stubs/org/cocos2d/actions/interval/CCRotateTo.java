/* Stand-in for cocos2d-android's CCRotateTo. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateTo extends CCIntervalAction {
	private float endAngle;
	private float startAngle;

	protected CCRotateTo(float d, float angle) {
		super(d);
		endAngle = angle;
	}

	public static CCRotateTo action(float d, float angle) {
		return new CCRotateTo(d, angle);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		// Turns straight from the start angle to the end, unlike cocos2d's CCRotateTo, which takes
		// the shorter way round.
		startAngle = aTarget.getRotation();
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + (endAngle - startAngle) * t);
	}
}
