/*
 * Keeps each track's samples in memory and writes the whole MP4 file only in stop, through the
 * Builder below.
 */
package host;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.EditBox;
import com.coremedia.iso.boxes.EditListBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.DecoderConfigDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.DecoderSpecificInfo;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.ESDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.SLConfigDescriptor;
import com.googlecode.mp4parser.util.Matrix;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media framework: its MP4 muxer (stubs/host, registered in
 * robolectric.properties). It keeps the samples it is given and on stop writes them through
 * isoparser as an MP4 file, as a device does: movie timescale 1000, video tracks in 1/90000 s and
 * audio tracks in their sample rate, times counted from the earliest first sample (a track that
 * starts later begins with an empty edit), the last sample as long as the one before, sync
 * samples, each track's codec configuration (AVC's csd-0 and csd-1 into avcC, AAC's csd-0 into
 * esds) and the orientation hint as the video track's matrix. Only AVC and AAC tracks are
 * written; samples are written as given.
 */
@Implements(MediaMuxer.class)
public class ShadowMediaMuxer {
    /** Track matrices of 0, 90, 180 and 270 degrees. */
    static final List<Matrix> ROTATIONS = Arrays.asList(Matrix.ROTATE_0, Matrix.ROTATE_90, Matrix.ROTATE_180, Matrix.ROTATE_270);

    private String path;
    private final List<MuxedTrack> tracks = new ArrayList<>();
    private Matrix rotation = Matrix.ROTATE_0;

    /**
     * The format argument is ignored and no file is opened here, whereas MediaMuxer rejects an
     * unknown format and opens the path in its constructor; in this stub the file is created only
     * by stop.
     */
    @Implementation
    protected void __constructor__(String path, int format) {
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        tracks.add(new MuxedTrack(format));
        return tracks.size() - 1;
    }

    /**
     * MediaMuxer throws IllegalArgumentException for any angle but 0, 90, 180 and 270, while this
     * stub indexes ROTATIONS by degrees / 90, so 45 quietly gives ROTATE_0 and 360 gives index 4,
     * an IndexOutOfBoundsException.
     */
    @Implementation
    protected void setOrientationHint(int degrees) {
        rotation = ROTATIONS.get(degrees / 90);
    }

    /**
     * No state is kept, so unlike MediaMuxer, which throws IllegalStateException when
     * writeSampleData comes before start, this stub accepts samples at any time.
     */
    @Implementation
    protected void start() {
    }

