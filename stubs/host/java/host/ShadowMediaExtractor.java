package host;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.SampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.Edit;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.AudioSpecificConfig;
import com.googlecode.mp4parser.util.Path;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the device's media framework: its MP4 extractor (stubs/host, registered in
 * robolectric.properties). Robolectric's own shadow answers only tracks that a test registers;
 * this one reads a real MP4 file through isoparser: each track's format (mime, video size or
 * sample rate and channels, the largest sample, the codec configuration as csd-0 and csd-1) and
 * its samples with their times and sync flags, those of the selected tracks interleaved by time.
 * Samples are handed on as the file stores them (AVC as length-prefixed NAL units); composition
 * offsets (B-frames) are not applied.
 */
@Implements(MediaExtractor.class)
public class ShadowMediaExtractor {
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private final List<Track> tracks = new ArrayList<>();
    /** Each track's sample times in µs. */
    private final List<long[]> times = new ArrayList<>();
    private final TreeSet<Integer> selected = new TreeSet<>();
    /** Each track's next sample. */
    private int[] next;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        for (Track track : MovieCreator.build(path).getTracks()) {
            // A track that starts later than the movie begins with empty edits.
            double start = 0;
            for (Edit edit : track.getEdits()) {
                if (edit.getMediaTime() != -1) {
                    break;
                }
                start += edit.getSegmentDuration();
            }
            long timescale = track.getTrackMetaData().getTimescale();
            long[] durations = track.getSampleDurations();
            long[] us = new long[durations.length];
            long ticks = 0;
            for (int i = 0; i < us.length; i++) {
                us[i] = Math.round(start * 1000000) + ticks * 1000000 / timescale;
                ticks += durations[i];
            }
            tracks.add(track);
            times.add(us);
        }
        next = new int[tracks.size()];
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        Track track = tracks.get(index);
        SampleEntry entry = track.getSampleDescriptionBox().getSampleEntry();
        MediaFormat format;
        if (entry instanceof VisualSampleEntry) {
            VisualSampleEntry video = (VisualSampleEntry) entry;
            format = MediaFormat.createVideoFormat(mime("video/", entry.getType()), video.getWidth(), video.getHeight());
            AvcConfigurationBox avcC = Path.getPath(video, "avcC");
            if (avcC != null) {
                format.setByteBuffer("csd-0", withStartCodes(avcC.getSequenceParameterSets()));
                format.setByteBuffer("csd-1", withStartCodes(avcC.getPictureParameterSets()));
            }
        } else {
            AudioSampleEntry audio = (AudioSampleEntry) entry;
            format = MediaFormat.createAudioFormat(mime("audio/", entry.getType()), (int) audio.getSampleRate(), audio.getChannelCount());
            ESDescriptorBox esds = Path.getPath(audio, "esds");
            if (esds != null) {
                // isoparser keeps the AudioSpecificConfig's own bytes but gives no getter for them (it
                // writes back only the configurations it understands).
                AudioSpecificConfig config = esds.getEsDescriptor().getDecoderConfigDescriptor().getAudioSpecificInfo();
                format.setByteBuffer("csd-0", ByteBuffer.wrap(ReflectionHelpers.<byte[]>getField(config, "configBytes")));
            }
        }
        long largest = 0;
        for (Sample sample : track.getSamples()) {
            largest = Math.max(largest, sample.getSize());
        }
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, (int) largest);
        return format;
    }

    private static String mime(String kind, String type) {
        return type.equals("avc1") ? MediaFormat.MIMETYPE_VIDEO_AVC
                : type.equals("mp4a") ? MediaFormat.MIMETYPE_AUDIO_AAC : kind + type;
    }

    private static ByteBuffer withStartCodes(List<byte[]> nalUnits) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nalUnit : nalUnits) {
            out.write(START_CODE, 0, START_CODE.length);
            out.write(nalUnit, 0, nalUnit.length);
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Implementation
    protected void selectTrack(int index) {
        selected.add(index);
    }

    /** Each selected track goes to its last sync sample at or before the time, whatever the mode. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (int track : selected) {
            long[] us = times.get(track);
            next[track] = 0;
            for (int i = 0; i < us.length && us[i] <= timeUs; i++) {
                if (isSync(track, i)) {
                    next[track] = i;
                }
            }
        }
    }

    private boolean isSync(int track, int sample) {
        long[] sync = tracks.get(track).getSyncSamples();
        return sync == null || Arrays.binarySearch(sync, sample + 1) >= 0;
    }

    /** The selected track whose next sample comes first, or -1 when all are read. */
    @Implementation
    protected int getSampleTrackIndex() {
        int first = -1;
        for (int track : selected) {
            if (next[track] < times.get(track).length
                    && (first < 0 || times.get(track)[next[track]] < times.get(first)[next[first]])) {
                first = track;
            }
        }
        return first;
    }

    @Implementation
    protected long getSampleTime() {
        int track = getSampleTrackIndex();
        return track < 0 ? -1 : times.get(track)[next[track]];
    }

    @Implementation
    protected int getSampleFlags() {
        int track = getSampleTrackIndex();
        return track >= 0 && isSync(track, next[track]) ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int track = getSampleTrackIndex();
        if (track < 0) {
            return -1;
        }
        ByteBuffer sample = tracks.get(track).getSamples().get(next[track]).asByteBuffer();
        buffer.clear();
        buffer.position(offset);
        buffer.put(sample);
        buffer.limit(buffer.position()).position(offset);
        return buffer.remaining();
    }

    @Implementation
    protected boolean advance() {
        int track = getSampleTrackIndex();
        if (track < 0) {
            return false;
        }
        next[track]++;
        return getSampleTrackIndex() >= 0;
    }
}
