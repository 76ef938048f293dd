/* Stand-in for cocos2d-android's CCDirector: the running scene, and a loop on the main thread that runs timers and actions. Nothing is drawn. */
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;

public class CCDirector {
	public static final int kCCDeviceOrientationPortrait = 0;

	private static CCDirector sharedDirector_ = null;
	private View view_;
	private CCScene runningScene_;
	private long interval_ = 16;
	private long lastTick_;
	private final Handler handler_ = new Handler(Looper.getMainLooper());
	private final ArrayList<Timer> timers_ = new ArrayList<Timer>();
	private final LinkedHashSet<CCIntervalAction> actions_ = new LinkedHashSet<CCIntervalAction>();

	private final Runnable loop_ = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			tick((now - lastTick_) / 1000f);
			lastTick_ = now;
			handler_.postDelayed(this, interval_);
		}
	};

	// a selector of a node, fired every interval (every tick for 0)
	private static class Timer {
		CCNode target;
		String selector;
		Method method;
		float interval;
		float elapsed;
	}

	public static CCDirector sharedDirector() {
		if (sharedDirector_ == null) {
			sharedDirector_ = new CCDirector();
		}
		return sharedDirector_;
	}

	public void attachInView(View view) {
		view_ = view;
	}

	public Activity getActivity() {
		return (Activity) view_.getContext();
	}

	/**
	 * The orientation is ignored in this stub, unlike cocos2d's CCDirector, which applies it.
	 */
	public void setDeviceOrientation(int orientation) {
	}

	public void setAnimationInterval(double interval) {
		interval_ = Math.max(1, Math.round(interval * 1000));
	}

	public CCScene getRunningScene() {
		return runningScene_;
	}

	public void runWithScene(CCScene scene) {
		runningScene_ = scene;
		resume();
	}

	/**
	 * Only swaps the scene, so the old scene's timers and actions keep running here; cocos2d's
	 * director cleans up the scene it replaces.
	 */
	public void replaceScene(CCScene scene) {
		runningScene_ = scene;
	}

	public void pause() {
		handler_.removeCallbacks(loop_);
	}

	public void resume() {
		handler_.removeCallbacks(loop_);
		lastTick_ = SystemClock.uptimeMillis();
		handler_.postDelayed(loop_, interval_);
	}

	public void end() {
		pause();
		runningScene_ = null;
		timers_.clear();
		actions_.clear();
	}

	// a point of the view (y down) in the engine's coordinates (y up)
	public CGPoint convertToGL(CGPoint uiPoint) {
		return CGPoint.ccp(uiPoint.x, view_.getHeight() - uiPoint.y);
	}

	void addAction(CCIntervalAction action) {
		actions_.add(action);
	}

	void removeActions(CCNode target) {
		Iterator<CCIntervalAction> it = actions_.iterator();
		while (it.hasNext()) {
			if (it.next().getTarget() == target) {
				it.remove();
			}
		}
	}

	void schedule(CCNode target, String selector, float interval) {
		for (Timer t : timers_) {
			if (t.target == target && t.selector.equals(selector)) {
				return;
			}
		}
		Timer timer = new Timer();
		try {
			timer.method = target.getClass().getMethod(selector, float.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("No selector " + selector, e);
		}
		timer.target = target;
		timer.selector = selector;
		timer.interval = interval;
		timers_.add(timer);
	}

	// a null selector unschedules all the target's
	void unschedule(CCNode target, String selector) {
		Iterator<Timer> it = timers_.iterator();
		while (it.hasNext()) {
			Timer t = it.next();
			if (t.target == target && (selector == null || t.selector.equals(selector))) {
				it.remove();
			}
		}
	}

	private void tick(float dt) {
		for (Timer t : new ArrayList<Timer>(timers_)) {
			t.elapsed += dt;
			if (t.elapsed >= t.interval && timers_.contains(t)) {
				float elapsed = t.elapsed;
				t.elapsed = 0;
				try {
					t.method.invoke(t.target, elapsed);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				}
			}
		}
		for (CCIntervalAction action : new ArrayList<CCIntervalAction>(actions_)) {
			if (actions_.contains(action)) {
				action.step(dt);
				if (action.isDone()) {
					actions_.remove(action);
				}
			}
		}
	}
}
