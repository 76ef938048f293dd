/* Stand-in for cocos2d-android's CCFadeTo. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeTo extends CCIntervalAction {
	private int toOpacity;
	private int fromOpacity;

	protected CCFadeTo(float d, int opacity) {
		super(d);
		toOpacity = opacity;
	}

	public static CCFadeTo action(float d, int opacity) {
		return new CCFadeTo(d, opacity);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		fromOpacity = aTarget.getOpacity();
	}

	@Override
	public void update(float t) {
		target.setOpacity(Math.round(fromOpacity + (toOpacity - fromOpacity) * t));
	}
}
