/*
 * A hidden sprite cursor cut from the shared sheet that turns to face the averaged direction of
 * recent touch movement and swaps its frame and anchor to match the tool in GameConfig.
 * updateRotations sets rotation at once from a short rolling window of deltas, while rotateTo
 * eases to a given angle over 0.125 seconds; setCursorTool needs calling whenever the tool
 * changes.
 */
package com.lorroza.shaveme;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class ShaveCursor extends CCSprite {
	/**
	 * Must be assigned before any cursor is built, since the constructor hands it to the sprite
	 * superclass.
	 */
	public static CCSpriteSheet sheet = null;
	public final int NUM_DELTAS = 10;
	public MotionEvent		touch;
	public int 			touchId;
	public CGPoint			lastTouch;
	public ArrayList<CGPoint> deltas = null;
	
	protected ShaveCursor() {
		super(sheet, CGRect.make(214, 266, 66, 16));
		setVisible(false);
		deltas = new ArrayList<CGPoint>();
	}
	
	public void updateRotations(CGPoint newDelta) {
		// Drops the oldest delta once the list holds NUM_DELTAS-1, so after the add it keeps at
		// most nine entries.
		if (deltas.size() == NUM_DELTAS-1)
			deltas.remove(0);
		deltas.add(newDelta);
		float aX = 0;
		float aY = 0;
		for (int i = 0; i < deltas.size(); i++) {
			CGPoint delta = deltas.get(i);
			aX += delta.x;
			aY += delta.y;
		}
		aY /= deltas.size();
		aX /= deltas.size();
		// Averaging first smooths jitter, and the list is never empty here after the add. Example:
		// deltas averaging (1, 0) give atan2 0, so rot is 270 and rotation becomes -270.
		float rot = (float) ((Math.atan2(aY, aX) * 180 / Math.PI) + 270);
		setRotation(-rot);
	}
	
	public void rotateTo(float angle) {
		stopAllActions();
		runAction(CCRotateTo.action(0.125f, angle));
	}
	
	public void setCursorTool()
	{
		ToolType tool = GameConfig.toolType;
		setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		
		switch (tool) {
		case TOOL_RAZOR:
			setDisplayFrame(CCSpriteFrameCache.spriteFrameByName("regular.png"));
			break;
		case TOOL_ELECTRIC:
			setDisplayFrame(CCSpriteFrameCache.spriteFrameByName("electric.png"));
			break;
		case TOOL_STRAIGHT:
			setDisplayFrame(CCSpriteFrameCache.spriteFrameByName("controller_straitEdge.png"));
			break;
		case TOOL_TWEEZER:
			setDisplayFrame(CCSpriteFrameCache.spriteFrameByName("controller_tweezersClose.png"));
			setAnchorPoint(CGPoint.ccp(0.95f, 0.1f));
			break;
		case TOOL_CREAM:
			setDisplayFrame(CCSpriteFrameCache.spriteFrameByName("cursor.shavingCream.v02.png"));
			setAnchorPoint(CGPoint.ccp(0.5f, 0.95f));
			break;
		case TOOL_PAPER:
			setDisplayFrame(CCSpriteFrameCache.spriteFrameByName("controller_tissue.png"));
			// Adds 270 to the current rotation rather than setting it, so the result depends on
			// where the cursor was already pointing.
			setRotation(rotation_+270.f);
			setAnchorPoint(CGPoint.ccp(0.85f, 0.05f));
			break;
		case TOOL_TONIC:
			setDisplayFrame(CCSpriteFrameCache.spriteFrameByName("controller_hairGrow.png"));
			setAnchorPoint(CGPoint.ccp(1.f, 0.f));
			break;
		default:
			break;
		}
	}
	
}
