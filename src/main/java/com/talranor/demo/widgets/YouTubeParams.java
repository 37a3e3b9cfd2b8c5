package com.talranor.demo.widgets;

/**
 * Player settings for CustromYouTubeView, passed to the YouTube IFrame player as playerVars. The
 * defaults suit an app that draws its own controls: no YouTube controls, title, related videos or
 * annotations, inline playback, no autoplay.
 */
public class YouTubeParams {

    private int autoplay = 0;
    private int controls = 0;
    private int rel = 0;
    private int showinfo = 0;
    private int modestbranding = 1;
    private int fs = 0;
    private int playsinline = 1;
    private int ivLoadPolicy = 3;
    private int disablekb = 1;

    /**
     * The settings as a JavaScript object literal.
     */
    String toPlayerVars() {
        return "{autoplay:" + autoplay + ",controls:" + controls + ",rel:" + rel + ",showinfo:" + showinfo
                + ",modestbranding:" + modestbranding + ",fs:" + fs + ",playsinline:" + playsinline
                + ",iv_load_policy:" + ivLoadPolicy + ",disablekb:" + disablekb + "}";
    }
}
