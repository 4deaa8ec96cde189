// Stand-in for the app's backend (stubs/server): the web pages the app opens and the media files
// the data names (covers and avatars as small generated PNGs, videos and the APK as small files).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * GET requests that are not WeChat's: HTML pages by path (any host), media by file ending.
 * Videos and the APK answer Range requests (206), so a paused download can resume.
 */
public class Pages {
    private final Backend backend;

    public Pages(Backend backend) {
        this.backend = backend;
    }

    /** origin is the scheme and host the request came to; range is its Range header or null. */
    public MockResponse serve(String method, HttpUrl url, String origin, String range) {
        String path = url.encodedPath();
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return file(method, "image/png", image(path), null);
        }
        if (path.endsWith(".mp4")) return file(method, "video/mp4", video(path), range);
        if (path.endsWith(".apk")) return file(method, "application/vnd.android.package-archive", apk(path), range);

        switch (path) {
            case "/jijiu/videocontent": return article(url.queryParameter("id"));
            case "/jijiu/share": return share(url.queryParameter("id"), origin);
            case "/jijiu/about":
                return html(200, "关于我们", "<p>急救视频是一款急救科普应用，由医生讲解常见急救知识。</p>"
                        + "<p>客服电话：400-000-0000</p>");
            case "/jijiu/honor":
                return html(200, "荣誉资质", "<p>急救科普优秀平台</p>");
            case "/jijiu/juhe":
                return html(200, "急救专题", videoLinks());
            case "/whfy":
                return html(200, "新冠防护", "<p>居家防护、出行防护与就医指南。</p>" + videoLinks());
            case "/jijiu/app_download": {
                String apk = Backend.url(origin, backend.apkUrl());
                return html(200, "下载急救视频", "<p><a href=\"" + apk + "\">下载安卓版</a></p>");
            }
            case "/xieyi/jk_user.html":
            case "/agreement":
            case "/jijiu/agreement":
                return html(200, "用户协议", "<p>欢迎使用急救视频。使用本应用即表示您同意本协议。</p>"
                        + "<p>本应用提供的内容仅供科普参考，不能代替医生的诊断和治疗。</p>");
            case "/xieyi/jk_yinsi.html":
            case "/policy":
            case "/jijiu/policy":
                return html(200, "隐私政策", "<p>我们仅收集提供服务所必需的信息：手机号（用于登录）、"
                        + "设备标识（用于消息推送）。</p><p>我们不会向第三方出售您的个人信息。</p>");
            case "/legal/policy":
                return html(200, "登录政策", "<p>登录即表示您同意《用户协议》和《隐私政策》。</p>");
            default:
                return html(404, "页面不存在", "<p>页面不存在：" + escape(path) + "</p>");
        }
    }

    // ---------------------------------------------------------------- pages

    private MockResponse article(String id) {
        Seed.Video v = backend.video(id);
        if (v == null) return html(404, "页面不存在", "<p>视频不存在</p>");
        Seed.Doctor d = backend.doctor(v.doctor_id);
        String by = d == null ? "" : "<p class=\"by\">" + escape(d.name) + " " + escape(d.medical_title)
                + " · " + escape(d.hospital_name) + "</p>";
        return html(200, v.title, "<h3>" + escape(v.title) + "</h3>" + by
                + "<p>" + escape(v.description) + "</p>" + (v.content == null ? "" : v.content));
    }

    private MockResponse share(String id, String origin) {
        Seed.Video v = backend.video(id);
        if (v == null) return html(404, "页面不存在", "<p>视频不存在</p>");
        return html(200, v.title, "<h3>" + escape(v.title) + "</h3>"
                + "<img src=\"" + Backend.url(origin, v.litpic) + "\" width=\"100%\">"
                + "<p>" + escape(v.share_content) + "</p>"
                + "<p><a href=\"yl://jijiu/welcome\">在急救视频App中观看</a></p>");
    }

    private String videoLinks() {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Seed.Video v : backend.videos()) {
            sb.append("<li><a href=\"/jijiu/videocontent?id=").append(v.id).append("\">")
                    .append(escape(v.title)).append("</a></li>");
        }
        return sb.append("</ul>").toString();
    }

    private static MockResponse html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + escape(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;line-height:1.6}.by{color:#888}</style>"
                + "</head><body>" + body + "</body></html>";
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(page);
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- files

    /** The whole file, or the part a "Range: bytes=a-b" header asks for; HEAD gets no body. */
    private static MockResponse file(String method, String type, byte[] bytes, String range) {
        int from = 0;
        int to = bytes.length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring(6).split("-", -1);
            try {
                if (!ends[0].isEmpty()) from = Integer.parseInt(ends[0].trim());
                if (ends.length > 1 && !ends[1].isEmpty()) to = Math.min(to, Integer.parseInt(ends[1].trim()));
                partial = true;
            } catch (NumberFormatException ignored) {
                // a range we cannot read: send the whole file
            }
        }
        if (partial && from > to) {
            return new MockResponse().setResponseCode(416)
                    .setHeader("Content-Range", "bytes */" + bytes.length).setBody("");
        }
        MockResponse r = new MockResponse()
                .setResponseCode(partial ? 206 : 200)
                .setHeader("Content-Type", type)
                .setHeader("Accept-Ranges", "bytes");
        if (partial) r.setHeader("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        if ("HEAD".equals(method)) {
            return r.setHeader("Content-Length", to - from + 1);
        }
        return r.setBody(new Buffer().write(bytes, from, to - from + 1));
    }

    /** A solid PNG whose colour comes from the path; size by kind (banner, avatar, cover). */
    static byte[] image(String path) {
        int w = 160;
        int h = 90;
        if (path.contains("/banner/")) {
            w = 320;
            h = 128;
        } else if (path.contains("/avatar/") || path.contains("logo")) {
            w = 64;
            h = 64;
        }
        int hash = path.hashCode();
        int r = 64 + (hash & 0x7f);
        int g = 64 + ((hash >> 8) & 0x7f);
        int b = 64 + ((hash >> 16) & 0x7f);
        return png(w, h, r, g, b);
    }

    static byte[] png(int w, int h, int r, int g, int b) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels, new Deflater(9))) {
                byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) r;
                    row[2 + 3 * x] = (byte) g;
                    row[3 + 3 * x] = (byte) b;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, w);
            writeInt(header, h);
            header.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, truecolour, no interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, data.length);
        out.write(name);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** 40 to 60 KB that start like an MP4 file (an ftyp box); the same bytes for the same path. */
    static byte[] video(String path) {
        int size = 40 * 1024 + Math.floorMod(path.hashCode(), 20 * 1024);
        byte[] bytes = new byte[size];
        byte[] ftyp = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, bytes, 0, ftyp.length);
        java.util.Random filler = new java.util.Random(path.hashCode());
        for (int i = ftyp.length; i < size; i++) bytes[i] = (byte) filler.nextInt(256);
        return bytes;
    }

    /** A small ZIP (an APK is one) with a manifest placeholder and some padding. */
    static byte[] apk(String path) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.setLevel(Deflater.NO_COMPRESSION);
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<!-- stand-in APK served by stubs/server: " + path + " -->\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(new byte[64 * 1024]);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
