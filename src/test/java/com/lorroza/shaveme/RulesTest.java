/*
 * Checks three rules that lie outside a stroke. A hair spot packs itself into one int and unpacks
 * to the same int. GameConfig reads the saved settings and falls back to defaults on out-of-range
 * values. A saved game whose hair map does not fit the grid restarts with a full head of hair.
 */
package com.lorroza.shaveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	// state | cream << 5 | cuts to blood << 6 | opacity << 8 | scale * 256 << 16
	@Test
	public void hairSpotComesBackAsSaved() {
		Player.startGame();
		HairSpot spot = GameLayer.game().hairSpots[0];
		// Packs a short state, the cream bit, 2 cuts to blood, opacity 200 and a scale of 288/256
		// = 1.125; the 2 that loadFromNumber returns matches the cut count at bit 6.
		int saved = HairSpot.STATE_SHORT | 1 << 5 | 2 << 6 | 200 << 8 | 288 << 16;
		assertEquals(2, spot.loadFromNumber(saved));
		assertEquals(HairSpot.STATE_SHORT, spot.state);
		assertTrue(spot.hasShavingCream);
		assertEquals(saved, spot.saveToNumber());

		// With no cream and no cuts the call returns 0, and a scale of 256 stands for 1.0, which
		// the sprite's x scale shows.
		saved = HairSpot.STATE_SMOOTH3 | 200 << 8 | 256 << 16;
		assertEquals(0, spot.loadFromNumber(saved));
		assertFalse(spot.hasShavingCream);
		assertEquals(saved, spot.saveToNumber());
		assertEquals(1f, spot.sprite.getScaleX(), 0.001f);

		// a tissue on the spot is saved as smooth skin
		spot.setHairState(HairSpot.STATE_PAPER);
		// The mask keeps only the low state bits of the packed number.
		assertEquals(HairSpot.STATE_SMOOTH1, spot.saveToNumber() & 0xF);
	}

	@Test
	public void configReadsTheSavedSettings() {
		// GameConfig.init reads through SaveDataHandler, so the context is set first; with nothing
		// saved, the defaults are mid skin, black hair and every switch on.
		SaveDataHandler.setContext(RuntimeEnvironment.getApplication());
		GameConfig.init();
		assertSame(SkinType.SKIN_MID, GameConfig.skinType);
		assertSame(HairType.HAIR_BLACK, GameConfig.hairType);
		assertTrue(GameConfig.bloodEnabled && GameConfig.shakeEnabled && GameConfig.vibrateEnabled);

		// Skin and hair types are saved as enum ordinals, and init maps each stored integer back
		// to its constant.
		SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_SKIN_TYPE, SkinType.SKIN_DARKER.ordinal());
		SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_HAIR_TYPE, HairType.HAIR_RED.ordinal());
		SaveDataHandler.saveBooleanForKey(SaveDataHandler.SAVE_BLOOD_ENABLED, false);
		SaveDataHandler.saveBooleanForKey(SaveDataHandler.SAVE_SHAKE_ENABLED, false);
		SaveDataHandler.saveBooleanForKey(SaveDataHandler.SAVE_VIBRATE_ENABLED, false);
		GameConfig.init();
		assertSame(SkinType.SKIN_DARKER, GameConfig.skinType);
		assertSame(HairType.HAIR_RED, GameConfig.hairType);
		assertEquals(HairSpot.RED_HAIR_COLOR.r, GameConfig.getHairColor().r);
		// alphaHairColor holds the same color on a 0 to 1 scale, that is, the byte value divided
		// by 255.
		assertEquals(HairSpot.RED_HAIR_COLOR.r / 255f, GameConfig.alphaHairColor.r, 0.001f);
		assertFalse(GameConfig.bloodEnabled || GameConfig.shakeEnabled || GameConfig.vibrateEnabled);

		// 9 and -1 lie outside both enums; init falls back to mid skin and black hair rather than
		// failing.
		SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_SKIN_TYPE, 9);
		SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_HAIR_TYPE, -1);
		GameConfig.init();
		assertSame(SkinType.SKIN_MID, GameConfig.skinType);
		assertSame(HairType.HAIR_BLACK, GameConfig.hairType);
	}

	private static void assertFullHead() {
		for (HairSpot spot : GameLayer.game().hairSpots) {
			assertEquals(HairSpot.STATE_LONG, spot.state);
		}
	}

	// a saved game without the hair map of this grid gives a full head of hair
	@Test
	public void restoreFallsBackToAFullHead() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SaveDataHandler.setContext(app);
		// An active save of version 3 with no states file written yet still starts with every spot
		// long.
		SaveDataHandler.saveBooleanForKey(SaveDataHandler.SAVE_ACTIVE, true);
		SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_VERSION, 3);
		Player.startGame();
		assertFullHead();

		// states.txt holds one JSON array per line; two three-entry arrays are far shorter than
		// the grid, so they cannot be used as its map.
		OutputStreamWriter out = new OutputStreamWriter(app.openFileOutput("states.txt", Context.MODE_PRIVATE));
		out.write("[1,2,3]\n[1,2,3]\n");
		out.close();
		Player.startGame();
		assertFullHead();
		// After the fallback, the first stored map covers one number for every spot of the grid.
		assertEquals(GameLayer.game().hairSpots.length, new JSONArray(ShaveState.save().get(0)).length());
	}
}
