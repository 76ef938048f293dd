/*
 * Holds the game's global settings in static fields: the device class from screen width, skin,
 * tool and hair type, hair and blood colors, and the blood, shake and vibration switches. init
 * fills them from saved preferences through SaveDataHandler, so that handler needs its context
 * before init runs. The toggles and the skin and hair setters also save the new value. Each color
 * is kept twice, as a ccColor3B and as a ccColor4F converted from it that the particle systems
 * read, and every place that sets the 3B value refreshes the 4F one. determineDevice sets the HD
 * and tablet flags, which stay false until it runs.
 */
package com.lorroza.shaveme;

import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4F;

public class GameConfig {
	private static boolean isHD = false;
	private static boolean isTablet = false;

	static SkinType skinType;
	static ToolType toolType;
	static HairType hairType;
	static ccColor3B hairColorValue;
	static ccColor4F alphaHairColor;
	static ccColor3B bloodColorValue;
	static ccColor4F alphaBloodColor;
	
	static boolean bloodEnabled;
	static boolean shakeEnabled;

	static boolean vibrateEnabled;
	
	/**
	 * MenuLayer checks this when it builds the title screen, and init sets it to true.
	 */
	protected static boolean isUpgraded = false;

	public static void init() {
		hairColorValue = HairSpot.BLACK_HAIR_COLOR;
		alphaHairColor = ccColor4F.ccc4FFromccc3B(hairColorValue);

		bloodColorValue = HairSpot.RED_BLOOD;
		alphaBloodColor = ccColor4F.ccc4FFromccc3B(bloodColorValue);
				
        // Falls back to the SKIN_MID ordinal when nothing is saved, and getSkinType then maps the
        // number back to an enum.
        int skinData = SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_SKIN_TYPE, SkinType.SKIN_MID.ordinal());
        skinType = getSkinType(skinData);
        // Tool type is not persisted, so every call to init resets it to the razor.
        toolType = ToolType.TOOL_RAZOR;

