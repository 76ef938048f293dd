/*
 * Feeds shadowed accelerometer events to the running game. A shake regrows cut hair one step and
 * stores the map, while tilt turns the particle gravity and the cursor of a tool. A shake does
 * nothing while shaking is off or the settings popover is open. On the tablet layout, undo and
 * redo step through the stored maps, the history fills up to its cap, and the lock turns shaking
 * off and on.
 */
package com.lorroza.shaveme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	private Sensor accelerometer;
	private SensorManager sensors;

	@Before
	public void addAccelerometer() {
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Runs before each test builds its GameActivity, so the accelerometer is already in the
		// manager when the game registers its listener.
		shadowOf(sensors).addSensor(accelerometer);
	}

	// GameLayer takes an accelerometer event each 50 ms of real time
	private void accelerate(float x, float y, float z) throws InterruptedException {
		// Sleeping 60 ms, just over the 50 ms the game waits between events, keeps each event from
		// being dropped.
		Thread.sleep(60);
		shadowOf(sensors).sendSensorEventToListeners(
			SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
	}

	/**
	 * Rest, then a jolt of 40 on every axis, then rest again; it is the jolt between the two rests
	 * that counts as a shake, and 50 ms of looper time follows.
	 */
	private void shake() throws InterruptedException {
		accelerate(0, 0, 9.8f);
		accelerate(40, 40, 40);
		accelerate(0, 0, 9.8f);
		Player.advance(50);
	}

	/**
	 * Spots are stored row by row, 16 to a row on this screen, so row r starts at index 16 * r.
	 */
	private static int[] row(int row) {
		int[] states = new int[16];
		for (int i = 0; i < 16; i++) {
			states[i] = GameLayer.game().hairSpots[row * 16 + i].state;
		}
		return states;
	}

	// a shake grows bloody spots first, then the shortest hair, a step each, with the grow sound, and stores the map
	@Test
	public void shakingRegrowsHair() throws Exception {
		Player player = Player.startGame();
		GameLayer game = GameLayer.game();
		// y = 216 is 20 * 10 + 16, the middle of row 10 on 20 px tiles, so the stroke cuts only
		// that row.
		player.drag(0, 216, 319, 216);
		int[] cut = row(10);
		game.hairSpots[0].setHairState(HairSpot.STATE_BLOODY);
		long grown = Player.lastPlayed(SoundManager.SFX_HAIR_GROW);

		shake();
		int[] after = row(10);
		for (int i = 0; i < 16; i++) {
			assertTrue(cut[i] != HairSpot.STATE_LONG);
			// States count down toward long hair, so one step of regrowth is the cut state minus
			// one.
			assertEquals(cut[i] - 1, after[i]);
		}
		// A bloody spot heals to smooth skin instead of growing hair.
		assertEquals(HairSpot.STATE_SMOOTH1, game.hairSpots[0].state);
		assertTrue(Player.lastPlayed(SoundManager.SFX_HAIR_GROW) > grown);
		// Index 160 is the first spot of row 10, and the first stored map holds its new number.
		assertEquals(game.hairSpots[160].saveToNumber(), new JSONArray(ShaveState.save().get(0)).getInt(160));
	}

	// tilting turns the cursor of a tool that follows the phone, and the particles' gravity
	@Test
	public void tiltTurnsCursorAndGravity() throws Exception {
		Player player = Player.startGame();
		GameLayer game = GameLayer.game();
		// The tonic is set directly, without the kit, so the next touch brings up its cursor.
		GameConfig.setToolType(ToolType.TOOL_TONIC);
		player.touch(android.view.MotionEvent.ACTION_DOWN, 160, 216);
		accelerate(5, 0, 8);
		// A tilt of 5 on x gives the emitter a gravity x of -80; the cursor's 450 degrees is a
		// quarter turn past 360.
		assertEquals(-80f, game.emitter[0].getGravity().x, 0.01f);
		assertEquals(450f, game.shaveCursors.get(0).getRotation(), 0.01f);
	}

	@Test
	public void noGrowthWhileShakeIsOffOrAPopoverIsOpen() throws Exception {
		Player player = Player.startGame();
		player.drag(0, 216, 319, 216);
		int[] cut = row(10);
		// With shake off, the same shake leaves row 10 exactly as it was cut.
		GameConfig.setShakeEnabled(false);
		shake();
		assertArrayEquals(cut, row(10));

		GameConfig.setShakeEnabled(true);
		// The menu icon tap opens the popover, and a shake while it is open also leaves the row
		// unchanged.
		player.tap(GameLayer.game().menuIcon);
		shake();
		assertArrayEquals(cut, row(10));
	}

	// on a tablet undo and redo step through the stored maps, dimmed at the ends; the lock turns shaking off and on
	@Test
	public void tabletUndoRedoAndLock() {
		RuntimeEnvironment.setQualifiers("w600dp-h1024dp");
		Player player = Player.startGame();
		GameLayer game = GameLayer.game();
		// A disabled undo or redo item draws at half opacity, 127, and an enabled one at 255.
		assertEquals(127, game.undoItem.getOpacity());
		assertEquals(127, game.redoItem.getOpacity());
		// Tablet rows are 26 px apart starting at 104, so y falls on row 5; with 24 spots to a
		// row, its spot 10 is index 5 * 24 + 10.
		float y = 104 + 26 * 5;
		player.drag(0, y, 599, y);
		int spot = 5 * 24 + 10;
		int cut = game.hairSpots[spot].state;
		assertTrue(cut != HairSpot.STATE_LONG);
		assertEquals(255, game.undoItem.getOpacity());

		player.tap(game.undoItem);
		assertEquals(HairSpot.STATE_LONG, game.hairSpots[spot].state);
		assertEquals(127, game.undoItem.getOpacity());
		assertEquals(255, game.redoItem.getOpacity());
		player.tap(game.redoItem);
		assertEquals(cut, game.hairSpots[spot].state);
		assertFalse(game.redoItem.isEnabled());

		// Thirty zero-length drags each store a map on release, yet the history holds only 24, so
		// the oldest maps are dropped at the cap.
		for (int i = 0; i < 30; i++) {
			player.drag(300, y + 26, 300, y + 26);
		}
		assertEquals(24, ShaveState.save().size());

		player.tap(game.shakeOff);
		assertFalse(GameConfig.shakeEnabled);
		// The lock's tap saves the setting at once, as the stored false shows.
		assertFalse(SaveDataHandler.loadBooleanForKey(SaveDataHandler.SAVE_SHAKE_ENABLED, true));
		player.tap(game.shakeOn);
		assertTrue(GameConfig.shakeEnabled);
	}
}
