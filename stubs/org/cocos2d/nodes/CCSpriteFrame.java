/* Stand-in for cocos2d-android's CCSpriteFrame: a named rect of a sprite sheet. */
package org.cocos2d.nodes;

import org.cocos2d.types.CGRect;

public class CCSpriteFrame {
	private CGRect rect_;

	CCSpriteFrame(CGRect rect) {
		rect_ = rect;
	}

	public CGRect getRect() {
		return CGRect.make(rect_.origin.x, rect_.origin.y, rect_.size.width, rect_.size.height);
	}
}
