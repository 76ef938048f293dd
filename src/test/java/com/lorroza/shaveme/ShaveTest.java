package com.lorroza.shaveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaveTest {
	// rows of 20 px tiles: a stroke at y = 20 * row + 16 runs along one row
	private static float rowY(int row) {
		// Row 10 gives y 216.
		return 20 * row + 16;
	}

	// the razor cuts the spots a stroke passes over, and the release stores the hair map
	@Test
	public void razorStrokeCutsTheHair() throws Exception {
		Player player = Player.startGame();
		GameLayer game = GameLayer.game();
		player.drag(0, rowY(10), 319, rowY(10));

		// long hair is cut to medium, short or stubble by chance
		for (int i = 0; i < game.hairSpots.length; i++) {
			int state = game.hairSpots[i].state;
			// Only the 16 spots of row 10, indices 160 to 175, change.
			assertTrue(i / 16 == 10 ? state >= HairSpot.STATE_MEDIUM && state <= HairSpot.STATE_STUBBLE : state == HairSpot.STATE_LONG);
		}
		assertTrue(game.emitter[0].getParticleCount() > 0);
		assertTrue(Player.lastPlayed(SoundManager.SFX_HAIR_LONG) > 0);
		// The cursor is removed on release.
		assertEquals(0, game.shaveCursors.size());

		JSONArray stored = new JSONArray(ShaveState.save().get(0));
		for (int i = 0; i < game.hairSpots.length; i++) {
			assertEquals(game.hairSpots[i].saveToNumber(), stored.getInt(i));
		}
		// One row leaves too much hair for the help to show.
		assertFalse(game.shakeHelp.getVisible());
		Player.advance(1500);
		// The particles are all gone within 1.5 s.
		assertEquals(0, game.emitter[0].getParticleCount());
	}

	// the shake help shows once the hair left falls to the threshold, in the first few games
	@Test
	public void shakeHelpShowsAtTheThreshold() {
		Player player = Player.startGame();
		GameLayer game = GameLayer.game();
		// Up to three passes over rows 4 to 23, stopping once the help shows.
		for (int pass = 0; pass < 3 && !game.shakeHelp.getVisible(); pass++) {
			for (int row = 4; row < 24; row++) {
				player.drag(0, rowY(row), 319, rowY(row));
			}
		}
		assertTrue(game.shakeHelp.getVisible());
		// A count of the games that showed the help.
		assertEquals(1, (int) SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_SHAKE_HELP, 0));
	}

	private static void pick(Player player, KitItemType item) {
		GameLayer game = GameLayer.game();
		player.tap(game.shavingKitIcon);
		// 400 ms for the kit to come in, then 500 ms for it to leave.
		Player.advance(400);
		player.tap(Player.menuOf(game.shaveKit).getChildren().get(item.ordinal()));
		Player.advance(500);
		assertNull(game.shaveKit);
	}

	// the kit slides in, a tap on a tool picks it and closes the kit, and the next touch acts by its rule
	@Test
	public void kitPicksTheTool() throws Exception {
		Player player = Player.startGame();
		GameLayer game = GameLayer.game();

		pick(player, KitItemType.KIT_ELECTRIC);
		assertEquals(ToolType.TOOL_ELECTRIC, GameConfig.toolType);
		// Picking the electric shaver starts its loop sound.
		assertTrue(Player.lastPlayed(SoundManager.SFX_ELECTRIC_LOOP) > 0);
		player.drag(0, rowY(10), 319, rowY(10));
		for (int i = 10 * 16; i < 11 * 16; i++) {
			assertEquals(HairSpot.STATE_STUBBLE, game.hairSpots[i].state);
		}

		// tweezers pluck the spot under the finger on release
		pick(player, KitItemType.KIT_TWEEZER);
		// x 119 falls in column 5 (100 to 119), so only spot 14 * 16 + 5 is plucked.
		player.tap(119, rowY(14));
		assertEquals(HairSpot.STATE_SMOOTH1, game.hairSpots[14 * 16 + 5].state);
		assertEquals(HairSpot.STATE_LONG, game.hairSpots[14 * 16 + 6].state);
		assertTrue(Player.lastPlayed(SoundManager.SFX_TWEEZER) > 0);

		// the straight blade cuts bare skin: blood, blood particles and a vibration
		pick(player, KitItemType.KIT_STRAIGHT);
		for (int i = 12 * 16; i < 13 * 16; i++) {
			game.hairSpots[i].setHairState(HairSpot.STATE_SMOOTH3);
		}
		player.drag(0, rowY(12), 319, rowY(12));
		// Spot 8 of row 12, in the middle of the stroke.
		assertEquals(HairSpot.STATE_BLOODY, game.hairSpots[12 * 16 + 8].state);
		assertTrue(game.emitter[2].getParticleCount() > 0);
		Vibrator vibrator = (Vibrator) player.controller.get().getSystemService(Context.VIBRATOR_SERVICE);
		// A cut vibrates for 100 ms.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		// a second tap on the kit icon closes the kit with nothing picked
		player.tap(game.shavingKitIcon);
		Player.advance(400);
		player.tap(game.shavingKitIcon);
		// The flag clears at once, while the layer goes only after 500 ms.
		assertFalse(game.shaveKitDisplayed);
		Player.advance(500);
		assertNull(game.shaveKit);
		// Closing with nothing picked keeps the straight blade.
		assertEquals(ToolType.TOOL_STRAIGHT, GameConfig.toolType);
	}

	private static void shave(HairSpot spot, ToolType tool) {
		GameConfig.setToolType(tool);
		spot.shave(0);
		spot.removeShaverIds(true);
	}

	// the rules of the tools that the kit's test leaves out
	@Test
	public void toolRules() {
		Player.startGame();
		HairSpot[] spots = GameLayer.game().hairSpots;

		// cream covers; the razor through it takes hair to stubble, and stubble to smooth skin
		spots[1].setHairState(HairSpot.STATE_STUBBLE);
		shave(spots[0], ToolType.TOOL_CREAM);
		shave(spots[1], ToolType.TOOL_CREAM);
		assertTrue(spots[0].hasShavingCream && spots[1].hasShavingCream);
		shave(spots[0], ToolType.TOOL_RAZOR);
		shave(spots[1], ToolType.TOOL_RAZOR);
		assertEquals(HairSpot.STATE_STUBBLE, spots[0].state);
		assertEquals(HairSpot.STATE_SMOOTH1, spots[1].state);
		assertFalse(spots[0].hasShavingCream || spots[1].hasShavingCream);

		// the tissue sticks on a cut, then heals it to skin
		spots[2].setHairState(HairSpot.STATE_BLOODY);
		shave(spots[2], ToolType.TOOL_PAPER);
		assertEquals(HairSpot.STATE_PAPER, spots[2].state);
		// The tissue heals after about a second; 1.1 s are let pass.
		Player.advance(1100);
		assertEquals(HairSpot.STATE_SMOOTH1, spots[2].state);

		// the tonic regrows a step
		spots[3].setHairState(HairSpot.STATE_SHORT);
		shave(spots[3], ToolType.TOOL_TONIC);
		assertEquals(HairSpot.STATE_MEDIUM, spots[3].state);

		// with blood off, the straight blade leaves smooth skin
		GameConfig.setBloodEnabled(false);
		shave(spots[4], ToolType.TOOL_STRAIGHT);
		assertEquals(HairSpot.STATE_SMOOTH1, spots[4].state);
	}
}
