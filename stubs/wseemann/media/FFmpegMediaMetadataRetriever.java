package wseemann.media;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for FFmpegMediaMetadataRetriever (its served build is native code only). It reads the
 * audio codec from the file's own header bytes, for the formats the app records and accepts:
 * MP4/M4A/3GP (AAC, AMR), MP3, Ogg (Vorbis, Opus), FLAC and WAV.
 */
public class FFmpegMediaMetadataRetriever {

    /**
     * Only the first 64 KiB are read, so codec tags that lie further into the file give null here,
     * where FFmpeg would probe further.
     */
    private static final int HEADER_SIZE = 64 * 1024;

    private byte[] header = new byte[0];
    private int length;

    public void setDataSource(Context context, Uri uri) throws IllegalArgumentException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IllegalArgumentException("Cannot open " + uri);
            header = new byte[HEADER_SIZE];
            length = 0;
            int read;
            while (length < HEADER_SIZE && (read = in.read(header, length, HEADER_SIZE - length)) != -1) {
                length += read;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Only "audio_codec" is known; other keys, and files of other formats, give null.
     */
    public String extractMetadata(String key) {
        if (!"audio_codec".equals(key)) return null;
        if (startsWith(0, "RIFF") && startsWith(8, "WAVE")) return "pcm_s16le";
        if (startsWith(0, "fLaC")) return "flac";
        if (startsWith(0, "OggS")) return indexOf("OpusHead") >= 0 ? "opus" : indexOf("vorbis") >= 0 ? "vorbis" : null;
        if (startsWith(0, "#!AMR")) return "amr_nb";
        if (startsWith(4, "ftyp")) {
            if (indexOf("mp4a") >= 0) return "aac";
            if (indexOf("samr") >= 0) return "amr_nb";
            if (indexOf("sawb") >= 0) return "amr_wb";
            return null;
        }
        if (startsWith(0, "ID3") || (length > 1 && (header[0] & 0xff) == 0xff && (header[1] & 0xe0) == 0xe0)) {
            return (length > 1 && (header[1] & 0x06) == 0) ? "aac" : "mp3";
        }
        return null;
    }

    public void release() {
        header = new byte[0];
        length = 0;
    }

    private boolean startsWith(int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        if (offset + bytes.length > length) return false;
        for (int i = 0; i < bytes.length; i++) {
            if (header[offset + i] != bytes[i]) return false;
        }
        return true;
    }

    private int indexOf(String text) {
        for (int i = 0; i < length; i++) {
            if (startsWith(i, text)) return i;
        }
        return -1;
    }
}
