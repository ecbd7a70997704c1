// Stand-in for libVLC's org.videolan.libvlc classes (written for this project; libVLC's native player can't load on the JVM).
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

// The surface libVLC draws into; here an empty frame, since nothing is decoded.
public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) { super(context); }
}
