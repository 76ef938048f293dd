/* Stand-in for cocos2d-android's CCIntervalAction: an action over a duration, stepped by CCDirector's loop. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction {
	protected float duration;
	protected float elapsed;
	protected CCNode target;

	protected CCIntervalAction(float d) {
		duration = d;
	}

	public CCNode getTarget() {
		return target;
	}

	public void startWithTarget(CCNode aTarget) {
		target = aTarget;
		elapsed = 0;
	}

	public void step(float dt) {
		elapsed += dt;
		update(duration > 0 ? Math.min(1, elapsed / duration) : 1);
	}

	public boolean isDone() {
		return elapsed >= duration;
	}

	// t runs from 0 to 1; at 1 the target holds the action's final value
	public abstract void update(float t);
}
