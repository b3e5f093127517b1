package com.dorraro.saver;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies the audio and/or video tracks of a media file into a new MPEG-4 file, sample by sample,
 * without re-encoding.
 */
public class AudioExtractor {

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * @param startMs  where to begin, or -1 for the start
     * @param endMs    where to stop, or -1 for the end
     * @param useAudio copy the audio tracks
     * @param useVideo copy the video tracks
     * @throws IOException when the source can't be read or has no chosen track
     */
    public void genVideoUsingMuxer(String srcPath, String dstPath, int startMs, int endMs,
                                   boolean useAudio, boolean useVideo) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Source track index to muxer track index, for the chosen tracks only.
            Map<Integer, Integer> tracks = new HashMap<>();
            int bufferSize = DEFAULT_BUFFER_SIZE;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (useAudio && mime.startsWith("audio/") || useVideo && mime.startsWith("video/"))) {
                    extractor.selectTrack(i);
                    tracks.put(i, muxer.addTrack(format));
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (tracks.isEmpty()) {
                throw new IOException("No track to copy in " + srcPath);
            }
            if (startMs > 0) {
                extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            while (true) {
                // readSampleData writes at the buffer's position, so each read starts from a
                // cleared buffer.
                buffer.clear();
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                info.presentationTimeUs = extractor.getSampleTime();
                if (endMs > 0 && info.presentationTimeUs > endMs * 1000L) {
                    break;
                }
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks.get(extractor.getSampleTrackIndex()), buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } catch (IOException | RuntimeException e) {
            // A partial file would later pass for a converted one.
            new File(dstPath).delete();
            throw e;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
