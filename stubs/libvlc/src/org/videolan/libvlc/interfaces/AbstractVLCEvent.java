// Stand-in for libVLC's org.videolan.libvlc classes (written for this project; libVLC's native player can't load on the JVM).
package org.videolan.libvlc.interfaces;

public abstract class AbstractVLCEvent {
    public final int type;
    protected final long arg1;
    protected final float argf1;

    public AbstractVLCEvent(int type) { this(type, 0L, 0f); }

    protected AbstractVLCEvent(int type, long arg1, float argf1) {
        this.type = type;
        this.arg1 = arg1;
        this.argf1 = argf1;
    }

    public void release() {}

    public interface Listener<T extends AbstractVLCEvent> {
        void onEvent(T event);
    }
}
