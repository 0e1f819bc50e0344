/*
 * Plain stand-in for the unserved SVGAPlayer animation renderer (com.opensource.svgaplayer): what an
 * SVGAImageView reports about its playback.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
