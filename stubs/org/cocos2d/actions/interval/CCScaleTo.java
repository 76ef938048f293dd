/* Stand-in for cocos2d-android's CCScaleTo. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction {
	private float endScale;
	private float startScaleX;
	private float startScaleY;

	protected CCScaleTo(float d, float s) {
		super(d);
		endScale = s;
	}

	public static CCScaleTo action(float d, float s) {
		return new CCScaleTo(d, s);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		startScaleX = aTarget.getScaleX();
		startScaleY = aTarget.getScaleY();
	}

	@Override
	public void update(float t) {
		target.setScaleX(startScaleX + (endScale - startScaleX) * t);
		target.setScaleY(startScaleY + (endScale - startScaleY) * t);
	}
}
