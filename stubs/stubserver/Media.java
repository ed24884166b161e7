// Generated media for the stub server: PNG pictures (Facebook, YouTube thumbnails, quotes, stickers), short WAV
// sounds for online speech, and sticker packs as zip files.
package stubserver;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.*;
import java.util.*;
import java.util.List;
import java.util.zip.*;

import javax.imageio.ImageIO;

final class Media {

    /** A w x h picture whose colours follow from the key, so each URL always gives the same image. */
    static StubServer.Out png(String key, int w, int h) throws Exception {
        return new StubServer.Out(200, "image/png", pngBytes(key, w, h));
    }

    static byte[] pngBytes(String key, int w, int h) throws Exception {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        int c = key.hashCode();
        g.setColor(new Color(c & 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(~c & 0xFFFFFF));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    /** 16-bit mono 8 kHz tone, 0.2 s plus 60 ms a character (at most 5 s); lower for Thai. */
    static StubServer.Out wav(int length, String lang) {
        int rate = 8000, n = rate * Math.min(5000, 200 + 60 * length) / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        double f = "th".equals(lang) ? 330 : 440;
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * f * i / rate)));
        return new StubServer.Out(200, "audio/wav", b.array());
    }

    /** The files of a sticker pack of n stickers, as the app stores them. */
    static List<String> stickerFiles(int n) {
        List<String> l = new ArrayList<>(List.of("icon_normal.png", "icon_focus.png", "thumbnail.png"));
        for (int i = 1; i <= n; i++) { l.add(String.format("sticker/%02d_icon.png", i)); l.add(String.format("%02d.png", i)); }
        return l;
    }

    static byte[] zip(String id, List<String> files) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            for (String f : files) {
                z.putNextEntry(new ZipEntry(f));
                z.write(pngBytes("/biz/stickers/" + id + "/" + f, 96, 96));
                z.closeEntry();
            }
        }
        return b.toByteArray();
    }
}
