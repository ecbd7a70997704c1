// Stand-in for libVLC's org.videolan.libvlc classes (written for this project; libVLC's native player can't load on the JVM).
package org.videolan.libvlc;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.videolan.libvlc.interfaces.ILibVLC;

public class LibVLC implements ILibVLC {
    private final Context appContext;
    public final List<String> options;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.appContext = context.getApplicationContext();
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    public LibVLC(Context context) { this(context, null); }

    @Override public Context getAppContext() { return appContext; }

    public void release() { released = true; }

    public boolean isReleased() { return released; }
}
