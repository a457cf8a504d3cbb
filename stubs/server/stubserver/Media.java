/*
 * Serves generated and stored binary content from one handler: a PUT goes to token-checked object
 * storage, while other requests are matched in turn against image, slide, upload and object paths
 * under the store's lock, and a HEAD gets only headers. Solid-colour PNGs are built by hand and
 * cached per size and colour. Static helpers build image and slide addresses, count document pages
 * and take the image part from multipart bodies.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Everything that is not the JSON API or the relay: images, slide pages, uploaded pictures and the
 * object storage.
 * <ul>
 * <li>GET /img/RRGGBB/WxH.png: a PNG of that size in that solid colour (covers, key visuals, QR
 * codes).</li>
 * <li>GET /slides/FILEID/N.png: page N (zero-based) of a channel file, one colour per page.</li>
 * <li>GET /v1/uploads/NAME: a picture that uploadpic stored.</li>
 * <li>PUT /BUCKET/KEY or /KEY: the OSS SDK's upload, allowed with the security token of a
 * get_oss_config grant; GET of the same path gives the bytes back.</li>
 * </ul>
 */
class Media implements HttpHandler {

    private static final int[] SLIDE_COLOURS = {0x3D5A80, 0x98C1D9, 0xEE6C4D, 0x293241, 0x5FA86B, 0xC9A227};
    private static final Pattern IMG = Pattern.compile("/img/([0-9A-Fa-f]{6})/(\\d{1,4})x(\\d{1,4})\\.png");
    private static final Pattern SLIDE = Pattern.compile("/slides/(\\d+)/(\\d+)\\.png");

    private final Store store;
    private final Map<String, byte[]> pngCache = new HashMap<>();

    Media(Store store) {
        this.store = store;
    }

    /** The address of a solid-colour image; colour is "#RRGGBB". */
    static String image(String base, String colour, int w, int h) {
        return base + "/img/" + colour.substring(1) + "/" + w + "x" + h + ".png";
    }

    /** The addresses of a file's slide pages. */
    static java.util.List<String> slides(String base, Store.SlideFile f) {
        java.util.List<String> urls = new java.util.ArrayList<>();
        for (int i = 0; i < f.pages; i++) {
            urls.add(base + "/slides/" + f.id + "/" + i + ".png");
        }
        return urls;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            put(ex, path);
            return;
        }
        byte[] body = null;
        String type = "image/png";
        Matcher m;
        synchronized (store) {
            if ((m = IMG.matcher(path)).matches()) {
                int w = Integer.parseInt(m.group(2));
                int h = Integer.parseInt(m.group(3));
                if (w > 0 && h > 0 && w <= 2000 && h <= 2000) {
                    body = png(w, h, Integer.parseInt(m.group(1), 16));
                }
            } else if ((m = SLIDE.matcher(path)).matches()) {
                Store.SlideFile f = file(Integer.parseInt(m.group(1)));
                int page = Integer.parseInt(m.group(2));
                if (f != null && page < f.pages) {
                    body = png(960, 540, SLIDE_COLOURS[(f.id + page) % SLIDE_COLOURS.length]);
                }
            } else if (path.startsWith("/v1/uploads/")) {
                body = store.pictures.get(path.substring("/v1/uploads/".length()));
                type = "image/jpeg";
            } else {
                body = store.objects.get(key(path));
                type = "application/octet-stream";
            }
        }
        if (body == null) {
            // For a storage path with no stored object, this stub answers with this JSON body,
            // whereas the real object storage service answers a missing key with an XML error
            // document.
            Json.send(ex, 404, Json.error(404, "not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, method.equals("HEAD") ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!method.equals("HEAD")) {
                out.write(body);
            }
        }
    }

    /**
     * Unlike the real object storage service, which also checks a request signature, this stub
     * lets a PUT through whenever its x-oss-security-token header is any token in the store's
     * grants, and reads no signature headers.
     */
    private void put(HttpExchange ex, String path) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        synchronized (store) {
            if (token == null || !store.grants.containsKey(token)) {
                Json.send(ex, 403, Json.error(403, "AccessDenied"));
                return;
            }
            store.objects.put(key(path), bytes);
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", Store.randomHex(12));
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    /** The object key of a storage path: the path without its leading "/" and bucket. */
    private String key(String path) {
        String key = path.substring(1);
        return key.startsWith(store.bucket + "/") ? key.substring(store.bucket.length() + 1) : key;
    }

    private Store.SlideFile file(int id) {
        for (Store.Meeting meeting : store.meetings) {
            for (Store.SlideFile f : meeting.channel.files) {
                if (f.id == id) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The number of pages of an uploaded document: the slides of a pptx (a zip with
     * ppt/slides/slideN.xml entries) or the page objects of a pdf; at least 1.
     */
    static int countPages(byte[] bytes, String type) {
        int n = 0;
        if (type.equals("pdf")) {
            Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])")
                    .matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            while (m.find()) {
                n++;
            }
        } else {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (e.getName().matches("ppt/slides/slide\\d+\\.xml")) {
                        n++;
                    }
                }
            } catch (IOException notZip) {
                // counted as one page below
            }
        }
        return Math.max(n, 1);
    }

    /**
     * The "image" part of a multipart/form-data body, or null: its bytes between the part's blank
     * line and the next boundary.
     */
    static byte[] imagePart(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, at + boundary.length);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            if (head.contains("name=\"image\"")) {
                byte[] part = new byte[Math.max(next - 2 - (headEnd + 4), 0)];
                System.arraycopy(body, headEnd + 4, part, 0, part.length);
                return part;
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A w x h PNG filled with one RGB colour, built by hand (truecolour, 8 bits per channel). */
    private byte[] png(int w, int h, int rgb) {
        String cacheKey = w + "x" + h + ":" + rgb;
        byte[] cached = pngCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        Deflater deflater = new Deflater();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int y = 0; y < h; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                idat.write(buf, 0, deflater.deflate(buf));
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        byte[] png = out.toByteArray();
        pngCache.put(cacheKey, png);
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(t);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
