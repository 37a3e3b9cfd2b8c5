package com.talranor.demo.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView that plays one YouTube video through the YouTube IFrame player API, for screens that
 * draw their own play, pause and seek controls. initializeWithUrl loads the player page for a
 * video id; the page reports back through a JavaScript interface, and the listener hears, on the
 * main thread: ready, each state change, the duration, the current second every half second while
 * playing, errors, quality, rate and API changes, and the page's console messages (logs).
 */
public class CustromYouTubeView extends WebView {

    /**
     * The player states of the IFrame API (-1 unstarted, 0 ended, 1 playing, 2 paused,
     * 3 buffering, 5 cued); NONE for any other value.
     */
    public enum STATE {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE
    }

    /**
     * Receives the player's events.
     */
    public interface YouTubeListener {
        void onReady();

        void onStateChange(STATE state);

        void onPlaybackQualityChange(String arg);

        void onPlaybackRateChange(String arg);

        void onError(String arg);

        void onApiChange(String arg);

        void onCurrentSecond(double second);

        void onDuration(double duration);

        void logs(String log);
    }

    private static final String BRIDGE_NAME = "YouTubeBridge";
    private static final String BASE_URL = "https://www.youtube.com";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YouTubeListener youTubeListener;

    public CustromYouTubeView(Context context) {
        super(context);
    }

    public CustromYouTubeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustromYouTubeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the player for the video with this id (the id part of a YouTube link, such as
     * "dQw4w9WgXcQ") and starts reporting to the listener.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initializeWithUrl(String videoId, YouTubeParams params, YouTubeListener listener) {
        youTubeListener = listener;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        setBackgroundColor(Color.BLACK);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (youTubeListener != null) {
                    youTubeListener.logs(consoleMessage.message());
                }
                return true;
            }
        });
        removeJavascriptInterface(BRIDGE_NAME);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        loadDataWithBaseURL(BASE_URL, playerHtml(videoId, params == null ? new YouTubeParams() : params),
                "text/html", "utf-8", null);
    }

    public void play() {
        callPlayer("playVideo", "");
    }

    public void pause() {
        callPlayer("pauseVideo", "");
    }

    /**
     * Moves the player to this time. The value goes to the IFrame player's seekTo as it is, which
     * reads it as seconds.
     */
    public void seekToMillis(double time) {
        callPlayer("seekTo", time + ",true");
    }

    /**
     * Stops the video and its reports, and frees the WebView.
     */
    @Override
    public void destroy() {
        youTubeListener = null;
        mainHandler.removeCallbacksAndMessages(null);
        callPlayer("stopVideo", "");
        removeJavascriptInterface(BRIDGE_NAME);
        super.destroy();
    }

    /**
     * Calls a method of the page's player once the player exists; before that the call is dropped.
     */
    private void callPlayer(String method, String arguments) {
        loadUrl("javascript:if(window.player&&player." + method + "){player." + method + "(" + arguments + ");}");
    }

    private static String playerHtml(String videoId, YouTubeParams params) {
        String id = videoId == null ? "" : videoId.replaceAll("[^A-Za-z0-9_-]", "");
        return "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>html,body{margin:0;padding:0;height:100%;background:#000;overflow:hidden}"
                + "#player{width:100%;height:100%}</style></head><body><div id=\"player\"></div>"
                + "<script>"
                + "var player,timer;var b=window." + BRIDGE_NAME + ";"
                + "function tick(){b.currentSeconds(''+player.getCurrentTime());}"
                + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
                + "videoId:'" + id + "',playerVars:" + params.toPlayerVars() + ",events:{"
                + "onReady:function(){b.duration(''+player.getDuration());b.onReady();},"
                + "onStateChange:function(e){clearInterval(timer);if(e.data==1){timer=setInterval(tick,500);}"
                + "b.duration(''+player.getDuration());b.onStateChange(''+e.data);},"
                + "onPlaybackQualityChange:function(e){b.onPlaybackQualityChange(''+e.data);},"
                + "onPlaybackRateChange:function(e){b.onPlaybackRateChange(''+e.data);},"
                + "onError:function(e){b.onError(''+e.data);},"
                + "onApiChange:function(){b.onApiChange('');}}});}"
                + "</script><script src=\"https://www.youtube.com/iframe_api\"></script>"
                + "</body></html>";
    }

    private static STATE toState(String value) {
        switch (value) {
            case "-1":
                return STATE.UNSTARTED;
            case "0":
                return STATE.ENDED;
            case "1":
                return STATE.PLAYING;
            case "2":
                return STATE.PAUSED;
            case "3":
                return STATE.BUFFERING;
            case "5":
                return STATE.CUED;
            default:
                return STATE.NONE;
        }
    }

    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Runs an event on the main thread, if a listener is still set then.
     */
    private abstract class Event implements Runnable {
        @Override
        public void run() {
            if (youTubeListener != null) {
                deliver(youTubeListener);
            }
        }

        abstract void deliver(YouTubeListener listener);
    }

    /**
     * Called by the player page's JavaScript, on a WebView thread.
     */
    private class Bridge {

        @JavascriptInterface
        public void onReady() {
            mainHandler.post(new Event() {
                @Override
                void deliver(YouTubeListener listener) {
                    listener.onReady();
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final String value) {
            mainHandler.post(new Event() {
                @Override
                void deliver(YouTubeListener listener) {
                    listener.onStateChange(toState(value));
                }
            });
        }

        @JavascriptInterface
        public void onPlaybackQualityChange(final String value) {
            mainHandler.post(new Event() {
                @Override
                void deliver(YouTubeListener listener) {
                    listener.onPlaybackQualityChange(value);
                }
            });
        }

        @JavascriptInterface
        public void onPlaybackRateChange(final String value) {
            mainHandler.post(new Event() {
                @Override
                void deliver(YouTubeListener listener) {
                    listener.onPlaybackRateChange(value);
                }
            });
        }

        @JavascriptInterface
        public void onError(final String value) {
            mainHandler.post(new Event() {
                @Override
                void deliver(YouTubeListener listener) {
                    listener.onError(value);
                }
            });
        }

        @JavascriptInterface
        public void onApiChange(final String value) {
            mainHandler.post(new Event() {
                @Override
                void deliver(YouTubeListener listener) {
                    listener.onApiChange(value);
                }
            });
        }

        @JavascriptInterface
        public void currentSeconds(final String value) {
            mainHandler.post(new Event() {
                @Override
                void deliver(YouTubeListener listener) {
                    listener.onCurrentSecond(toDouble(value));
                }
            });
        }

        @JavascriptInterface
        public void duration(final String value) {
            mainHandler.post(new Event() {
                @Override
                void deliver(YouTubeListener listener) {
                    listener.onDuration(toDouble(value));
                }
            });
        }
    }
}
