/* Stand-in for cocos2d-android's CCTextureCache: a texture is the size of its image in the app's assets. */
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static CCTextureCache sharedCache_ = new CCTextureCache();
	private HashMap<String, CCTexture2D> textures_ = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return sharedCache_;
	}

	/**
	 * Decodes only the image's bounds, keeping its size; cocos2d's cache loads the whole image as
	 * a texture.
	 */
	public CCTexture2D addImage(String path) {
		CCTexture2D texture = textures_.get(path);
		if (texture == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			try {
				InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path);
				BitmapFactory.decodeStream(in, null, opts);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException("Missing image: " + path, e);
			}
			texture = new CCTexture2D(opts.outWidth, opts.outHeight);
			textures_.put(path, texture);
		}
		return texture;
	}
}
