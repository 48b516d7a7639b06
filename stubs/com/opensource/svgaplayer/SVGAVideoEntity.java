/*
 * Stand-in for the SVGA player's parsed animation (a renderer, not served by any registry here):
 * what the parser read, under its cache key.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    public final String cacheKey;
    public final byte[] data;

    public SVGAVideoEntity(String cacheKey, byte[] data) {
        this.cacheKey = cacheKey;
        this.data = data;
    }
}
