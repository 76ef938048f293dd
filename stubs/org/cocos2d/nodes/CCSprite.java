/* Stand-in for cocos2d-android's CCSprite: a texture, or a rect of a sprite sheet's texture; not drawn. */
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
	private CCTexture2D texture_;
	private CGRect rect_;
	private ccColor3B color_ = ccColor3B.ccc3(255, 255, 255);

	protected CCSprite(CCTexture2D texture, CGRect rect) {
		texture_ = texture;
		anchorPoint_ = CGPoint.ccp(0.5f, 0.5f);
		setTextureRect(rect);
	}

	protected CCSprite(CCSpriteSheet sheet, CGRect rect) {
		this(sheet.getTexture(), rect);
	}

	public static CCSprite sprite(String path) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(path);
		return new CCSprite(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
	}

	public static CCSprite sprite(CCSpriteSheet sheet, CGRect rect) {
		return new CCSprite(sheet, rect);
	}

	public CCTexture2D getTexture() {
		return texture_;
	}

	public void setTexture(CCTexture2D texture) {
		texture_ = texture;
	}

	public CGRect getTextureRect() {
		return rect_;
	}

	public void setTextureRect(CGRect rect) {
		rect_ = rect;
		contentSize_ = CGSize.make(rect.size.width, rect.size.height);
	}

	/**
	 * Takes only the frame's rect; cocos2d's CCSprite also takes the frame's texture.
	 */
	public void setDisplayFrame(CCSpriteFrame frame) {
		setTextureRect(frame.getRect());
	}

	public ccColor3B getColor() {
		return color_;
	}

	public void setColor(ccColor3B color) {
		color_ = ccColor3B.ccc3(color.r, color.g, color.b);
	}
}
