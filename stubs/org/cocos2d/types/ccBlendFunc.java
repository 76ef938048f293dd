/* Stand-in for cocos2d-android's ccBlendFunc: kept, never drawn with. */
package org.cocos2d.types;

public class ccBlendFunc {
	public int src;
	public int dst;

	public ccBlendFunc(int src, int dst) {
		this.src = src;
		this.dst = dst;
	}
}
