/*
 * Builds the settings panel as a cocos2d node, with a skin colour picker, a hair colour picker,
 * and on/off toggles for blood and vibration. Each control is a MenuItemMeta button whose callback
 * is named by a string and runs on this object. After laying everything out, the constructor calls
 * the same click handlers the buttons use, so the panel matches the current GameConfig values. The
 * pickers store the choice in GameConfig and tell the running GameLayer to refresh. The toggles
 * write GameConfig and swap which of two overlapping buttons is shown.
 */
package com.lorroza.shaveme;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class ConfigLayer extends CCNode {
	
	/**
	 * Buttons are indexed by enum ordinal, so each array's length matches its enum's constant
	 * count, and lookups such as skins[GameConfig.skinType.ordinal()] depend on that.
	 */
	private MenuItemMeta[] skins		= new MenuItemMeta [SkinType.values().length];
	private MenuItemMeta[] hairs		= new MenuItemMeta [HairType.values().length];
	
	/**
	 * Highlight sprites drawn at z 2, above the menus at z 1, and moved onto the selected picker
	 * button; they stay hidden until the first selection.
	 */
	CCSprite skinSelector				= null;
	CCSprite hairSelector				= null;
	
	/**
	 * Each toggle is a pair of buttons that share one anchor: the button for the current setting
	 * is visible at the anchor, and the other is parked off screen at (-1024,-1024).
	 */
	MenuItemMeta bloodOn 				= null;
	MenuItemMeta bloodOff 				= null;
	
	MenuItemMeta vibrateOn				= null;
	MenuItemMeta vibrateOff 			= null;
	
	public float layerWidth 			  = 353;
	public float layerHeight 		  	  = 541;
	
	CCMenu skinMenu;
	
	CCMenu hairMenu;
	
	CCSprite popoverArrow;
	
	/**
	 * Static factory; the constructor is protected, so instances are created here or through
	 * newLayer.
	 */
	public static CCNode node() {
        return newLayer();
    }
	
	protected ConfigLayer() {
		// Every scale and most positions below are multiplied by these factors; at 1.0 the panel
		// uses unscaled coordinates.
		float s_x = 1.0f;
		float s_y = 1.0f;
		
        layerWidth  *=  1.0f;
        layerHeight *=  1.0f;
        
        // Add Background
        if (GameConfig.isHD()) {
	        CCSprite hBG 	= CCSprite.sprite("Images/Config/configBackground.png");
	        
	        hBG.setPosition(CGPoint.zero());
	        hBG.setAnchorPoint(CGPoint.zero());
	        hBG.setScaleX(s_x);
	        hBG.setScaleY(s_y);
	        
	        addChild(hBG, 1);
        }
	    
        CCSprite sColor 	= CCSprite.sprite("Images/Config/skinColor.png");
        sColor.setAnchorPoint(CGPoint.zero());
	    sColor.setScaleX(s_x);
	    sColor.setScaleY(s_y);
	    addChild(sColor, 1);
		
		CCSprite hColor 	= CCSprite.sprite("Images/Config/hairColor.png");
		hColor.setAnchorPoint(CGPoint.zero());
	    hColor.setScaleX(s_x);
	    hColor.setScaleY(s_y);
	    addChild(hColor, 1);
	    
	    // Label heights differ by device: on HD the skin label sits at y 450, elsewhere at 400,
	    // while the hair label is at 260 on both.
	    if( GameConfig.isHD() ) {
		    sColor.setPosition(CGPoint.ccp(110.0f*s_x,450.0f*s_y));
		    hColor.setPosition(CGPoint.ccp(110.0f*s_x,260.0f*s_y));
	    } else {
		    sColor.setPosition(CGPoint.ccp(110.0f,400.0f));
		    hColor.setPosition(CGPoint.ccp(110.0f,260.0f));
	    }
	    
	    skinSelector = CCSprite.sprite("Images/Config/buttonHighlight.png");
	    skinSelector.setAnchorPoint(CGPoint.zero());
	    skinSelector.setVisible(false);
	    skinSelector.setScaleX(s_x);
	    skinSelector.setScaleY(s_y);
	    addChild(skinSelector,2);
	    
	    hairSelector = CCSprite.sprite("Images/Config/buttonHighlight.png");
	    hairSelector.setAnchorPoint(CGPoint.zero());
	    hairSelector.setVisible(false);
	    hairSelector.setScaleX(s_x);
	    hairSelector.setScaleY(s_y);
	    addChild(hairSelector,2);
	    
		String file = "";
	    
	    // Add Skins Menu
	    skinMenu = CCMenu.menu();
	    addChild(skinMenu, 1);
	    // The menu sits at the origin with a zero anchor, so the item positions set below are in
	    // this layer's own coordinates.
	    skinMenu.setAnchorPoint(CGPoint.zero());
	    skinMenu.setPosition(CGPoint.zero());
	    
	    int index;
	    for(SkinType type: SkinType.values() ) {
	    	index = type.ordinal();
	    	// Picks the button image for each skin; a type outside these four cases keeps the file
	    	// chosen in the previous iteration.
	    	switch(type) {
	    		case SKIN_LIGHT:
	    			file = "Images/Config/Skin/skinLightButton.png";
	    			break;
	    		case SKIN_DARK:
	    			file = "Images/Config/Skin/skinDarkButton.png";
	    			break;
	    		case SKIN_MID:
	    			file = "Images/Config/Skin/skinMediumButton.png";
	    			break;
	    		case SKIN_DARKER:
	    			file = "Images/Config/Skin/skinDarkerButton.png";
	    			break;
	    		default:
	    			break;
	    	}
	    	CCSprite skinSprite = CCSprite.sprite(file);
	    	// All three button states share one sprite, and the string names the handler the menu
	    	// calls on this object.
	    	skins[index] = MenuItemMeta.item(skinSprite, skinSprite, skinSprite, this, "skinClick");
	    	skins[index].setAnchorPoint( CGPoint.zero() );
	    	skins[index].setScaleX(s_x);
	    	skins[index].setScaleY(s_y);
	    	skinMenu.addChild(skins[index]);
	    }
	    skinMenu.alignItemsHorizontally();
	    // HD places the buttons in a two-column grid spaced 70 units apart, starting at (110,375):
	    // i=0 at (110,375), i=1 at (180,375), i=2 at (110,305), i=3 at (180,305). Other devices
	    // shift each button's horizontally aligned position by (175,320).
	    if( GameConfig.isHD() ) {
		    for( int i = 0; i < SkinType.values().length; ++i ) {
		    	skins[i].setAnchor(CGPoint.ccpAdd(skinMenu.getPosition(),  CGPoint.ccpAdd(CGPoint.ccp(110.0f*s_x,375.0f*s_y), CGPoint.ccp((i % 2)*70*s_x, -(i/2)*70*s_y))));
		    }
	    } else {
		    for( int i = 0; i < SkinType.values().length; ++i ) {
		    	skins[i].setAnchor(CGPoint.ccpAdd(skins[i].getPosition(),  CGPoint.ccp(175.0f,320.0f)));
		    }
	    }
	    
	    // Reuses the click handler to mark the saved choice; because the skin already equals
	    // GameConfig.skinType, nothing is sent to GameLayer. This call has to come after
	    // skinSelector and the skins array are built.
	    if( GameConfig.skinType != null ) {
	    	skinClick(skins[GameConfig.skinType.ordinal()]);
	    }
	    
	    // Add Hair Menu
	    hairMenu = CCMenu.menu();
	    addChild(hairMenu, 1);
	    hairMenu.setAnchorPoint(CGPoint.zero());
	    hairMenu.setPosition(CGPoint.zero());
	    
	    file = "";
	    for(HairType type: HairType.values() ) {
	    	index = type.ordinal();
	    	switch(type) {
	    		case HAIR_BLACK:
	    			file = "Images/Config/Hair/hairBlackButton.png";
	    			break;
	    		case HAIR_BROWN:
	    			file = "Images/Config/Hair/hairBrownButton.png";
	    			break;
	    		case HAIR_BLOND:
	    			file = "Images/Config/Hair/hairBlondeButton.png";
	    			break;
	    		case HAIR_RED:
	    			file = "Images/Config/Hair/hairRedButton.png";
	    			break;
	    		default:
	    			break;
	    	}
	    	CCSprite hairSprite = CCSprite.sprite(file);
	    	hairs[index] = MenuItemMeta.item(hairSprite, hairSprite, hairSprite, this, "hairClick");
	    	hairs[index].setAnchorPoint( CGPoint.zero() );
	    	hairs[index].setScaleX(s_x);
	    	hairs[index].setScaleY(s_y);
	    	hairMenu.addChild(hairs[index]);
	    }
	    hairMenu.alignItemsHorizontally();
	    // Same layout as the skins, with the HD grid starting at (110,185) and the other offset
	    // set to (175,180).
	    if( GameConfig.isHD() ) {
            for(int i = 0 ; i < HairType.values().length ; ++i) {
            	hairs[i].setAnchor(CGPoint.ccpAdd(hairMenu.getPosition(),  CGPoint.ccpAdd(CGPoint.ccp(110.0f*s_x,185.0f*s_y), CGPoint.ccp((i % 2)*70*s_x, -(i/2)*70*s_y))));
            }
	    } else {
	    	for(int i = 0 ; i < HairType.values().length ; ++i) {
            	hairs[i].setAnchor(CGPoint.ccpAdd(hairs[i].getPosition(),  CGPoint.ccp(175.0f,180.0f)));
            }
	    }
	    
	    // Marks the saved hair colour; since it is unchanged, GameLayer is not notified.
	    if( GameConfig.hairType != null ) {
	    	hairClick(hairs[GameConfig.hairType.ordinal()]);
	    }
	    
	    // Add Blood and Vibrate
	    CCSprite hBloodOn = CCSprite.sprite("Images/Config/bloodON.png");
	    bloodOn = MenuItemMeta.item(hBloodOn, hBloodOn, hBloodOn, this, "bloodClick");
	    bloodOn.setAnchorPoint( CGPoint.zero() );
	    bloodOn.setScaleX(s_x);
    	bloodOn.setScaleY(s_y);
	    
	    CCSprite hBloodOff = CCSprite.sprite("Images/Config/bloodOFF.png");
	    bloodOff = MenuItemMeta.item(hBloodOff, hBloodOff, hBloodOff, this, "bloodClick");
	    bloodOff.setAnchorPoint( CGPoint.zero() );
	    bloodOff.setScaleX(s_x);
    	bloodOff.setScaleY(s_y);
	    
	    // Both blood buttons go into one menu so they can occupy the same spot.
	    CCMenu bloodMenu = CCMenu.menu(bloodOn, bloodOff);
	    bloodMenu.setAnchorPoint(CGPoint.zero());
	    bloodMenu.setPosition(CGPoint.zero());
	    addChild(bloodMenu, 1);
	    
	    // The off button takes bloodOn's position as its anchor so the handlers can swap the two
	    // at one place. Anchors must be set before bloodClick runs, because it reads them.
	    if( GameConfig.isHD() ) {
		    bloodOn.setAnchor(CGPoint.ccp(65.0f*s_x,55.0f*s_y));
		    bloodOff.setAnchor(bloodOn.getPosition());
	    } else {
		    bloodOn.setAnchor(CGPoint.ccp(65.0f*s_x,105.0f*s_y));
		    bloodOff.setAnchor(bloodOn.getPosition());
	    }
	    
	    // Passes the opposite button because a click means switching away from the clicked button.
	    // With blood enabled, bloodClick(bloodOff) takes the enable branch, writes true back to
	    // GameConfig and shows bloodOn.
	    if( GameConfig.bloodEnabled ) {
	    	bloodClick(bloodOff);
	    } else {
	    	bloodClick(bloodOn);
	    }
	    
	    CCSprite hVibrateOn = CCSprite.sprite("Images/Config/vibrateON.png");
	    vibrateOn = MenuItemMeta.item(hVibrateOn, hVibrateOn, hVibrateOn, this, "vibrateClick");
	    vibrateOn.setAnchorPoint( CGPoint.zero() );
	    vibrateOn.setScaleX(s_x);
    	vibrateOn.setScaleY(s_y);
	    
	    CCSprite hVibrateOff = CCSprite.sprite("Images/Config/vibrateOFF.png");
	    vibrateOff = MenuItemMeta.item(hVibrateOff, hVibrateOff, hVibrateOff, this, "vibrateClick");
	    vibrateOff.setAnchorPoint( CGPoint.zero() );
	    vibrateOff.setScaleX(s_x);
    	vibrateOff.setScaleY(s_y);
	    
	    CCMenu vibrateMenu = CCMenu.menu(vibrateOn, vibrateOff);
	    vibrateMenu.setAnchorPoint(CGPoint.zero());
	    vibrateMenu.setPosition(CGPoint.zero());
	    addChild(vibrateMenu, 1);
	    
	    if( GameConfig.isHD() ) {
	    	vibrateOn.setAnchor(CGPoint.ccp(185.0f*s_x,55.0f*s_y));
	    	vibrateOff.setAnchor(vibrateOn.getPosition());
	    } else {
	    	vibrateOn.setAnchor(CGPoint.ccp(185.0f*s_x,105.0f*s_y));
	    	vibrateOff.setAnchor(vibrateOn.getPosition());
	    }
	    
	    // Same inversion as for blood: the button passed is the one being switched away from.
	    if( GameConfig.vibrateEnabled ) {
	    	vibrateClick(vibrateOff);	
	    } else {
	    	vibrateClick(vibrateOn);
	    }
	    
	    popoverArrow = CCSprite.sprite("Images/UI/popoverArrow.png");
	    // Placed 25 units below the panel's bottom edge. The alias parameters give the texture
	    // unsmoothed sampling. The arrow starts fully transparent and sits at z 0, beneath the
	    // other children.
	    popoverArrow.setPosition(CGPoint.ccp(276.0f*s_x,-25.0f*s_y));
	    popoverArrow.setAnchorPoint(CGPoint.zero());
	    popoverArrow.getTexture().setAliasTexParameters();
	    popoverArrow.setScaleX(s_x);
	    popoverArrow.setScaleY(s_y);
	    popoverArrow.setOpacity(0);
	    
	    if( !GameConfig.isHD() )
	    	popoverArrow.setVisible(false);
	    
	    addChild(popoverArrow,0);
	    
    }
    
	public static ConfigLayer newLayer(){
		return new ConfigLayer();
	}
	
	/**
	 * Receives the tapped button. Tapping the on button disables blood, moves the off button onto
	 * the shared anchor and parks the on button off screen. Any other sender, including bloodOff,
	 * enables blood and does the reverse.
	 */
	public void bloodClick(Object sender) {
		
		if( sender == bloodOn ) {
			GameConfig.setBloodEnabled(false);
			
			bloodOn.setVisible(false);
			
			bloodOff.setPosition(bloodOn.anchor);
			bloodOn.setPosition(CGPoint.ccp(-1024, -1024));
			
			bloodOff.setIsEnabled(true);
			bloodOff.setVisible(true);
		} else {
			GameConfig.setBloodEnabled(true);
			
			bloodOn.setVisible(true);
			bloodOn.setIsEnabled(true);
			
			bloodOn.setPosition(bloodOff.anchor);
			bloodOff.setPosition(CGPoint.ccp(-1024, -1024));
			
			bloodOff.setVisible(false);
		}
		
	}
	
	/**
	 * Mirrors bloodClick for the vibration setting and its pair of buttons.
	 */
	public void vibrateClick(Object sender) {
		if( sender == vibrateOn ) {
			GameConfig.setVibrateEnabled(false);
			
			vibrateOn.setVisible(false);
			
			vibrateOff.setPosition(vibrateOn.anchor);
			vibrateOn.setPosition(CGPoint.ccp(-1024, -1024));
			vibrateOff.setIsEnabled(true);
			
			vibrateOff.setVisible(true);
		} else {
			GameConfig.setVibrateEnabled(true);
			
			vibrateOn.setVisible(true);
			vibrateOn.setIsEnabled(true);
			
			vibrateOn.setPosition(vibrateOff.anchor);
			vibrateOff.setPosition(CGPoint.ccp(-1024, -1024));
			vibrateOff.setVisible(false);
		}
		
	}

	/**
	 * Scans every skin. The button equal to sender gets the highlight and is disabled so it cannot
	 * be re-selected; all the other buttons are re-enabled. GameConfig and GameLayer are updated
	 * only when the choice actually changes. If sender matches no button, every button is enabled
	 * and the highlight stays where it was.
	 */
	public void skinClick(Object sender) {
		
		int index;
		
		for( SkinType skin : SkinType.values() ){
			
			index = skin.ordinal();
			
			if( skins[index] == sender ) {
				
				skinSelector.setVisible(true);
				skinSelector.setPosition(skins[index].getPosition());
				skins[index].setIsEnabled(false);
				
				if( skin != GameConfig.skinType ) {
					GameConfig.setSkinType(skin);
					GameLayer.game().configUpdateSkin();
				}
			} else {
				skins[index].setIsEnabled(true);
			}
		}
	}
	
	/**
	 * Same selection logic as skinClick, applied to the hair buttons and refreshing GameLayer's
	 * hair instead.
	 */
	public void hairClick(Object sender) {
		
		int index;
		
		for( HairType hair : HairType.values() ){
			
			index = hair.ordinal();
			
			if( hairs[index] == sender ) {
				
				hairSelector.setVisible(true);
				hairSelector.setPosition(hairs[index].getPosition());
				hairs[index].setIsEnabled(false);
				
				if( hair != GameConfig.hairType ) {
					GameConfig.setHairType(hair);
					GameLayer.game().configUpdateHair();
				}
			} else {
				hairs[index].setIsEnabled(true);
			}
		}
	}
	
}
