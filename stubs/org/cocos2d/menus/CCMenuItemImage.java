/* Stand-in for cocos2d-android's CCMenuItemImage: a menu item the size of its normal image that calls its target's selector. */
package org.cocos2d.menus;

import java.lang.reflect.InvocationTargetException;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class CCMenuItemImage extends CCNode {
	protected boolean isEnabled_ = true;
	protected boolean isSelected_ = false;
	private CCNode target_;
	private String selector_;

	/**
	 * The selected and disabled images go unused, unlike cocos2d, which shows them.
	 */
	protected CCMenuItemImage(CCSprite normalImage, CCSprite selectedImage, CCSprite disabledImage, CCNode target, String selector) {
		target_ = target;
		selector_ = selector;
		anchorPoint_ = CGPoint.ccp(0.5f, 0.5f);
		contentSize_ = normalImage.getContentSize();
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	public void selected() {
		isSelected_ = true;
	}

	public void unselected() {
		isSelected_ = false;
	}

	// calls the target's public method named by the selector, with this item
	public void activate() {
		if (isEnabled_) {
			try {
				target_.getClass().getMethod(selector_, Object.class).invoke(target_, this);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("No selector " + selector_, e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
