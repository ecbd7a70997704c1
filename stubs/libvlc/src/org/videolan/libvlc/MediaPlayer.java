// Stand-in for libVLC's org.videolan.libvlc classes (written for this project; libVLC's native player can't load on the JVM).
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Keeps the state the app's calls set (media, playing, time, length, the tracks its media
 * declares, the selected tracks, delays, aspect, slaves) and fires libVLC's events on the main
 * thread, as libVLC does. Time runs on the clock while playing; nothing is decoded or drawn.
 */
public class MediaPlayer {
    public static class Event extends AbstractVLCEvent {
        public static final int MediaChanged = 256, Opening = 258, Buffering = 259, Playing = 260, Paused = 261,
                Stopped = 262, EndReached = 265, EncounteredError = 266, TimeChanged = 267, PositionChanged = 268,
                SeekableChanged = 269, PausableChanged = 270, LengthChanged = 273, Vout = 274, ESAdded = 276,
                ESDeleted = 277, ESSelected = 278;

        protected Event(int type, long arg1, float argf1) { super(type, arg1, argf1); }

        public long getTimeChanged() { return arg1; }
        public long getLengthChanged() { return arg1; }
        public float getPositionChanged() { return argf1; }
        public int getVoutCount() { return (int) arg1; }
        public boolean getSeekable() { return arg1 != 0; }
        public boolean getPausable() { return arg1 != 0; }
        public float getBuffering() { return argf1; }
        public int getEsChangedID() { return (int) arg1; }
    }

    public interface EventListener extends AbstractVLCEvent.Listener<Event> {}

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public enum ScaleType { SURFACE_BEST_FIT, SURFACE_FIT_SCREEN, SURFACE_FILL, SURFACE_16_9, SURFACE_4_3, SURFACE_ORIGINAL }

    /** The player made last (what a test looks at). */
    public static volatile MediaPlayer latest;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = this::checkEnd;
    private EventListener listener;
    private Media media;
    private Map<String, String> declared;
    private boolean loading, playing, released, viewsAttached;
    private long baseTimeMs, startedAtMs, lengthMs, audioDelayUs, spuDelayUs;
    private final List<TrackDescription> audioTracks = new ArrayList<>(), spuTracks = new ArrayList<>();
    private int audioTrack = -1, spuTrack = -1, nextTrackId = 1;
    private IMedia.VideoTrack videoTrack;
    private String aspectRatio;
    private ScaleType videoScale = ScaleType.SURFACE_BEST_FIT;
    public final List<String> slaves = new ArrayList<>();

    /**
     * The LibVLC argument is ignored here, and each new player replaces latest. In libVLC, the
     * player is created from that LibVLC instance.
     */
    public MediaPlayer(ILibVLC libVlc) { latest = this; }

    public synchronized void setEventListener(EventListener listener) { this.listener = listener; }

    public synchronized void setMedia(IMedia media) {
        this.media = (Media) media;
        declared = null;
        fire(Event.MediaChanged, 0, 0f);
    }

    public synchronized IMedia getMedia() { return media; }

    public synchronized boolean hasMedia() { return media != null; }

    /**
     * This stub only sets a flag and ignores every argument. libVLC attaches the layout's surfaces
     * to its video output at this point.
     */
    public void attachViews(VLCVideoLayout layout, DisplayManager displayManager, boolean subtitles, boolean textureView) { viewsAttached = true; }

    public void detachViews() { viewsAttached = false; }

    public boolean areViewsAttached() { return viewsAttached; }

    // The video output: it keeps the surfaces and window size it is given and shares the attached state.
    private final IVLCVout vout = new IVLCVout() {
        // The surfaces given to this vout are dropped, and setWindowSize ignores its size.
        // libVLC's vout renders into those surfaces. Only the attached flag, shared with the
        // player's attachViews, is kept.
        public void setVideoView(android.view.SurfaceView view) { }
        public void setSubtitlesView(android.view.SurfaceView view) { }
        // The layout listener is not kept, so onNewVideoLayout is never called. libVLC reports
        // video layout changes through that listener.
        public void attachViews(IVLCVout.OnNewVideoLayoutListener listener) { viewsAttached = true; }
        public void detachViews() { viewsAttached = false; }
        public boolean areViewsAttached() { return viewsAttached; }
        public void setWindowSize(int width, int height) { }
    };

