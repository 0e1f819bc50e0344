/*
 * Plain stand-in for the unserved SVGAPlayer animation renderer (com.opensource.svgaplayer): a parsed
 * animation. The stand-in keeps only where it came from and its size; it decodes no frames.
 */
package com.opensource.svgaplayer;

import java.net.URL;

public class SVGAVideoEntity {
    private final URL source;
    private final int byteCount;

    SVGAVideoEntity(URL source, int byteCount) {
        this.source = source;
        this.byteCount = byteCount;
    }
}
