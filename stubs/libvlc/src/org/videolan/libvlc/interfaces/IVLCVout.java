// Stand-in for libVLC's IVLCVout (written for this project): the members the app calls.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

public interface IVLCVout {
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);
    void setSubtitlesView(SurfaceView subtitlesSurfaceView);
    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);
    void detachViews();
    boolean areViewsAttached();
    void setWindowSize(int width, int height);
}
