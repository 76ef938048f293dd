package com.lorroza.shaveme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Plays the game as a player does: GameActivity from its start, taps and drags on the engine's view, the main looper's clock.
class Player {
	final ActivityController<GameActivity> controller;
	final View view;

	Player() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		// The engine's view is the first child of llcontainer.
		view = ((ViewGroup) controller.get().findViewById(R.id.llcontainer)).getChildAt(0);
	}

	// GameActivity, then a tap on the title's start button
	static Player startGame() {
		Player player = new Player();
		player.tap(menuOf(scene()).getChildren().get(0));
		return player;
	}

	static CCNode scene() {
		// The running scene's first child is the layer on screen.
		return CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	static CCMenu menuOf(CCNode node) {
		for (CCNode child : node.getChildren()) {
			if (child instanceof CCMenu) {
				return (CCMenu) child;
			}
		}
		// Null when the node has no menu among its children.
		return null;
	}

	// the centre of a node, in the scene's coordinates
	static CGPoint centre(CCNode node) {
		CGSize size = node.getContentSize();
		CGPoint p = CGPoint.ccp(size.width / 2, size.height / 2);
		for (CCNode n = node; n != null; n = n.getParent()) {
			// Each node in turn maps the point into its parent's space: take off its anchor
			// offset, scale, then add its position.
			p = CGPoint.ccp(n.getPosition().x + (p.x - n.getAnchorPoint().x * n.getContentSize().width) * n.getScaleX(),
				n.getPosition().y + (p.y - n.getAnchorPoint().y * n.getContentSize().height) * n.getScaleY());
		}
		return p;
	}

	void tap(CCNode item) {
		CGPoint p = centre(item);
		tap(p.x, p.y);
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	// a stroke in the engine's coordinates, a move every 8 px
	void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// A 599 px stroke gives 74 moves; one shorter than 8 px still gives a single move.
		int steps = (int) Math.max(1, Math.hypot(x1 - x0, y1 - y0) / 8);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	// raw screen coordinates have y down
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The engine has y up and the screen y down: y 216 on a 480 px high view is 264 from the
		// top.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() - y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void advance(long ms) {
		// Runs the main looper's tasks that fall due within ms of its clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// when SoundManager last let the sound through to the pool, 0 if never since its init
	@SuppressWarnings("unchecked")
	static long lastPlayed(int sfx) throws Exception {
		Field timers = SoundManager.class.getDeclaredField("mSoundTimerMap");
		timers.setAccessible(true);
		// A sound with no entry in the map gives null, and unboxing that throws.
		return ((Map<Integer, Long>) timers.get(null)).get(sfx);
	}
}
