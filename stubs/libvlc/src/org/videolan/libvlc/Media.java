// Stand-in for libVLC's org.videolan.libvlc classes (written for this project; libVLC's native player can't load on the JVM).
package org.videolan.libvlc;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

/**
 * A media source. Nothing is decoded: a placeholder stream declares what it holds in plain text
 * after a line "#STUB-MEDIA" (the stub provider's stream bodies, the demo's asset files):
 * "length-ms=N", "audio=Name|Name", "spu=Name|Name", "video=WxH". A stream without it plays with
 * no tracks and no length (as a live stream would); an HTTP error is an error.
 */
public class Media implements IMedia {
    private final Uri uri;
    private final AssetFileDescriptor asset;
    public final List<String> options = new ArrayList<>();
    private boolean released;

    public Media(ILibVLC libVlc, String path) { this(Uri.fromFile(new java.io.File(path)), null); }

    public Media(ILibVLC libVlc, Uri uri) { this(uri, null); }

    public Media(ILibVLC libVlc, AssetFileDescriptor asset) { this((Uri) null, asset); }

    private Media(Uri uri, AssetFileDescriptor asset) {
        this.uri = uri;
        this.asset = asset;
    }

    public Uri getUri() { return uri; }

    public void addOption(String option) { options.add(option); }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {}

    @Override public void release() { released = true; }

    public boolean isReleased() { return released; }

    /** Reads the source and returns its declaration (key -> value). */
    Map<String, String> readDeclaration() throws IOException {
        byte[] body;
        if (asset != null) {
            try (InputStream in = asset.createInputStream()) { body = in.readAllBytes(); }
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode());
                try (InputStream in = connection.getInputStream()) { body = in.readAllBytes(); }
            } finally {
                connection.disconnect();
            }
        } else {
            try (InputStream in = new FileInputStream(uri.getPath())) { body = in.readAllBytes(); }
        }
        Map<String, String> declared = new LinkedHashMap<>();
        // ISO-8859-1 maps bytes to chars one to one, so the index is the byte offset.
        int start = new String(body, StandardCharsets.ISO_8859_1).indexOf("#STUB-MEDIA\n");
        if (start < 0) return declared;
        for (String line : new String(body, start, body.length - start, StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) declared.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return declared;
    }
}