    public IVLCVout getVLCVout() { return vout; }

    /** Opens the media on a worker thread the first time (reading its declaration), then plays. */
    public synchronized void play() {
        if (released || media == null || playing || loading) return;
        if (declared != null) {
            startClock();
            return;
        }
        loading = true;
        Media opening = media;
        fire(Event.Opening, 0, 0f);
        new Thread(() -> {
            Map<String, String> result;
            try {
                result = opening.readDeclaration();
            } catch (Exception e) {
                result = null;
            }
            Map<String, String> read = result;
            main.post(() -> opened(opening, read));
        }, "libvlc-stand-in").start();
    }

    private synchronized void opened(Media opened, Map<String, String> read) {
        loading = false;
        if (released || opened != media) return;
        if (read == null) {
            fire(Event.EncounteredError, 0, 0f);
            return;
        }
        declared = read;
        lengthMs = Long.parseLong(read.getOrDefault("length-ms", "0"));
        audioTracks.clear();
        spuTracks.clear();
        audioTrack = addTracks(audioTracks, read.get("audio"));
        addTracks(spuTracks, read.get("spu"));
        String[] size = read.getOrDefault("video", "0x0").split("x");
        videoTrack = new IMedia.VideoTrack(nextTrackId++, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        fire(Event.Buffering, 0, 100f);
        fire(Event.LengthChanged, lengthMs, 0f);
        fire(Event.SeekableChanged, lengthMs > 0 ? 1 : 0, 0f);
        for (TrackDescription t : audioTracks) if (t.id >= 0) fire(Event.ESAdded, t.id, 0f);
        for (TrackDescription t : spuTracks) if (t.id >= 0) fire(Event.ESAdded, t.id, 0f);
        fire(Event.Vout, 1, 0f);
        startClock();
    }

    // Like libVLC, a list starts with "Disable" (-1); returns the first real track's id.
    private int addTracks(List<TrackDescription> list, String names) {
        if (names == null || names.isEmpty()) return -1;
        list.add(new TrackDescription(-1, "Disable"));
        for (String name : names.split("\\|")) list.add(new TrackDescription(nextTrackId++, "Track " + list.size() + " - [" + name + "]"));
        return list.get(1).id;
    }

    /**
     * getTime derives the time from SystemClock on each call. libVLC sends TimeChanged and
     * PositionChanged events as playback runs; this stub fires only Playing here and TimeChanged
     * only from setTime.
     */
    private void startClock() {
        playing = true;
        startedAtMs = SystemClock.uptimeMillis();
        fire(Event.Playing, 0, 0f);
        scheduleEnd();
    }

    private synchronized void scheduleEnd() {
        main.removeCallbacks(endCheck);
        if (playing && lengthMs > 0) main.postDelayed(endCheck, Math.max(0, lengthMs - getTime()));
    }

    private synchronized void checkEnd() {
        if (!playing || lengthMs <= 0) return;
        if (getTime() < lengthMs) {
            scheduleEnd();
            return;
        }
        baseTimeMs = lengthMs;
        playing = false;
        fire(Event.EndReached, 0, 0f);
    }

    public synchronized void pause() {
        if (!playing) return;
        baseTimeMs = getTime();
        playing = false;
        main.removeCallbacks(endCheck);
        fire(Event.Paused, 0, 0f);
    }

    public synchronized void stop() {
        playing = false;
        loading = false;
        declared = null;
        baseTimeMs = 0;
        main.removeCallbacks(endCheck);
        fire(Event.Stopped, 0, 0f);
    }

    public synchronized void release() {
        stop();
        released = true;
        listener = null;
    }

    public synchronized boolean isReleased() { return released; }

    public synchronized boolean isPlaying() { return playing; }

    public synchronized boolean isSeekable() { return declared != null && lengthMs > 0; }

    public synchronized long getLength() { return declared == null ? -1 : lengthMs; }

    public synchronized long getTime() {
        long time = baseTimeMs + (playing ? SystemClock.uptimeMillis() - startedAtMs : 0);
        return lengthMs > 0 ? Math.min(time, lengthMs) : time;
    }

    public synchronized long setTime(long time) {
        baseTimeMs = Math.max(0, time);
        startedAtMs = SystemClock.uptimeMillis();
        fire(Event.TimeChanged, baseTimeMs, 0f);
        scheduleEnd();
        return baseTimeMs;
    }

    /**
     * The fast flag is ignored here. In libVLC it asks for a quicker, less precise seek.
     */
    public long setTime(long time, boolean fast) { return setTime(time); }

    public synchronized float getPosition() { return lengthMs > 0 ? getTime() / (float) lengthMs : 0f; }

    public synchronized void setPosition(float position) {
        if (lengthMs > 0) setTime((long) (position * lengthMs));
    }

    public void setPosition(float position, boolean fast) { setPosition(position); }

    public synchronized TrackDescription[] getAudioTracks() { return audioTracks.isEmpty() ? null : audioTracks.toArray(new TrackDescription[0]); }

    public synchronized int getAudioTracksCount() { return audioTracks.size(); }

    public synchronized int getAudioTrack() { return audioTrack; }

    public synchronized boolean setAudioTrack(int id) {
        if (!has(audioTracks, id)) return false;
        audioTrack = id;
        fire(Event.ESSelected, id, 0f);
        return true;
    }

    public synchronized TrackDescription[] getSpuTracks() { return spuTracks.isEmpty() ? null : spuTracks.toArray(new TrackDescription[0]); }

    public synchronized int getSpuTracksCount() { return spuTracks.size(); }

    public synchronized int getSpuTrack() { return spuTrack; }

    public synchronized boolean setSpuTrack(int id) {
        if (id != -1 && !has(spuTracks, id)) return false;
        spuTrack = id;
        fire(Event.ESSelected, id, 0f);
        return true;
    }

    private static boolean has(List<TrackDescription> tracks, int id) {
        for (TrackDescription t : tracks) if (t.id == id) return true;
        return false;
    }

    /** A subtitle slave becomes one more subtitle track, selected when asked. */
    public synchronized boolean addSlave(int type, String uri, boolean select) {
        slaves.add(uri);
        if (type != IMedia.Slave.Type.Subtitle) return true;
        if (spuTracks.isEmpty()) spuTracks.add(new TrackDescription(-1, "Disable"));
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        TrackDescription track = new TrackDescription(nextTrackId++, "Track " + spuTracks.size() + " - [" + name + "]");
        spuTracks.add(track);
        fire(Event.ESAdded, track.id, 0f);
        if (select) setSpuTrack(track.id);
        return true;
    }

    public boolean addSlave(int type, Uri uri, boolean select) { return addSlave(type, uri.toString(), select); }

    public synchronized long getAudioDelay() { return audioDelayUs; }

    public synchronized boolean setAudioDelay(long delayUs) {
        audioDelayUs = delayUs;
        return true;
    }

    public synchronized long getSpuDelay() { return spuDelayUs; }

    public synchronized boolean setSpuDelay(long delayUs) {
        spuDelayUs = delayUs;
        return true;
    }

    public synchronized IMedia.VideoTrack getCurrentVideoTrack() { return declared == null ? null : videoTrack; }

    public synchronized String getAspectRatio() { return aspectRatio; }

    public synchronized void setAspectRatio(String aspect) { aspectRatio = aspect; }

    public synchronized ScaleType getVideoScale() { return videoScale; }

    public synchronized void setVideoScale(ScaleType type) { videoScale = type; }

    // Events reach the listener on the main thread, after the call that caused them.
    private void fire(int type, long arg1, float argf1) {
        Event event = new Event(type, arg1, argf1);
        main.post(() -> {
            EventListener current;
            synchronized (this) { current = listener; }
            if (current != null) current.onEvent(event);
        });
    }
}
