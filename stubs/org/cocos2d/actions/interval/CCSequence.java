/* Stand-in for cocos2d-android's CCSequence: its actions one after another; one action may stand in it twice. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
	private CCIntervalAction[] actions;
	private int current;
	private float currentStart;

	protected CCSequence(CCIntervalAction[] actions) {
		super(0);
		for (CCIntervalAction action : actions) {
			duration += action.duration;
		}
		this.actions = actions;
	}

	public static CCSequence actions(CCIntervalAction... actions) {
		return new CCSequence(actions);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		current = 0;
		currentStart = 0;
		actions[0].startWithTarget(aTarget);
	}

	@Override
	public void update(float t) {
		float time = t * duration;
		// finish each action whose time is over, then start the next
		while (current < actions.length - 1 && (t >= 1 || time >= currentStart + actions[current].duration)) {
			actions[current].update(1);
			currentStart += actions[current].duration;
			actions[++current].startWithTarget(target);
		}
		CCIntervalAction action = actions[current];
		action.update(action.duration > 0 ? Math.min(1, (time - currentStart) / action.duration) : 1);
	}
}
