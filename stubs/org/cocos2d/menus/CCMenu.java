/* Stand-in for cocos2d-android's CCMenu: a layer of menu items that takes the touches landing on them. */
package org.cocos2d.menus;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCMenu extends CCLayer {
	private static final float kDefaultPadding = 5;

	protected CCMenu(CCMenuItemImage[] items) {
		// The menu stays at (0, 0) here; cocos2d's menu starts at the screen's centre.
		isTouchEnabled_ = true;
		for (CCMenuItemImage item : items) {
			addChild(item);
		}
	}

	public static CCMenu menu(CCMenuItemImage... items) {
		return new CCMenu(items);
	}

	// left to right, centred on x = 0
	public void alignItemsHorizontally() {
		float width = -kDefaultPadding;
		for (CCNode item : getChildren()) {
			width += item.getContentSize().width * item.getScaleX() + kDefaultPadding;
		}
		float x = -width / 2;
		for (CCNode item : getChildren()) {
			float w = item.getContentSize().width * item.getScaleX();
			item.setPosition(CGPoint.ccp(x + w / 2, 0));
			x += w + kDefaultPadding;
		}
	}

	// the visible, enabled item under a point of the scene, hit-tested in the item's own space
	public CCMenuItemImage itemForTouch(CGPoint point) {
		for (int i = getChildren().size() - 1; i >= 0; i--) {
			CCMenuItemImage item = (CCMenuItemImage) getChildren().get(i);
			if (item.getVisible() && item.isEnabled_) {
				CGPoint local = item.convertToNodeSpace(point);
				CGSize size = item.getContentSize();
				if (local.x >= 0 && local.y >= 0 && local.x < size.width && local.y < size.height) {
					return item;
				}
			}
		}
		return null;
	}
}
