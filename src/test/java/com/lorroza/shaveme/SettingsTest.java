/*
 * Drives the settings popover as a player does, opening it from the menu icon and tapping the
 * skin, hair, blood and vibration items. After each tap it checks both the live game and the saved
 * value, which a later GameActivity start must keep. On the HD layout, a skin choice moves each
 * skin tile's texture rect to its named frame in the sprite sheet.
 */
package com.lorroza.shaveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGRect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static ConfigLayer openSettings(Player player) {
		player.tap(GameLayer.game().menuIcon);
		// The popover slides in; 400 ms of looper time lets that action end before its items are
		// tapped.
		Player.advance(400);
		return GameLayer.game().config;
	}

	// each tap changes a setting and saves it; the next start reads them back
	@Test
	public void settingsChangeAndAreKept() {
		Player player = Player.startGame();
		GameLayer game = GameLayer.game();
		// A bloody spot is set up first, so that turning blood off can be seen to heal it.
		game.hairSpots[5].setHairState(HairSpot.STATE_BLOODY);
		ConfigLayer config = openSettings(player);

		MenuItemMeta mid = (MenuItemMeta) config.skinMenu.getChildren().get(SkinType.SKIN_MID.ordinal());
		// The selected skin's item is disabled and the selector sits on its anchor; picking
		// another skin moves the selector and enables the old item again.
		assertFalse(mid.isEnabled());
		assertEquals(mid.anchor, config.skinSelector.getPosition());
		MenuItemMeta light = (MenuItemMeta) config.skinMenu.getChildren().get(SkinType.SKIN_LIGHT.ordinal());
		player.tap(light);
		assertEquals(SkinType.SKIN_LIGHT, GameConfig.skinType);
		// addImage returns the cached texture for the path, so assertSame proves that the skin
		// sprite now draws the light skin image.
		assertSame(CCTextureCache.sharedTextureCache().addImage("Images/Skin/skinLight.png"), game.skins.get(0).getTexture());
		assertEquals(light.anchor, config.skinSelector.getPosition());
		assertTrue(mid.isEnabled());

		player.tap(config.hairMenu.getChildren().get(HairType.HAIR_BROWN.ordinal()));
		assertEquals(HairType.HAIR_BROWN, GameConfig.hairType);
		assertEquals(HairSpot.BROWN_HAIR_COLOR.g, game.hairSpots[0].sprite.getColor().g);
		// The emitter takes its color as floats, so the byte value is divided by 255 to compare.
		assertEquals(HairSpot.BROWN_HAIR_COLOR.g / 255f, game.emitter[0].getStartColor().g, 0.001f);

		// bloodOn is the item shown while blood is on: tapping it turns blood off, shows bloodOff,
		// hides the blood emitter and turns the bloody spot back to smooth skin.
		player.tap(config.bloodOn);
		assertFalse(GameConfig.bloodEnabled);
		assertEquals(HairSpot.STATE_SMOOTH1, game.hairSpots[5].state);
		assertFalse(game.emitter[2].getVisible());
		assertTrue(config.bloodOff.getVisible());

		player.tap(config.vibrateOn);
		assertFalse(GameConfig.vibrateEnabled);

		player.tap(game.menuIcon);
		// Closing slides the popover out; after 500 ms it has been removed and the field is null.
		Player.advance(500);
		assertNull(game.config);

		// A fresh GameActivity start must leave these settings as they were saved.
		new Player();
		assertEquals(SkinType.SKIN_LIGHT, GameConfig.skinType);
		assertEquals(HairType.HAIR_BROWN, GameConfig.hairType);
		assertFalse(GameConfig.bloodEnabled || GameConfig.vibrateEnabled);
	}

	// on HD screens the skin is a frame of the sprite sheet
	@Test
	public void hdSkinTakesItsFrame() {
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		Player player = Player.startGame();
		ConfigLayer config = openSettings(player);
		player.tap(config.skinMenu.getChildren().get(SkinType.SKIN_DARK.ordinal()));
		// The frame rect comes from the sprite-frame cache, and each skin tile must start at its
		// origin.
		CGRect frame = CCSpriteFrameCache.spriteFrameByName("skinDarkTile.png").getRect();
		for (CCSprite skin : GameLayer.game().skins) {
			assertEquals(frame.origin, skin.getTextureRect().origin);
		}
		assertEquals(SkinType.SKIN_DARK.ordinal(), (int) SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_SKIN_TYPE, -1));
	}
}
