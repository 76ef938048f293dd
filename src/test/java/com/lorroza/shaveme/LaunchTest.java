/*
 * Checks the launch path in Robolectric: SplashScreenActivity picks a splash image to suit the
 * screen size, finishes, and starts GameActivity. GameActivity then shows the title menu, laid out
 * for Robolectric's default 320x470 screen.
 */
package com.lorroza.shaveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private static int splashShown(SplashScreenActivity splash) {
		ImageView image = splash.findViewById(R.id.splash_image);
		// getCreatedFromResId gives the resource the drawable was loaded from, so the test
		// compares raw resource ids rather than pixels.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static SplashScreenActivity launch() {
		return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	// the launcher shows its splash, starts GameActivity after about a second, and the title comes up
	@Test
	public void splashLeadsToTheTitle() throws Exception {
		SplashScreenActivity splash = launch();
		assertEquals(R.raw.android320x480, splashShown(splash));

		// Polls in wall-clock time, not looper time, every 100 ms and at most 50 times, so the
		// splash gets about 5 s to finish before the assertion fails.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());

		Robolectric.buildActivity(GameActivity.class, next).setup();
		MenuLayer title = (MenuLayer) Player.scene();
		CCSprite background = (CCSprite) title.getChildren().get(0);
		assertEquals(1f, background.getScaleX(), 0.001f);
		// A 320x480 background on the 320x470 default screen gives a scale of 1 across and 470/480
		// down, and the start button sits at x = 320 - 160 = 160, the middle of the width.
		assertEquals(470f / 480f, background.getScaleY(), 0.001f);
		CCNode start = Player.menuOf(title).getChildren().get(0);
		assertEquals(320f - 160f, start.getPosition().x, 0.001f);
	}

	@Test
	public void splashFitsTheScreen() {
		// Each launch builds a new activity, so changing the qualifiers between launches makes the
		// splash pick the 480x800 image and then the 600x1024 image.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		assertEquals(R.raw.android480x800, splashShown(launch()));
		RuntimeEnvironment.setQualifiers("w600dp-h1024dp");
		assertEquals(R.raw.android600x1024, splashShown(launch()));
	}
}
