/* Stand-in for cocos2d-android's CCFadeOut: a fade to nothing. */
package org.cocos2d.actions.interval;

public class CCFadeOut extends CCFadeTo {
	protected CCFadeOut(float d) {
		super(d, 0);
	}

	public static CCFadeOut action(float d) {
		return new CCFadeOut(d);
	}
}
