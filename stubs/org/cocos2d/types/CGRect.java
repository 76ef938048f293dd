/* Stand-in for cocos2d-android's CGRect. */
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public static CGRect make(float x, float y, float w, float h) {
		CGRect rect = new CGRect();
		rect.origin = CGPoint.ccp(x, y);
		rect.size = CGSize.make(w, h);
		return rect;
	}

	public static boolean containsPoint(CGRect rect, CGPoint point) {
		return point.x >= rect.origin.x && point.x < rect.origin.x + rect.size.width
			&& point.y >= rect.origin.y && point.y < rect.origin.y + rect.size.height;
	}
}
