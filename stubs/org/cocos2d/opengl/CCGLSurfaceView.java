/* Stand-in for cocos2d-android's CCGLSurfaceView: a plain view that draws nothing and hands its touches to the running scene. */
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCGLSurfaceView extends View {
	// the menu item that took the touch going on
	private CCMenuItemImage touchedItem_ = null;

	public CCGLSurfaceView(Context context) {
		super(context);
	}

	// the touch-enabled layers under node, in drawing order; a menu only while it is visible
	private static void collectLayers(CCNode node, boolean visible, ArrayList<CCLayer> layers) {
		visible = visible && node.getVisible();
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled() && (visible || !(node instanceof CCMenu))) {
			layers.add((CCLayer) node);
		}
		for (CCNode child : node.getChildren()) {
			collectLayers(child, visible, layers);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		if (scene == null) {
			return true;
		}
		CGPoint point = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		ArrayList<CCLayer> layers = new ArrayList<CCLayer>();
		collectLayers(scene, true, layers);

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// the topmost menu with an item under the touch takes it
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof CCMenu) {
					touchedItem_ = ((CCMenu) layers.get(i)).itemForTouch(point);
					if (touchedItem_ != null) {
						touchedItem_.selected();
						return true;
					}
				}
			}
		} else if (touchedItem_ != null) {
			CCMenuItemImage item = touchedItem_;
			// Moves change nothing here; cocos2d's menu selects whichever item the touch has moved
			// onto.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchedItem_ = null;
				item.unselected();
				if (action == MotionEvent.ACTION_UP && ((CCMenu) item.getParent()).itemForTouch(point) == item) {
					item.activate();
				}
			}
			return true;
		}

		for (CCLayer layer : layers) {
			if (layer instanceof CCMenu) {
				continue;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				layer.ccTouchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				layer.ccTouchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
				layer.ccTouchesEnded(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				layer.ccTouchesCancelled(event);
				break;
			}
		}
		return true;
	}
}
