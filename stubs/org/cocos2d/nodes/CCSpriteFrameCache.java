/* Stand-in for cocos2d-android's CCSpriteFrameCache: reads the frames of sprite-sheet plists from the app's assets. */
package org.cocos2d.nodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2d.types.CGRect;

public class CCSpriteFrameCache {
	// a frame of the plist: its name, then the dict whose "frame" is {{x,y},{w,h}}
	private static final Pattern FRAME = Pattern.compile(
		"<key>([^<]+)</key>\\s*<dict>\\s*<key>frame</key>\\s*<string>\\{\\{([-\\d.]+),([-\\d.]+)\\},\\{([\\d.]+),([\\d.]+)\\}\\}</string>");
	private static CCSpriteFrameCache sharedCache_ = new CCSpriteFrameCache();
	private HashMap<String, CCSpriteFrame> frames_ = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return sharedCache_;
	}

	public static CCSpriteFrame spriteFrameByName(String name) {
		return sharedCache_.getSpriteFrame(name);
	}

	/**
	 * Keeps only each frame's rect; the offsets, rotation and texture in the plist are dropped,
	 * unlike cocos2d's CCSpriteFrameCache.
	 */
	public void addSpriteFrames(String plist) {
		String text;
		try {
			InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(plist);
			text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("Missing sprite frames: " + plist, e);
		}
		Matcher m = FRAME.matcher(text);
		while (m.find()) {
			frames_.put(m.group(1), new CCSpriteFrame(CGRect.make(Float.parseFloat(m.group(2)), Float.parseFloat(m.group(3)),
				Float.parseFloat(m.group(4)), Float.parseFloat(m.group(5)))));
		}
	}

	public CCSpriteFrame getSpriteFrame(String name) {
		return frames_.get(name);
	}
}
