/* Stand-in for cocos2d-android's CCNode: the scene graph, with its actions and timers run by CCDirector. Nothing is drawn. */
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCNode {
	protected CGPoint position_ = CGPoint.zero();
	protected CGPoint anchorPoint_ = CGPoint.zero();
	protected CGSize contentSize_ = CGSize.make(0, 0);
	protected float scaleX_ = 1;
	protected float scaleY_ = 1;
	protected float rotation_ = 0;
	protected boolean visible_ = true;
	protected int opacity_ = 255;
	private int zOrder_ = 0;
	private CCNode parent_ = null;
	private ArrayList<CCNode> children_ = new ArrayList<CCNode>();

	public void addChild(CCNode child) {
		addChild(child, child.zOrder_);
	}

	// children stay sorted by z-order, in the order they came within one z
	public void addChild(CCNode child, int z) {
		int i = children_.size();
		while (i > 0 && children_.get(i - 1).zOrder_ > z) {
			i--;
		}
		child.zOrder_ = z;
		child.parent_ = this;
		children_.add(i, child);
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (children_.remove(child)) {
			child.parent_ = null;
			if (cleanup) {
				child.cleanup();
			}
		}
	}

	public List<CCNode> getChildren() {
		return children_;
	}

	public CCNode getParent() {
		return parent_;
	}

	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode child : children_) {
			child.cleanup();
		}
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position_.x, position_.y);
	}

	public void setPosition(CGPoint pnt) {
		position_ = CGPoint.ccp(pnt.x, pnt.y);
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.ccp(anchorPoint_.x, anchorPoint_.y);
	}

	public void setAnchorPoint(CGPoint pnt) {
		anchorPoint_ = CGPoint.ccp(pnt.x, pnt.y);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize_.width, contentSize_.height);
	}

	public void setScale(float s) {
		scaleX_ = scaleY_ = s;
	}

	public float getScaleX() {
		return scaleX_;
	}

	public void setScaleX(float sx) {
		scaleX_ = sx;
	}

	public float getScaleY() {
		return scaleY_;
	}

	public void setScaleY(float sy) {
		scaleY_ = sy;
	}

	public float getRotation() {
		return rotation_;
	}

	public void setRotation(float rot) {
		rotation_ = rot;
	}

	public boolean getVisible() {
		return visible_;
	}

	public void setVisible(boolean visible) {
		visible_ = visible;
	}

	public int getOpacity() {
		return opacity_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	// a point of the scene, in this node's own space: rotation turns clockwise, about the anchor point
	public CGPoint convertToNodeSpace(CGPoint worldPoint) {
		CGPoint p = parent_ != null ? parent_.convertToNodeSpace(worldPoint) : worldPoint;
		float x = p.x - position_.x;
		float y = p.y - position_.y;
		double rad = Math.toRadians(rotation_);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		return CGPoint.ccp((x * cos - y * sin) / scaleX_ + anchorPoint_.x * contentSize_.width,
			(x * sin + y * cos) / scaleY_ + anchorPoint_.y * contentSize_.height);
	}

	public void runAction(CCIntervalAction action) {
		// Actions and timers run here even while the node is outside the running scene; cocos2d
		// holds them until the node enters it.
		action.startWithTarget(this);
		CCDirector.sharedDirector().addAction(action);
	}

	public void stopAllActions() {
		CCDirector.sharedDirector().removeActions(this);
	}

	public void schedule(String selector) {
		schedule(selector, 0);
	}

	// the selector names a public method of this node that takes the float dt
	public void schedule(String selector, float interval) {
		CCDirector.sharedDirector().schedule(this, selector, interval);
	}

	public void unschedule(String selector) {
		CCDirector.sharedDirector().unschedule(this, selector);
	}

	public void unscheduleAllSelectors() {
		CCDirector.sharedDirector().unschedule(this, null);
	}

	// timers and actions are never paused a node at a time here
	public void resumeSchedulerAndActions() {
	}
}
