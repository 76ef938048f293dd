/*
 * Checks what the start tap brings up on three screen sizes: the grid of long-hair spots, the skin
 * tiles, the menu icons, the start sound, and the touch help of the first games, whose show count
 * is saved.
 */
package com.lorroza.shaveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	// a tap on the title's start button brings up the game: hair over skin, the icons, the start sound, the help
	@Test
	public void startButtonOpensTheGame() throws Exception {
		Player.startGame();
		GameLayer game = GameLayer.game();
		assertSame(game, Player.scene());
		// The default screen holds a grid of 16 by 24 spots over a single skin sprite.
		assertEquals(16 * 24, game.hairSpots.length);
		for (HairSpot spot : game.hairSpots) {
			assertEquals(HairSpot.STATE_LONG, spot.state);
			assertTrue(spot.sprite.getVisible());
		}
		assertEquals(1, game.skins.size());
		List<CCNode> icons = Player.menuOf(game).getChildren();
		assertEquals(2, icons.size());
		assertTrue(icons.contains(game.shavingKitIcon) && icons.contains(game.menuIcon));
		// lastPlayed is above 0 only once SoundManager has let the grow sound through since its
		// init.
		assertTrue(Player.lastPlayed(SoundManager.SFX_HAIR_GROW) > 0);

		assertTrue(game.touchHelp.getVisible());
		// The help starts turned to 270 degrees and rotates to 0 within 400 ms of looper time.
		assertEquals(270f, game.touchHelp.getRotation(), 0.01f);
		Player.advance(400);
		assertEquals(0f, game.touchHelp.getRotation(), 0.01f);
		// A game that shows the help adds one to the saved count.
		assertEquals(1, (int) SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_TOUCH_HELP, 0));
	}

	@Test
	public void touchHelpOnlyInTheFirstTenGames() {
		SaveDataHandler.setContext(RuntimeEnvironment.getApplication());
		// With 10 games already counted the help stays hidden, and the count is left at 10.
		SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_TOUCH_HELP, 10);
		Player.startGame();
		assertFalse(GameLayer.game().touchHelp.getVisible());
		assertEquals(10, (int) SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_TOUCH_HELP, 0));
	}

	// HD phones tile the skin from the sprite sheet; tablets add undo, redo and the shake lock
	@Test
	public void gameComesUpOnHDAndTablet() {
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		Player.startGame();
		GameLayer game = GameLayer.game();
		// The HD phone gets 19 columns by 28 rows of spots and 2 by 4 skin tiles, but still only
		// the kit and menu icons.
		assertEquals(19 * 28, game.hairSpots.length);
		assertEquals(2 * 4, game.skins.size());
		assertEquals(2, Player.menuOf(game).getChildren().size());

		RuntimeEnvironment.setQualifiers("w600dp-h1024dp");
		Player.startGame();
		game = GameLayer.game();
		assertSame(game, Player.scene());
		// The tablet's undo, redo and shake-lock items bring the menu to six, and undo starts
		// disabled because there is nothing yet to undo.
		assertEquals(6, Player.menuOf(game).getChildren().size());
		assertFalse(game.undoItem.isEnabled());
	}
}
