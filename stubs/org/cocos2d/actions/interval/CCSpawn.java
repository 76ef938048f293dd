/* Stand-in for cocos2d-android's CCSpawn: its actions at the same time. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCSpawn extends CCIntervalAction {
	private CCIntervalAction[] actions;

	protected CCSpawn(CCIntervalAction[] actions) {
		super(0);
		for (CCIntervalAction action : actions) {
			duration = Math.max(duration, action.duration);
		}
		this.actions = actions;
	}

	public static CCSpawn actions(CCIntervalAction... actions) {
		return new CCSpawn(actions);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		for (CCIntervalAction action : actions) {
			action.startWithTarget(aTarget);
		}
	}

	@Override
	public void update(float t) {
		for (CCIntervalAction action : actions) {
			action.update(action.duration > 0 ? Math.min(1, t * duration / action.duration) : 1);
		}
	}
}
