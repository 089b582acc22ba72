// Backend stand-in (stubs/server): media the catalogue names but that the stand-in has no files for — solid-colour
// PNGs made on the fly (colour from the name) and a small MP4 container for the video stream — and simple web pages.
package com.lantelor.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static com.lantelor.stub.server.BackendServer.*;

final class Media {
    private Media() { }

    /** A w×h PNG of one colour, derived from the name (the same name always gives the same picture). */
    static Blob png(String name, int w, int h) {
        int rgb = 0x606060 | (name.hashCode() & 0x9f9f9f);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return new Blob("image/png", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * An MP4 file (ftyp, moov with a 1 s movie header, mdat of the given size): a well-formed container of that size
     * for streaming and downloading; it holds no encoded track, since the JDK cannot encode video.
     */
    static Blob mp4(int mdatBytes) {
        ByteBuffer b = ByteBuffer.allocate(24 + 116 + 8 + mdatBytes);
        b.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"));
        b.putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd"));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(1000).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int m : matrix) b.putInt(m);
        b.put(new byte[24]).putInt(1);
        b.putInt(8 + mdatBytes).put(ascii("mdat"));
        return new Blob("video/mp4", b.array());
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small UTF-8 HTML page with a title, text and optional script. */
    static Blob page(String title, String body, String script) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
                + (script.isEmpty() ? "" : "<script>" + script + "</script>") + "</body></html>";
        return new Blob("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
