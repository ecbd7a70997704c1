// Stand-in for libVLC's org.videolan.libvlc classes (written for this project; libVLC's native player can't load on the JVM).
package org.videolan.libvlc.interfaces;

public interface IMedia {
    void release();

    abstract class Track {
        public final int id;
        public final String description;

        protected Track(int id, String description) {
            this.id = id;
            this.description = description;
        }
    }

    class VideoTrack extends Track {
        public final int width;
        public final int height;

        public VideoTrack(int id, int width, int height) {
            super(id, width + "x" + height);
            this.width = width;
            this.height = height;
        }
    }

    class Slave {
        public static class Type {
            public static final int Subtitle = 0;
            public static final int Audio = 1;
        }
    }
}
