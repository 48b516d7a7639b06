/*
 * Stand-in for the SVGA player's parser (an animation renderer, not served by any registry here):
 * it renders nothing; it reads the stream whole and completes with an entity that holds what it
 * read under the cache key, or calls onError when nothing can be read.
 */
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey,
                                      ParseCompletion callback, boolean closeInputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[4096];
            int n;
            while ((n = inputStream.read(buff)) != -1) {
                out.write(buff, 0, n);
            }
        } catch (IOException e) {
            out.reset();
        } finally {
            if (closeInputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (out.size() == 0) {
            callback.onError();
        } else {
            callback.onComplete(new SVGAVideoEntity(cacheKey, out.toByteArray()));
        }
    }
}
