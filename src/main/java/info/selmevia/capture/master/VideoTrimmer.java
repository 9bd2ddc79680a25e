/*
 * Trims an MP4 by copying compressed samples from a MediaExtractor straight into a MediaMuxer. It
 * registers the chosen tracks with the muxer and records how extractor track indices map to muxer
 * indices. A single buffer is sized from the largest declared input size, and the rotation is
 * carried over so the orientation is kept. After seeking to the start, it copies samples until the
 * input ends or a sample passes the end time, then swaps the output file in for the input.
 */
package info.selmevia.capture.master;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

// 视频分割工具
public class VideoTrimmer {

    /**
     * Copies samples from startMs up to endMs into outputFile without re-encoding, then moves the
     * result over inputFile. useAudio selects audio tracks and useVideo selects video tracks. An
     * endMs of 0 or less copies to the end.
     */
    public static boolean trimVideo(String inputFile, String outputFile, int startMs, int endMs, boolean useAudio, boolean useVideo) throws IOException {
        // Any earlier output is deleted first so the muxer starts from an empty file.
        File targetFile = new File(outputFile);
        if (targetFile.exists()) {
            targetFile.delete();
        }

        //Set up MediaExtractor to read from the source.
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(inputFile);
        int trackCount = extractor.getTrackCount();
        //Set up MediaMuxer for the destination.
        MediaMuxer muxer;
        muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        //Set up the tracks.
        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(trackCount);
        // bufferSize stays -1 when no selected track declares KEY_MAX_INPUT_SIZE, and the 1 MiB
        // default below is used then.
        int bufferSize = -1;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            boolean selectCurrentTrack = false;
            // A track that is neither audio nor video, or whose kind is switched off, is not
            // selected and gets no entry in indexMap.
            if (mime.startsWith("audio/") && useAudio) {
                selectCurrentTrack = true;
            } else if (mime.startsWith("video/") && useVideo) {
                selectCurrentTrack = true;
            }
            if (selectCurrentTrack) {
                extractor.selectTrack(i);
                int dstIndex = muxer.addTrack(format);
                indexMap.put(i, dstIndex);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    bufferSize = newSize > bufferSize ? newSize : bufferSize;
                }
            }
        }
        if (bufferSize < 0) {
            bufferSize = 1024 * 1024;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(inputFile);
        String degreesString = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        retriever.release();
        if (degreesString != null) {
            int degrees = Integer.parseInt(degreesString);
            // A rotation such as 90 is passed on as the orientation hint; this must happen before
            // muxer.start().
            if (degrees >= 0) {
                muxer.setOrientationHint(degrees);
            }
        }
        if (startMs > 0) {
            // Multiplying by 1000L converts to microseconds in long arithmetic, so 2500 ms becomes
            // 2500000 us; SEEK_TO_CLOSEST_SYNC lands on a nearby sync sample, which may not be
            // exactly at startMs.
            extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        //Copy the samples from MediaExtractor to MediaMuxer.
        boolean sawEOS = false;
        // offset stays 0, so each sample overwrites the buffer from its start.
        int offset = 0;
        int trackIndex;
        ByteBuffer dstBuf = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        muxer.start();
        while (!sawEOS ){
            bufferInfo.offset = offset;
            bufferInfo.size = extractor.readSampleData(dstBuf, offset);
            // A negative size from readSampleData means no samples remain; size is reset to 0 and
            // nothing more is written.
            if (bufferInfo.size < 0) {
                Log.d(MainActivity.TAG, "Saw input EOS.");
                sawEOS = true;
                bufferInfo.size = 0;
            } else {
                bufferInfo.presentationTimeUs = extractor.getSampleTime();
                // endMs is compared in microseconds: with endMs 5000, a sample at 5000001 us ends
                // the copy, while one at exactly 5000000 us is still written.
                if (endMs > 0 && bufferInfo.presentationTimeUs> (endMs* 1000L)) {
                    Log.d(MainActivity.TAG, "The current sample is over the trim end time.");
                    sawEOS = true;
                } else {
                    bufferInfo.flags = extractor.getSampleFlags();
                    trackIndex = extractor.getSampleTrackIndex();
                    // indexMap turns the extractor's track index into the muxer's; the extractor
                    // only returns samples from selected tracks, so the lookup finds an entry.
                    muxer.writeSampleData(indexMap.get(trackIndex), dstBuf, bufferInfo);
                    extractor.advance();
                }
            }
        }
        muxer.stop();
        muxer.release();
        extractor.release();

        File trimmedFile = new File(outputFile);
        boolean trimmed = false;
        // The result is true whenever the output file exists after muxing, and in that case the
        // input is replaced by it through delete and rename.
        if (trimmedFile.exists()) {
            File oldFile = new File(inputFile);
            if (oldFile.exists()) {
                oldFile.delete();
            }
            trimmedFile.renameTo(oldFile);
            trimmed = true;
        }
        return trimmed;
    }
}
