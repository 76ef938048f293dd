/*
 * Builds the shaving-kit panel: a background, a menu with one button per KitItemType at fixed
 * coordinates, straps drawn over the menu and a popover arrow behind everything. Every button
 * calls shaveKitClick, which maps the sender back to its kit kind, stops looping sounds, sets the
 * matching ToolType in GameConfig and then calls GameLayer's clickShavingKit. disableKitItems
 * turns all buttons off at once.
 */
package com.lorroza.shaveme;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class ShaveKitLayer extends CCNode {

	/**
	 * One slot per KitItemType, indexed by ordinal; the constructor fills every slot, which
	 * disableKitItems and shaveKitClick rely on.
	 */
	private MenuItemMeta[] kitItems = new MenuItemMeta[KitItemType.values().length];
	public float layerWidth;
	public float layerHeight;
	CCSprite popoverArrow;
	
	public static CCNode node() {
		return ShaveKitLayer.newLayer();
	}
	
	public static ShaveKitLayer newLayer() {
		return new ShaveKitLayer();
	}
	
	protected ShaveKitLayer() {
		float sx, sy;
		// Both scale factors are fixed at 1, so the panel is 353 by 541 and every scaled position
		// equals the listed one.
		sx = sy = 1.f;
		layerWidth = 353*sx;
		layerHeight = 541*sy;
		
		CCSprite sprite = CCSprite.sprite("Images/ShaveKit/ShaveKit-Background.png");		
		sprite.setPosition(CGPoint.zero());	
		sprite.setAnchorPoint(CGPoint.zero());
		sprite.getTexture().setAliasTexParameters();
		sprite.setScaleX(sx);
		sprite.setScaleY(sy);
		addChild(sprite, 1);

		sprite = CCSprite.sprite("Images/ShaveKit/ShaveKit-Straps.png");
		sprite.setPosition(CGPoint.ccp(0,0));
		sprite.setAnchorPoint(CGPoint.zero());
		sprite.getTexture().setAliasTexParameters();
		sprite.setScaleX(sx);
		sprite.setScaleY(sy);
		// Z order 3 puts the straps above the menu at 2, which sits above the background at 1.
		addChild(sprite, 3);
		
		CCMenu menu = CCMenu.menu();
		addChild(menu, 2);
		menu.setAnchorPoint(CGPoint.zero());
		menu.setPosition(CGPoint.zero());
		
		// These carry over between iterations, so a kind with no case would reuse the previous
		// kind's image and position.
		String spriteFile = "";
		boolean unlockable = false;
		CGPoint pos = CGPoint.zero();
		for (KitItemType kItem : KitItemType.values()) {
			int i = kItem.ordinal();
			switch(kItem) {
			case KIT_RAZOR:
				spriteFile = "Images/ShaveKit/Razor.png";
				unlockable = false;
				pos = CGPoint.ccp(68, 375);
				break;
			case KIT_ELECTRIC:
				spriteFile = "Images/ShaveKit/ElectricRazor.png";
				unlockable = true;
				pos = CGPoint.ccp(146, 375);
				break;
			case KIT_TWEEZER:
				spriteFile = "Images/ShaveKit/Tweezers.png";
				unlockable = true;
				pos = CGPoint.ccp(213, 370);
				break;
			case KIT_STRAIGHT:
				spriteFile = "Images/ShaveKit/StraightBlade.png";
				unlockable = true;
				pos = CGPoint.ccp(283, 375);
				break;
			case KIT_PAPER:
				spriteFile = "Images/ShaveKit/Tissue.png";
				unlockable = false;
				pos = CGPoint.ccp(93, 150);
				break;
			case KIT_CREAM:
				spriteFile = "Images/ShaveKit/ShavingCream.png";
				unlockable = true;
				pos = CGPoint.ccp(195, 155);
				break;
			case KIT_TONIC:
				spriteFile = "Images/ShaveKit/HairGrow.png";
				unlockable = true;
				pos = CGPoint.ccp(278, 155);
				break;
			default:
				break;
			}
			
			CCSprite kitItem = CCSprite.sprite(spriteFile);
			// The same sprite serves as normal, selected and disabled image; the callback is
			// looked up by the name shaveKitClick, so renaming that method breaks the buttons.
			kitItems[i] = MenuItemMeta.item(kitItem, kitItem, kitItem, this, "shaveKitClick");
			kitItems[i].dimOnDisabled(true);
			menu.addChild(kitItems[i]);
			pos.x *= sx;
			pos.y *= sy;
			kitItems[i].setAnchor(CGPoint.ccpAdd(CGPoint.ccp(0,0), pos));
			kitItems[i].setScaleX(sx);
			kitItems[i].setScaleY(sy);
			if (unlockable)
				enableIfPurchased(kitItems[i]);
		}
		
		popoverArrow = CCSprite.sprite("Images/UI/popoverArrow.png");
		popoverArrow.setPosition(CGPoint.ccp(50*sx, -10*sy));
		popoverArrow.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		popoverArrow.getTexture().setAliasTexParameters();
		popoverArrow.setScaleX(sx);
		popoverArrow.setScaleY(sy);
		// The arrow starts fully transparent, is hidden unless the display is HD, and sits at z 0
		// beneath the background.
		popoverArrow.setOpacity(0);
		if (!GameConfig.isHD())
			popoverArrow.setVisible(false);
		addChild(popoverArrow, 0);
	}
	
	public void disableKitItems()
	{
		for (KitItemType kItem : KitItemType.values()) {
			kitItems[kItem.ordinal()].setIsEnabled(false);
		}
	}
	
	public void shaveKitClick(Object sender) {
		// Razor is the fallback when the sender matches no button.
		KitItemType selected = KitItemType.KIT_RAZOR;
		
		for (KitItemType kItem : KitItemType.values()) {
			int i = kItem.ordinal();
			if (sender == kitItems[i])
				selected = kItem;
		}
		
		// Stopping first ends any loop left by the previous tool and empties SoundManager's
		// looping map.
		SoundManager.stopAllSounds();
		switch(selected) {
		case KIT_RAZOR:
			GameConfig.setToolType(ToolType.TOOL_RAZOR);
			break;
		case KIT_ELECTRIC:
			// Playing then pausing at once records the loop's stream id in SoundManager, so
			// resumeSound can start it later without a new play.
			SoundManager.playSound(SoundManager.SFX_ELECTRIC_LOOP);
			SoundManager.pauseSound(SoundManager.SFX_ELECTRIC_LOOP);
			GameConfig.setToolType(ToolType.TOOL_ELECTRIC);
			break;
		case KIT_TWEEZER:
			GameConfig.setToolType(ToolType.TOOL_TWEEZER);
			break;
		case KIT_STRAIGHT:
			GameConfig.setToolType(ToolType.TOOL_STRAIGHT);
			break;
		case KIT_PAPER:
			GameConfig.setToolType(ToolType.TOOL_PAPER);
			break;
		case KIT_CREAM:
			GameConfig.setToolType(ToolType.TOOL_CREAM);
			SoundManager.playSound(SoundManager.SFX_SHAVING_CREAM_LOOP);
			SoundManager.pauseSound(SoundManager.SFX_SHAVING_CREAM_LOOP);
			break;
		case KIT_TONIC:
			GameConfig.setToolType(ToolType.TOOL_TONIC);
			break;
		default:
			break;
		}
		GameLayer.game().clickShavingKit(null);
	}
	
	private void enableIfPurchased(MenuItemMeta item)
	{
		item.setIsEnabled(true);
	}
}
