/* Stand-in for cocos2d-android's CCTexture2D: the size of an image, with nothing uploaded. */
package org.cocos2d.opengl;

public class CCTexture2D {
	private int width_;
	private int height_;

	public CCTexture2D(int width, int height) {
		width_ = width;
		height_ = height;
	}

	public int getWidth() {
		return width_;
	}

	public int getHeight() {
		return height_;
	}

	// texture filtering: nothing is drawn
	public void setAliasTexParameters() {
	}
}
