/*
 * Title screen. scene wraps a new MenuLayer, whose constructor loads the hair sprite sheet for the
 * current resolution. It then picks a title background and a matching start button by screen size,
 * stretches both to fill the screen, and adds the button inside a CCMenu. Tapping the button calls
 * startClick by name, which swaps in the game scene only once. The sheet choice reads
 * GameConfig.isHD, which stays false until determineDevice has run.
 */
package com.lorroza.shaveme;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;

public class MenuLayer extends CCLayer {
	private boolean gameStarted = false;

	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCLayer layer = new MenuLayer();	

		// add the menu layer to the scene
		scene.addChild(layer);
		
		return scene;
	}

	protected MenuLayer() {
		setIsTouchEnabled(true);
		
		float w = GameActivity.screenSize.width;
		float h = GameActivity.screenSize.height;
		
        if(GameConfig.isHD()) {
        	CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("Images/Hair/shaveMeHD.sheet.plist");
        }
        else {
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("Images/Hair/shaveMe.sheet.plist");
        }

		if (GameConfig.isUpgraded == true) {
			AdMobHandler.sendMessage(0);
		}
        
		CCSprite menuBg;
        // Buckets by screen size: a 320-wide screen uses the 320x480 art and 480x800 uses 480x800.
        // A 480x854 screen fails the height test and gets 480x854, as does a 540-wide screen, and
        // 600 or wider uses 600x1024.
        if(w <= 320.0f) {
        	menuBg = CCSprite.sprite("Images/UI/title320x480.png");
        }
        else if(w <= 480.0f && h <= 800.0f) {
			menuBg = CCSprite.sprite("Images/UI/title480x800.png");
        }
        else if(w < 600.0f) {
			menuBg = CCSprite.sprite("Images/UI/title480x854.png");
        }
        else {
			menuBg = CCSprite.sprite("Images/UI/title600x1024.png");
        }
		
		addChild(menuBg, 0);
		menuBg.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
		menuBg.setPosition(CGPoint.ccp(0.0f, 0.0f));
		
		// Width and height are scaled separately, so the background fills the screen even when the
		// aspect ratios differ. For example, a 720x1280 screen over the 600x1024 texture gives
		// scales of 1.2 and 1.25.
		float multX = w / menuBg.getTexture().getWidth();
		float multY = h / menuBg.getTexture().getHeight();
		menuBg.setScaleX(multX);
		menuBg.setScaleY(multY);
				        	
		// Chosen by the same size buckets as the background so the button art lines up with it.
		CCSprite startImage;
        if(w <= 320.0f) {
        	startImage = CCSprite.sprite("Images/UI/title320x480-start.png");
        }
        else if(w <= 480.0f && h <= 800.0f) {
        	startImage = CCSprite.sprite("Images/UI/title480x800-start.png");
        }
        else if(w < 600.0f) {
        	startImage = CCSprite.sprite("Images/UI/title480x854-start.png");
        }
        else {
        	startImage = CCSprite.sprite("Images/UI/title600x1024-start.png");
        }

        float imgW = startImage.getTexture().getWidth();

        // the same sprite serves as normal, selected and disabled image
        MenuItemMeta startItem = MenuItemMeta.item(startImage, startImage, startImage, this, "startClick");
        startItem.setScaleX(multX);
        startItem.setScaleY(multY);
        startItem.setAnchorPoint(CGPoint.zero());
        // With the anchor point at zero, an x of w - imgW*multX puts the scaled button's right
        // edge on the screen's right edge. The y of h/5.2 is about 154 on an 800-high screen.
        startItem.setAnchor(CGPoint.ccp(w - (imgW * multX), h/5.2f));
        // Set after setAnchor, which resets it to -5, so this button moves up 5 when pressed
        // instead of down.
        startItem.buttonMotion = 5;
        CCMenu menu = CCMenu.menu(startItem);
        // The menu sits at the origin so the item's position is in screen coordinates.
        menu.setPosition(CGPoint.zero());
        addChild(menu, 1);

	}

	public void startClick(Object sender) {
		// The gameStarted flag ignores further taps, so a quick double tap cannot replace the
		// scene twice.
		if(!gameStarted) {
			gameStarted = true;
			AdMobHandler.sendMessage(0);
                  
			// start game
			CCScene gameScene = GameLayer.scene();	
			CCDirector.sharedDirector().replaceScene(gameScene);
			SoundManager.playSound(SoundManager.SFX_HAIR_GROW);
		}
	}

}
