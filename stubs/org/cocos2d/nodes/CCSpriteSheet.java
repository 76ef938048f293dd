/* Stand-in for cocos2d-android's CCSpriteSheet: a node of sprites on one texture. */
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSpriteSheet extends CCNode {
	private CCTexture2D texture_;

	public static CCSpriteSheet spriteSheet(String path, int capacity) {
		// Capacity is ignored here; cocos2d sizes the sheet's atlas by it.
		CCSpriteSheet sheet = new CCSpriteSheet();
		sheet.texture_ = CCTextureCache.sharedTextureCache().addImage(path);
		return sheet;
	}

	public CCTexture2D getTexture() {
		return texture_;
	}
}