    /**
     * The BufferInfo is not checked here, whereas MediaMuxer throws IllegalArgumentException for a
     * negative size, offset or presentation time.
     */
    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        byte[] data = new byte[info.size];
        ByteBuffer source = buffer.duplicate();
        source.limit(info.offset + info.size).position(info.offset);
        source.get(data);
        MuxedTrack track = tracks.get(trackIndex);
        track.samples.add(new SampleImpl(ByteBuffer.wrap(data)));
        track.timesUs.add(info.presentationTimeUs);
        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
            track.sync.add((long) track.samples.size());
        }
    }

    @Implementation
    protected void stop() {
        long startUs = Long.MAX_VALUE;
        for (MuxedTrack track : tracks) {
            startUs = Math.min(startUs, track.timesUs.get(0));
        }
        Movie movie = new Movie();
        for (MuxedTrack track : tracks) {
            track.time(startUs, tracks.indexOf(track) + 1, rotation);
            movie.addTrack(track);
        }
        try (FileChannel out = new FileOutputStream(path).getChannel()) {
            new Builder().build(movie).writeContainer(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void release() {
    }

    /** The samples given for one track, with their times. */
    private static class MuxedTrack extends AbstractTrack {
        final TrackMetaData metaData = new TrackMetaData();
        final SampleDescriptionBox description = new SampleDescriptionBox();
        final String handler;
        final List<Sample> samples = new ArrayList<>();
        final List<Long> timesUs = new ArrayList<>();
        /** Numbers (from 1) of the sync samples. */
        final List<Long> sync = new ArrayList<>();
        long[] durations;
        /** Start after the earliest track's first sample, in ms. */
        long offsetMs;

        MuxedTrack(MediaFormat format) {
            super(format.getString(MediaFormat.KEY_MIME));
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                handler = "vide";
                metaData.setTimescale(90000);
                metaData.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
                metaData.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
                description.addBox(avc1(format));
            } else if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                handler = "soun";
                metaData.setTimescale(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                metaData.setVolume(1);
                description.addBox(mp4a(format));
            } else {
                // MediaMuxer accepts other codecs as well, while this stub takes only AVC and AAC.
                throw new IllegalArgumentException("Unsupported mime: " + mime);
            }
        }

        /** An AVC sample entry whose avcC holds csd-0's sequence and csd-1's picture parameter sets. */
        private static VisualSampleEntry avc1(MediaFormat format) {
            VisualSampleEntry avc1 = new VisualSampleEntry("avc1");
            avc1.setDataReferenceIndex(1);
            avc1.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
            avc1.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
            List<byte[]> sps = nalUnits(format.getByteBuffer("csd-0"));
            AvcConfigurationBox avcC = new AvcConfigurationBox();
            avcC.setConfigurationVersion(1);
            avcC.setAvcProfileIndication(sps.get(0)[1] & 0xff);
            avcC.setProfileCompatibility(sps.get(0)[2] & 0xff);
            avcC.setAvcLevelIndication(sps.get(0)[3] & 0xff);
            avcC.setLengthSizeMinusOne(3);
            avcC.setSequenceParameterSets(sps);
            avcC.setPictureParameterSets(nalUnits(format.getByteBuffer("csd-1")));
            avc1.addBox(avcC);
            return avc1;
        }

        /** An AAC sample entry whose esds holds csd-0, the AudioSpecificConfig. */
        private static AudioSampleEntry mp4a(MediaFormat format) {
            AudioSampleEntry mp4a = new AudioSampleEntry("mp4a");
            mp4a.setDataReferenceIndex(1);
            mp4a.setChannelCount(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            mp4a.setSampleRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            mp4a.setSampleSize(16);
            ByteBuffer csd = format.getByteBuffer("csd-0").duplicate();
            byte[] config = new byte[csd.remaining()];
            csd.get(config);
            DecoderSpecificInfo audioConfig = new DecoderSpecificInfo();
            audioConfig.setData(config);
            DecoderConfigDescriptor decoder = new DecoderConfigDescriptor();
            decoder.setObjectTypeIndication(0x40);
            decoder.setStreamType(5);
            decoder.setDecoderSpecificInfo(audioConfig);
            SLConfigDescriptor sl = new SLConfigDescriptor();
            sl.setPredefined(2);
            ESDescriptor es = new ESDescriptor();
            es.setDecoderConfigDescriptor(decoder);
            es.setSlConfigDescriptor(sl);
            ESDescriptorBox esds = new ESDescriptorBox();
            esds.setEsDescriptor(es);
            mp4a.addBox(esds);
            return mp4a;
        }

        /** The NAL units of a codec configuration, each after a start code. */
        private static List<byte[]> nalUnits(ByteBuffer csd) {
            byte[] bytes = new byte[csd.remaining()];
            csd.duplicate().get(bytes);
            List<byte[]> units = new ArrayList<>();
            int start = -1;
            for (int i = 0; i + 2 < bytes.length; i++) {
                if (bytes[i] == 0 && bytes[i + 1] == 0 && bytes[i + 2] == 1) {
                    if (start >= 0) {
                        units.add(Arrays.copyOfRange(bytes, start, bytes[i - 1] == 0 ? i - 1 : i));
                    }
                    start = i + 3;
                }
            }
            units.add(Arrays.copyOfRange(bytes, start, bytes.length));
            return units;
        }

        /** Sets the samples' durations from their times, and the track's id, start and rotation. */
        void time(long movieStartUs, long id, Matrix rotation) {
            long scale = metaData.getTimescale();
            long firstUs = timesUs.get(0);
            durations = new long[samples.size()];
            for (int i = 0; i + 1 < durations.length; i++) {
                durations[i] = (timesUs.get(i + 1) - firstUs) * scale / 1000000 - (timesUs.get(i) - firstUs) * scale / 1000000;
            }
            if (durations.length > 1) {
                durations[durations.length - 1] = durations[durations.length - 2];
            }
            offsetMs = (firstUs - movieStartUs) / 1000;
            metaData.setTrackId(id);
            if (handler.equals("vide")) {
                metaData.setMatrix(rotation);
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            long[] numbers = new long[sync.size()];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = sync.get(i);
            }
            return sync.size() == samples.size() ? null : numbers;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            return handler;
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }

    /**
     * Writes the movie timescale 1000; a track that starts after the first gets an empty edit for
     * the gap, and the gap counts in its duration and the movie's.
     */
    private static class Builder extends DefaultMp4Builder {
        @Override
        public long getTimescale(Movie movie) {
            return 1000;
        }

        @Override
        protected Box createEdts(Track track, Movie movie) {
            MuxedTrack muxed = (MuxedTrack) track;
            if (muxed.offsetMs == 0) {
                return null;
            }
            EditListBox elst = new EditListBox();
            elst.setEntries(Arrays.asList(new EditListBox.Entry(elst, muxed.offsetMs, -1, 1),
                    new EditListBox.Entry(elst, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale(), 0, 1)));
            EditBox edts = new EditBox();
            edts.addBox(elst);
            return edts;
        }

        @Override
        protected TrackBox createTrackBox(Track track, Movie movie, Map<Track, int[]> chunks) {
            TrackBox trak = super.createTrackBox(track, movie, chunks);
            trak.getTrackHeaderBox().setDuration(trak.getTrackHeaderBox().getDuration() + ((MuxedTrack) track).offsetMs);
            return trak;
        }

        @Override
        protected MovieBox createMovieBox(Movie movie, Map<Track, int[]> chunks) {
            MovieBox moov = super.createMovieBox(movie, chunks);
            for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
                long duration = trak.getTrackHeaderBox().getDuration();
                if (duration > moov.getMovieHeaderBox().getDuration()) {
                    moov.getMovieHeaderBox().setDuration(duration);
                }
            }
            return moov;
        }
    }
}
