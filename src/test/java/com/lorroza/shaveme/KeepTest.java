package com.lorroza.shaveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class KeepTest {
	// the hair map and the undo states outlive GameActivity, and come back at the next start
	@Test
	public void gameIsKeptAcrossStarts() {
		// A tablet screen, the one where the undo and redo items are shown.
		RuntimeEnvironment.setQualifiers("w600dp-h1024dp");
		Player player = Player.startGame();
		GameLayer game = GameLayer.game();
		player.drag(0, 134, 599, 134);
		player.drag(0, 160, 599, 160);
		// Undo from the third map leaves position 1 of 0 to 2, so both undo and redo stay
		// possible.
		player.tap(game.undoItem);
		int[] map = new int[game.hairSpots.length];
		for (int i = 0; i < map.length; i++) {
			map[i] = game.hairSpots[i].saveToNumber();
		}
		// Tearing the activity down is what writes the position; 1 is the map after one undo.
		player.controller.pause().stop().destroy();
		assertEquals(1, (int) SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_STATE_POSITION, -1));

		Player.startGame();
		game = GameLayer.game();
		for (int i = 0; i < map.length; i++) {
			assertEquals(map[i], game.hairSpots[i].saveToNumber());
		}
		assertEquals(1, ShaveState.getPosition());
		// Three maps: the one stored at the start and one for each stroke.
		assertEquals(3, ShaveState.save().size());
		assertTrue(game.undoItem.isEnabled() && game.redoItem.isEnabled());
	}

	private static void assertRunning(boolean running, SensorManager sensors) {
		GameLayer game = GameLayer.game();
		assertEquals(running, game.isTouchEnabled());
		// Two sensor listeners are registered while the game runs, and none while it is paused.
		assertEquals(running ? 2 : 0, shadowOf(sensors).getListeners().size());
		CCNode node = new CCNode();
		// A 0.1 s rotation reaches 90 within 200 ms only if the engine's loop is running.
		node.runAction(CCRotateTo.action(0.1f, 90));
		Player.advance(200);
		assertEquals(running ? 90 : 0, node.getRotation(), 0.01f);
	}

	// pausing stops touches, the accelerometer and the engine's loop; resuming, or unlocking the screen in front, brings them back
	@Test
	public void pauseAndResume() {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Player player = Player.startGame();
		assertRunning(true, sensors);

		player.controller.pause();
		assertRunning(false, sensors);
		// A drag while paused is ignored: spot 160, in row 10 at y 216, keeps its long hair.
		player.drag(0, 216, 319, 216);
		assertEquals(HairSpot.STATE_LONG, GameLayer.game().hairSpots[160].state);
		player.controller.resume();
		assertRunning(true, sensors);

		// the screen goes off; it comes back behind the lock, and the game waits for the unlock
		player.controller.pause();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Broadcasts are delivered on the main looper, so it has to run before the check.
		Player.advance(0);
		player.controller.resume();
		// After the screen went off, resuming alone does not restart the game.
		assertRunning(false, sensors);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Player.advance(0);
		assertRunning(true, sensors);

		// an unlock with another app in front leaves the game paused until it comes back
		player.controller.pause();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Screen on and unlock arrive while the activity is still paused.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Player.advance(0);
		assertRunning(false, sensors);
		player.controller.resume();
		assertRunning(true, sensors);
	}
}
