/*
 * An image menu button that moves while pressed: anchor is its resting position and buttonMotion
 * is the vertical offset applied while it is held. setAnchor places the button and resets
 * buttonMotion to -5, so a caller that wants another offset must set buttonMotion after it.
 * selected plays the tap sound and shifts the button, and unselected puts it back.
 */
package com.lorroza.shaveme;

import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class MenuItemMeta extends CCMenuItemImage {
	public CGPoint anchor = CGPoint.zero();
	public int buttonMotion = 0;
	private boolean disabledDim;

	protected MenuItemMeta(CCSprite normalImage, CCSprite selectedImage, CCSprite disabledImage, CCNode target, String selector) {
		super(normalImage, selectedImage, disabledImage, target, selector);
	}

	public static MenuItemMeta item(CCSprite normalImage, CCSprite selectedImage, CCSprite disabledImage, CCNode target, String selector) {
		return new MenuItemMeta(normalImage, selectedImage, disabledImage, target, selector);
	}

	public void setAnchor(CGPoint anch) {
		anchor = anch;
		setPosition(anchor);
		buttonMotion = -5;
	}

	public void dimOnDisabled(boolean dim) {
		disabledDim = dim;
		if(disabledDim) {
		}
	}

	@Override
	public void selected() {
		// The checks run before super so that isSelected_ still holds the old state. The sound and
		// shift happen only on an enabled change from unselected to selected, so repeated calls
		// don't shift twice.
		if(isEnabled_ && !isSelected_) {
			SoundManager.playSound(SoundManager.SFX_TAP);
			setPosition(CGPoint.ccpAdd(anchor, CGPoint.ccp(0.0f, buttonMotion)));
		}
		super.selected();
	}
	
	@Override
	public void unselected() {
		if(isEnabled_ && isSelected_) {
			setPosition(anchor);
		}
		super.unselected();
	}

}
