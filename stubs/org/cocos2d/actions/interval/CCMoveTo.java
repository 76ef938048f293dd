/* Stand-in for cocos2d-android's CCMoveTo. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
	private CGPoint endPosition;
	private CGPoint startPosition;

	protected CCMoveTo(float d, CGPoint pos) {
		super(d);
		endPosition = CGPoint.ccp(pos.x, pos.y);
	}

	public static CCMoveTo action(float d, CGPoint pos) {
		return new CCMoveTo(d, pos);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		startPosition = aTarget.getPosition();
	}

	@Override
	public void update(float t) {
		target.setPosition(CGPoint.ccp(startPosition.x + (endPosition.x - startPosition.x) * t,
			startPosition.y + (endPosition.y - startPosition.y) * t));
	}
}
