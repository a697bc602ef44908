// Stand-in for the app's backend (not the real service): the pages the app opens (agreements,
// update page, the remote-recording invitation page) and the pictures it hands out (placeholder
// ID and licence photos, document pages, the slider puzzle), all drawn here rather than stored.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Pages {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final Map<String, String[]> DOCS = Map.of(
            "drecord-protocol", new String[] {"用户服务协议", "本协议是您与本平台之间关于使用双录服务的约定。", "您应妥善保管账号与验证码，不得将账号转借他人使用。", "录制内容仅用于保险销售行为的回溯与质检。"},
            "drecord-privacy", new String[] {"隐私政策", "我们仅在提供双录服务所必需的范围内收集您的手机号、证件信息、位置与音视频。", "收集的信息加密存储，未经您同意不会向第三方提供。", "您可以在“设置”中撤回授权或注销账号。"},
            "drecord-face-license", new String[] {"人脸识别授权书", "为核验您的身份，您授权本平台采集您的人脸图像并与证件信息比对。", "人脸信息仅用于本次身份核验。"},
            "drecord-cancellation", new String[] {"账号注销须知", "注销前请确认名下没有未完成的双录任务。", "注销后账号下的个人信息将被删除且无法恢复。"},
            "drecord-register", new String[] {"执业证注册", "请携带身份证件前往所属机构办理执业证注册。", "注册完成后即可使用身份证号登录。"},
            "drecord-update", new String[] {"下载新版本", "请从应用市场更新至最新版本。"});

    /** Serves GET/HEAD of pages and drawn pictures; false when the path is none of them. */
    static boolean serve(HttpExchange ex, String path, String query, Store s) throws IOException {
        Matcher m;
        if ((m = Pattern.compile("/static/html/([\\w-]+)\\.html").matcher(path)).matches() && DOCS.containsKey(m.group(1))) {
            String[] d = DOCS.get(m.group(1));
            StringBuilder body = new StringBuilder();
            for (int k = 1; k < d.length; k++) body.append("<p>").append(d[k]).append("</p>");
            if (m.group(1).equals("drecord-update")) body.append("<p>最新版本：").append(Store.str(s.settings.get("version"), "version")).append("</p>");
            html(ex, 200, d[0], body.toString());
        } else if (path.equals("/dRecord/microAppMidPage")) {
            m = Pattern.compile("(?:^|&)roomId=(\\d+)").matcher(query == null ? "" : query);
            Store.Room room = m.find() ? s.rooms.get(Integer.parseInt(m.group(1))) : null;
            if (room == null) { html(ex, 404, "远程双录", "<p>房间不存在或已结束。</p>"); return true; }
            var o = s.orders.get(room.drId);
            var product = s.products.get(Store.str(o, "product"));
            var agent = s.agent("uid", Store.str(o, "agent"));
            html(ex, 200, "远程双录邀请", "<p>代理人" + Store.str(agent, "name") + "邀请您参加《" + Store.str(product, "itemName")
                    + "》的远程双录。</p><p>房间号：" + room.roomId + "</p><p>请在微信中打开小程序进入房间。</p>");
        } else if ((m = Pattern.compile("/static/img/([\\w.-]+)\\.(jpg|png)").matcher(path)).matches()) {
            boolean card = m.group(1).matches("(cert|id|license).*");
            ObjectStore.send(ex, 200, "image/" + (m.group(2).equals("png") ? "png" : "jpeg"),
                    encode(placeholder(m.group(1), card ? 480 : 400, card ? 300 : 240), m.group(2)));
        } else if ((m = Pattern.compile("/static/doc/([\\w-]+)/(\\d+)\\.jpg").matcher(path)).matches()) {
            ObjectStore.send(ex, 200, "image/jpeg", encode(page(m.group(1), Integer.parseInt(m.group(2))), "jpg"));
        } else if ((m = Pattern.compile("/captcha/(\\w+)/(front|back)\\.png").matcher(path)).matches()) {
            byte[][] p = s.puzzleImages.get(m.group(1));
            if (p == null) return false;
            ObjectStore.send(ex, 200, "image/png", p[m.group(2).equals("front") ? 0 : 1]);
        } else {
            return false;
        }
        return true;
    }

    static void html(HttpExchange ex, int code, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        ObjectStore.send(ex, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A card-like picture whose colours follow the name, so each URL always shows the same image. */
    static BufferedImage placeholder(String name, int w, int h) {
        Random r = new Random(name.hashCode());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color base = Color.getHSBColor(r.nextFloat(), 0.25f, 0.95f);
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.darker());
        g.drawRoundRect(6, 6, w - 13, h - 13, 16, 16);
        g.fillOval(w - w / 3, h / 5, w / 4, w / 4);
        for (int k = 0; k < 5; k++) g.fillRect(w / 12, h / 5 + k * h / 8, w / 2 - r.nextInt(w / 6), h / 30 + 2);
        g.dispose();
        return img;
    }

    /** A document page: a coloured title band, grey text lines, and page number n as n marks. */
    static BufferedImage page(String doc, int n) {
        int w = 600, h = 848;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(new Random(doc.hashCode()).nextFloat(), 0.5f, 0.7f));
        g.fillRect(40, 40, w - 80, 36);
        g.setColor(Color.LIGHT_GRAY);
        Random r = new Random(doc.hashCode() * 31L + n);
        for (int y = 110; y < h - 80; y += 22) g.fillRect(40, y, w - 80 - r.nextInt(120), 8);
        g.setColor(Color.DARK_GRAY);
        for (int k = 0; k < n; k++) g.fillOval(w / 2 - n * 9 + k * 18, h - 50, 10, 10);
        g.dispose();
        return img;
    }

    /** The slider puzzle: {front = the piece, back = the background with the gap at (holeX, y)}. */
    static byte[][] puzzle(int w, int h, int len, int holeX, int y, long seed) throws IOException {
        Random r = new Random(seed);
        BufferedImage bg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bg.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(r.nextFloat(), 0.5f, 0.9f), w, h, Color.getHSBColor(r.nextFloat(), 0.6f, 0.7f)));
        g.fillRect(0, 0, w, h);
        for (int k = 0; k < 14; k++) {
            g.setColor(Color.getHSBColor(r.nextFloat(), 0.6f, 0.6f + r.nextFloat() * 0.4f));
            int d = 20 + r.nextInt(h / 3);
            g.fillOval(r.nextInt(w) - d / 2, r.nextInt(h) - d / 2, d, d);
        }
        g.dispose();
        int x0 = holeX - len / 2, y0 = y - len / 2;
        BufferedImage piece = new BufferedImage(len, len, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = piece.createGraphics();
        pg.drawImage(bg.getSubimage(x0, y0, len, len), 0, 0, null);
        pg.setColor(Color.WHITE);
        pg.drawRect(0, 0, len - 1, len - 1);
        pg.dispose();
        Graphics2D bgG = bg.createGraphics();
        bgG.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
        bgG.setColor(Color.BLACK);
        bgG.fillRect(x0, y0, len, len);
        bgG.setComposite(AlphaComposite.SrcOver);
        bgG.setColor(Color.WHITE);
        bgG.drawRect(x0, y0, len - 1, len - 1);
        bgG.dispose();
        return new byte[][] {encode(piece, "png"), encode(bg, "png")};
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format.equals("png") ? "png" : "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes of a base64 picture, with or without a "data:image/...;base64," prefix; null if not base64. */
    static byte[] decodeBase64(String s) {
        if (s == null) return null;
        String b = s.substring(s.indexOf(',') + 1).replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        try { return Base64.getMimeDecoder().decode(b); } catch (IllegalArgumentException e) { return null; }
    }

    /** Whether the bytes decode as a picture with some size: all the stand-ins can judge of a photo. */
    static boolean isImage(byte[] b) {
        if (b == null || b.length == 0) return false;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
            return img != null && img.getWidth() > 1 && img.getHeight() > 1;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