        // initialize hair type with saved configuration data
        int hairData = SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_HAIR_TYPE, HairType.HAIR_BLACK.ordinal());
        hairType = getHairType(hairData);
        // setHairType derives the color and also saves the ordinal again, so init writes the hair
        // key even when it has only just read it.
        setHairType(hairType);
        
        // initialize blood, shaking and vibration settings
        bloodEnabled = SaveDataHandler.loadBooleanForKey(SaveDataHandler.SAVE_BLOOD_ENABLED, true);
        shakeEnabled = SaveDataHandler.loadBooleanForKey(SaveDataHandler.SAVE_SHAKE_ENABLED, true);
        vibrateEnabled = SaveDataHandler.loadBooleanForKey(SaveDataHandler.SAVE_VIBRATE_ENABLED, true);
        
		isUpgraded = true;
	}

	/**
	 * HD means wider than 320 and tablet means at least 600, and the two are checked
	 * independently: a width of 320 gives neither, 480 gives HD only, and 600 gives both.
	 */
	public static void determineDevice(float sWidth) {
		if(sWidth > 320f) {
			isHD = true;
		}
		else {
			isHD = false;
		}
		
		if(sWidth >= 600f) {
			isTablet = true;
		}
		else {
			isTablet = false;
		}
	}

	public static boolean isTablet() {
		return GameConfig.isTablet;
	}
	
	public static boolean isHD() {
		return GameConfig.isHD;
	}
	
	public static void setBloodColor(String bCol) {
		bloodColorValue = HairSpot.RED_BLOOD;
		alphaBloodColor = ccColor4F.ccc4FFromccc3B(bloodColorValue);
	}

	public static void setBloodEnabled(boolean state) {
		// Acting only on a change avoids a redundant preference write and, for blood, a redundant
		// updateBlood call.
		if(GameConfig.bloodEnabled != state) {
			GameConfig.bloodEnabled = state;
        	// The game layer is refreshed before the value is saved, so GameLayer.game() has to
        	// return the running layer when this is called.
        	GameLayer.game().updateBlood();
        	SaveDataHandler.saveBooleanForKey(SaveDataHandler.SAVE_BLOOD_ENABLED, GameConfig.bloodEnabled);
		}
	}	
	
	public static void setShakeEnabled(boolean state) {
		if(GameConfig.shakeEnabled != state) {
			GameConfig.shakeEnabled = state;
	        SaveDataHandler.saveBooleanForKey(SaveDataHandler.SAVE_SHAKE_ENABLED, GameConfig.shakeEnabled);
		}
	}	

	public static void setVibrateEnabled(boolean state) {
		if(GameConfig.vibrateEnabled != state) {
			GameConfig.vibrateEnabled = state;
	        SaveDataHandler.saveBooleanForKey(SaveDataHandler.SAVE_VIBRATE_ENABLED, GameConfig.vibrateEnabled);
		}
	}	

	public static void setToolType(ToolType type) {
		toolType = type;
	}

	public static void setSkinType(SkinType type) {
		skinType = type;
		SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_SKIN_TYPE, skinType.ordinal());
	}

	/**
	 * Maps a stored ordinal back to a SkinType by scanning values(). An unknown number such as 9
	 * leaves the SKIN_MID default.
	 */
	private static SkinType getSkinType(int id) {
		SkinType skin = SkinType.SKIN_MID;
		for(SkinType e : SkinType.values()) {
			if(e.ordinal() == id) {
				skin = e;
			}
		}
		return skin;
	}

	public static String getSkinTexture() {
		String skinTexturePath;
		// HD screens use the tile images at the root asset path and other screens use the
		// Images/Skin variants. Any skin not listed lands on the medium texture.
		if(GameConfig.isHD()) {
			switch(skinType) {
				case SKIN_LIGHT:
					skinTexturePath = "skinLightTile.png";
					break;
				case SKIN_DARK:
					skinTexturePath = "skinDarkTile.png";
					break;
				case SKIN_DARKER:
					skinTexturePath = "skinDarkerTile.png";
					break;
				case SKIN_MID:
				default:
					skinTexturePath = "skinMediumTile.png";
					break;
			}
		}
		else {
			switch(skinType) {
				case SKIN_LIGHT:
					skinTexturePath = "Images/Skin/skinLight.png";
					break;
				case SKIN_DARK:
					skinTexturePath = "Images/Skin/skinDark.png";
					break;
				case SKIN_DARKER:
					skinTexturePath = "Images/Skin/skinDarker.png";
					break;
				case SKIN_MID:
				default:
					skinTexturePath = "Images/Skin/skinMedium.png";
					break;
			}
		}
		return skinTexturePath;
	}

	public static void setHairType(HairType type) {
		hairType = type;
		// There is no default branch, so a constant not listed here would keep the previous color.
		// Every current HairType is covered.
		switch(hairType) {
			case HAIR_BLACK:
				hairColorValue = HairSpot.BLACK_HAIR_COLOR;
				break;
			case HAIR_BROWN:
				hairColorValue = HairSpot.BROWN_HAIR_COLOR;
				break;
			case HAIR_BLOND:
				hairColorValue = HairSpot.BLONDE_HAIR_COLOR;
				break;
			case HAIR_RED:
				hairColorValue = HairSpot.RED_HAIR_COLOR;
				break;
		}

		alphaHairColor = ccColor4F.ccc4FFromccc3B(hairColorValue);
		SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_HAIR_TYPE, hairType.ordinal());
	}

	/**
	 * Same lookup as getSkinType, with HAIR_BLACK as the fallback: 2 gives HAIR_BLOND, while 4 or
	 * -1 gives HAIR_BLACK.
	 */
	private static HairType getHairType(int id) {
		HairType hair = HairType.HAIR_BLACK;
		for(HairType e : HairType.values()) {
			if(e.ordinal() == id) {
				hair = e;
			}
		}
		return hair;
	}

	/**
	 * Builds the result through ccc3 with each channel clamped to 0..255, rather than returning
	 * hairColorValue itself.
	 */
	public static ccColor3B getHairColor() {
		int r = hairColorValue.r;
		int g = hairColorValue.g;
		int b = hairColorValue.b;
		r = (r > 255) ? 255 : (r < 0) ? 0 : r;
		g = (g > 255) ? 255 : (g < 0) ? 0 : g;
		b = (b > 255) ? 255 : (b < 0) ? 0 : b;
		return ccColor3B.ccc3(r, g, b);
	}
	
}
