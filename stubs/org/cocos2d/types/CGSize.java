/* Stand-in for cocos2d-android's CGSize. */
package org.cocos2d.types;

public class CGSize {
	public float width;
	public float height;

	public static CGSize make(float w, float h) {
		CGSize size = new CGSize();
		size.width = w;
		size.height = h;
		return size;
	}
}
