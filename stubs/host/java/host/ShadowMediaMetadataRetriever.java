package host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.HandlerBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.boxes.apple.AppleNameBox;
import com.googlecode.mp4parser.util.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's media framework: its metadata retriever (stubs/host, registered in
 * robolectric.properties). Robolectric's own shadow answers only what a test registers; this one
 * reads a real MP4 file's headers through isoparser: the duration (movie header), the title (the
 * ©nam item) and the video rotation (the video track's matrix). Decoding is not rebuilt, so it
 * gives no frames.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private final Map<Integer, String> metadata = new HashMap<>();

    @Implementation
    protected void setDataSource(String path) {
        try (IsoFile file = new IsoFile(path)) {
            MovieBox moov = file.getMovieBox();
            if (moov == null) {
                throw new IllegalArgumentException("No MP4 movie in " + path);
            }
            MovieHeaderBox mvhd = moov.getMovieHeaderBox();
            metadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(mvhd.getDuration() * 1000 / mvhd.getTimescale()));
            AppleNameBox title = Path.getPath(moov, "udta/meta/ilst/" + AppleNameBox.TYPE);
            if (title != null) {
                metadata.put(MediaMetadataRetriever.METADATA_KEY_TITLE, title.getValue());
            }
            for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
                HandlerBox hdlr = Path.getPath(trak, "mdia/hdlr");
                if (hdlr != null && hdlr.getHandlerType().equals("vide")) {
                    int quarters = Math.max(0, ShadowMediaMuxer.ROTATIONS.indexOf(trak.getTrackHeaderBox().getMatrix()));
                    metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(quarters * 90));
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        return metadata.get(key);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs) {
        return null;
    }

    @Implementation
    protected void release() {
    }
}
