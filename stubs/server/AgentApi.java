// Stand-in for the app's backend (not the real service): login and the agent's own data — SMS code,
// slider check, face-check parameters, tokens, profile, avatar, ID-card certificate, unbinding.
// No SMS can be sent: a code is printed to stdout and kept for lastSmsCode, as the phone would get it.
// No face matching can be had: getFaceCheckParam only issues a single-use faceCheckId that login
// then checks; the face itself is judged on the device. No OCR can be had: certOCR checks that a
// picture was sent and reports the ID-card dates the server already holds for the agent.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static server.Store.*;

final class AgentApi {
    /** The app's decrypt key literal (record/entity/UnionVerifyInit.kt); the check body uses the same key. */
    static final String SLIDER_KEY = "AES_KEY_16_BYTES";
    static final String REGISTER_PAGE = "/static/html/drecord-register.html";

    record Code(String code, long expires, int tries) {}
    record FaceCheck(String certificate, String mobile, String scene, long expires) {}
    record Ocr(String uid, String side, String url, JsonObject info) {}
    static final class Puzzle { String token, iv; int width, height, length, initx, inity, gapX, tries; long expires; }

    private final Store s;
    private final ObjectStore oss;
    private final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastSms = new ConcurrentHashMap<>();
    private final Set<String> sliderPassed = new HashSet<>();
    private final Map<String, Puzzle> puzzles = new HashMap<>(), passTokens = new HashMap<>();
    private final Map<String, Long> verifiedPhones = new HashMap<>();
    private final Map<String, FaceCheck> faceChecks = new HashMap<>();
    private final Map<Integer, Ocr> ocrs = new HashMap<>();

    AgentApi(Store s, ObjectStore oss) { this.s = s; this.oss = oss; }

    void routes(Map<String, Route> m) {
        m.put("/DRAgentUser/queryVerify", new Route(false, this::queryVerify));
        m.put("/DRAgentUser/unionVerifyInit", new Route(false, this::sliderInit));
        m.put("/DRAgentUser/unionVerifyCheck", new Route(false, this::sliderCheck));
        m.put("/DRAgentUser/login", new Route(false, this::login));
        m.put("/DRAgentUser/getFaceCheckParam", new Route(false, this::faceParam));
        m.put("/DRAgentUser/refresh", new Route(false, this::refresh));
        m.put("/DRAgentUser/unbindLicenseWithMobile", new Route(false, this::unbindWithMobile));
        m.put("/DRecord/CheckAppVersion", new Route(false, this::version));
        m.put("/DRAgentUser/logout", new Route(true, r -> { s.revoke(r.session()); return ok(""); }));
        m.put("/DRAgentUser/getUserInfo", new Route(true, this::userInfo));
        m.put("/DRAgentUser/setHeader", new Route(true, this::setHeader));
        m.put("/DRAgentUser/certOCR", new Route(true, this::certOcr));
        m.put("/DRAgentUser/saveCertInfo", new Route(true, this::saveCert));
        m.put("/DRAgentUser/getCertificateInfo", new Route(true, this::certInfo));
        m.put("/DRAgentUser/unbindLicense", new Route(true, this::unbind));
    }

    // ---- SMS code and slider check ----

    JsonObject queryVerify(Req r) {
        String mobile = str(r.body(), "mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(10011, "请输入正确的手机号");
        if (!sliderPassed.contains(mobile)) {
            Puzzle passed = passTokens.remove(str(r.body(), "pigsawtoken"));
            if (passed == null || passed.expires < now()) throw new Fail(10065, "请先完成滑块验证");
            sliderPassed.add(mobile);
        }
        String code = String.format("%06d", RND.nextInt(1_000_000));
        codes.put(mobile, new Code(code, now() + s.setting("smsSeconds"), 0));
        lastSms.put(mobile, code);
        System.out.println("[sms] to " + mobile + ": 您的登录验证码为 " + code + "，" + s.setting("smsSeconds") / 60 + "分钟内有效。");
        return env(0, "验证码已发送", o("access_token", "", "refresh_token", "", "in_expire", 0, "token_type", ""));
    }

    JsonObject sliderInit(Req r) throws Exception {
        for (Puzzle old : puzzles.values().toArray(new Puzzle[0])) if (old.expires < now()) forget(old);
        Puzzle p = new Puzzle();
        p.width = clamp(i(r.body(), "picWidth"), 680, 200, 1600);
        p.height = clamp(i(r.body(), "picHeight"), 390, 120, 1000);
        p.length = Math.max(40, p.height / 5);
        p.initx = p.length / 2 + 6;
        p.inity = p.length / 2 + 6 + RND.nextInt(p.height - p.length - 11);
        int minX = p.initx + p.length + 20, maxX = p.width - p.length / 2 - 6;
        p.gapX = minX + RND.nextInt(maxX - minX + 1);
        p.token = hex(16);
        p.iv = hex(8);
        p.expires = now() + 300;
        s.puzzleImages.put(p.token, Pages.puzzle(p.width, p.height, p.length, p.gapX, p.inity, RND.nextLong()));
        puzzles.put(p.iv, p);
        String img = r.base() + "/captcha/" + p.token + "/";
        JsonObject bean = o("checktype", "hole", "token", p.token, "holeCheck", o("initx", p.initx, "inity", p.inity,
                "xxx", p.gapX, "width", p.width, "height", p.height, "front", img + "front.png", "back", img + "back.png", "length", p.length));
        return ok(o("d", crypt(Cipher.ENCRYPT_MODE, bean.toString(), p.iv), "iv", p.iv));
    }

    JsonObject sliderCheck(Req r) {
        Puzzle p = puzzles.get(str(r.body(), "iv"));
        if (p == null || p.expires < now()) throw new Fail(10066, "验证已过期，请刷新后重试");
        JsonObject track;
        try { track = JsonParser.parseString(crypt(Cipher.DECRYPT_MODE, str(r.body(), "r"), p.iv)).getAsJsonObject(); }
        catch (Exception e) { track = null; }
        String token = track == null ? "" : str(track, "token").isEmpty() ? str(track, "content") : str(track, "token");
        JsonObject hole = track == null ? null : track.has("holeCheck") ? track.getAsJsonObject("holeCheck") : track.getAsJsonObject("holeCheckBean");
        if (track == null || !(token.isEmpty() || token.equals(p.token)) || !slidToGap(p, hole)) {
            if (++p.tries >= 5) forget(p);
            throw new Fail(10067, "验证未通过，请重试");
        }
        forget(p);
        passTokens.put(p.token, p);
        return ok(new JsonObject());
    }

    private void forget(Puzzle p) { puzzles.remove(p.iv); s.puzzleImages.remove(p.token); }

    /** The drag moved the piece onto the gap: same ±15 screen-pixel window as the app's own check. */
    private static boolean slidToGap(Puzzle p, JsonObject hole) {
        JsonArray t = arr(hole, "strace");
        if (t.size() < 2) return false;
        try {
            double rate = Double.parseDouble(str(hole, "screenWidth")) / p.width;
            double x0 = Double.parseDouble(str(t.get(0), "x")), x1 = Double.parseDouble(str(t.get(t.size() - 1), "x"));
            return rate > 0 && Math.abs(x1 - (x0 + (p.gapX - p.initx) * rate)) < 15;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** AES/CBC/PKCS5 (= PKCS7 for AES), key SLIDER_KEY, URL-safe Base64 without padding. */
    static String crypt(int mode, String text, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(SLIDER_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE)
            return Base64.getUrlEncoder().withoutPadding().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        String b = text.trim().replace('+', '-').replace('/', '_').replace("=", "");
        return new String(c.doFinal(Base64.getUrlDecoder().decode(b)), StandardCharsets.UTF_8);
    }

    // ---- login, face-check parameters, tokens, binding ----

    JsonObject login(Req r) {
        JsonObject b = r.body();
        String scene = str(b, "scene"), mobile = str(b, "mobile"), cert = str(b, "certificate");
        JsonObject agent;
        switch (scene) {
            case "2" -> {
                Code c = codes.get(mobile);
                if (c == null || c.expires < now() || !c.code.equals(str(b, "vercode"))) {
                    if (c != null) codes.put(mobile, new Code(c.code, c.tries >= 4 ? 0 : c.expires, c.tries + 1));
                    throw new Fail(10062, "验证码错误或已过期");
                }
                codes.remove(mobile);
                agent = s.agent("mobile", mobile);
                if (agent == null || Boolean.parseBoolean(str(agent, "licenseExpired"))) {
                    verifiedPhones.put(mobile, now() + 1800);
                    throw new Fail(100610, "该手机号未绑定有效执业证，请绑定身份证");
                }
            }
            case "5" -> {
                useFaceCheck(str(b, "faceCheckId"), cert, null, scene);
                agent = licensed(r, cert);
            }
            case "6" -> {
                phoneVerified(mobile);
                useFaceCheck(str(b, "faceCheckId"), cert, mobile, scene);
                agent = licensed(r, cert);
                bindable(r, agent, mobile);
                agent.addProperty("mobile", mobile);
                verifiedPhones.remove(mobile);
                System.out.println("[bind] agent " + str(agent, "uid") + " bound to " + mobile);
            }
            default -> throw new Fail(10061, "不支持的登录方式");
        }
        Session n = s.issue(str(agent, "uid"));
        return ok(o("access_token", n.access, "token_type", "Bearer", "refresh_token", n.refresh,
                "in_expire", s.setting("tokenSeconds"), "userInfo", o("uid", n.uid)));
    }

    JsonObject faceParam(Req r) {
        String cert = str(r.body(), "certificate"), mobile = str(r.body(), "mobile"), scene = str(r.body(), "scene");
        if (!scene.equals("5") && !scene.equals("6")) throw new Fail(10061, "不支持的认证场景");
        if (!idValid(cert)) throw new Fail(10070, "身份证号码不正确");
        if (scene.equals("6")) phoneVerified(mobile);
        JsonObject agent = licensed(r, cert);
        if (scene.equals("6")) bindable(r, agent, mobile);
        String id = "FC" + hex(8).toUpperCase(), nonce = hex(16), orderNo = "ORD" + hex(8).toUpperCase();
        faceChecks.put(id, new FaceCheck(cert, mobile, scene, now() + 900));
        return ok(o("needFaceCheck", s.setting("needFaceCheck"), "faceCheckParam", o("faceCheckId", id, "faceId", "FACE" + hex(8),
                "orderNo", orderNo, "nonceStr", nonce, "userId", str(agent, "uid"), "sign", ObjectStore.hexOf(ObjectStore.md5((id + nonce + orderNo).getBytes(StandardCharsets.UTF_8))),
                "bizSeqNo", hex(8), "requestId", hex(8), "bizToken", hex(16), "url", ""), "desc", "", "registerLink", r.base() + REGISTER_PAGE));
    }

    private void useFaceCheck(String id, String cert, String mobile, String scene) {
        FaceCheck f = faceChecks.remove(id);
        if (f == null || f.expires < now() || !f.certificate.equals(cert) || !f.scene.equals(scene) || (mobile != null && !mobile.equals(f.mobile)))
            throw new Fail(10063, "人脸核验未通过或已失效，请重新核验");
    }

    private void phoneVerified(String mobile) {
        Long until = verifiedPhones.get(mobile);
        if (until == null || until < now()) throw new Fail(10064, "请先使用该手机号完成验证码登录");
    }

    /** The agent registered under this ID number, holding a licence still in force. */
    private JsonObject licensed(Req r, String cert) {
        JsonObject agent = s.agent("certificate", cert);
        if (agent == null) throw attention(r, 100614, "您的身份证未注册执业证/执业证已失效，请先注册执业证。");
        if (Boolean.parseBoolean(str(agent, "licenseExpired"))) throw attention(r, 100613, "您的身份证注册的执业证已失效，请重新注册。");
        return agent;
    }

    private void bindable(Req r, JsonObject agent, String mobile) {
        if (!str(agent, "mobile").isEmpty() && !str(agent, "mobile").equals(mobile))
            throw attention(r, 100612, "该身份证注册的执业证已绑定到其他手机号，请先从上一个手机号解绑。");
        JsonObject other = s.agent("mobile", mobile);
        if (other != null && other != agent) throw attention(r, 100611, "当前手机号已绑定其他身份证下的已失效执业证，请先解绑再绑定新身份证。");
    }

    private Fail attention(Req r, int ret, String msg) {
        return new Fail(ret, msg, o("faceCheckParam", null, "needFaceCheck", 0, "desc", msg, "registerLink", r.base() + REGISTER_PAGE));
    }

    JsonObject refresh(Req r) {
        Session old = s.refreshes.get(str(r.body(), "refresh_token"));
        if (old == null || old.refreshExpires < now()) throw new Fail(10041, "登录已失效，请重新登录");
        s.revoke(old);
        Session n = s.issue(old.uid);
        return ok(o("token_type", "Bearer", "access_token", n.access, "refresh_token", n.refresh, "in_expire", s.setting("tokenSeconds")));
    }

    JsonObject unbindWithMobile(Req r) {
        String mobile = str(r.body(), "mobile");
        phoneVerified(mobile);
        JsonObject agent = s.agent("mobile", mobile);
        if (agent == null) throw new Fail(10071, "该手机号未绑定执业证");
        agent.addProperty("mobile", "");
        s.revokeAll(str(agent, "uid"));
        System.out.println("[bind] agent " + str(agent, "uid") + " unbound from " + mobile);
        return ok(o("desc", "解绑成功"));
    }

    JsonObject unbind(Req r) {
        System.out.println("[bind] agent " + str(r.agent(), "uid") + " unbound from " + str(r.agent(), "mobile"));
        r.agent().addProperty("mobile", "");
        s.revokeAll(str(r.agent(), "uid"));
        return ok(o("desc", "解绑成功，请重新登录"));
    }

    JsonObject version(Req r) {
        JsonObject v = s.settings.getAsJsonObject("version");
        return ok(o("hasNewVersion", v.get("hasNewVersion").getAsBoolean(), "versionInfo", o("version", str(v, "version"),
                "updateType", i(v, "updateType"), "updateInfo", str(v, "updateInfo"), "downloadUrl", r.base() + "/static/html/drecord-update.html")));
    }

    // ---- profile and certificate ----

    private static String url(JsonObject agent, String key, String base) { return str(agent, key).replace("{base}", base); }

    private static boolean certExpired(JsonObject a) { return i(a, "cert_state") == 1 && past(str(a, "cert_valid_end")); }

    JsonObject userInfo(Req r) {
        JsonObject a = r.agent();
        return ok(o("uid", str(a, "uid"), "name", str(a, "name"), "mobile", str(a, "mobile"), "certificate", str(a, "certificate"),
                "branchId", str(a, "branchId"), "institution_code", str(a, "institution_code"), "institution_name", str(a, "institution_name"),
                "license_code", str(a, "license_code"), "license_url", r.base() + "/static/img/license-" + str(a, "uid") + ".jpg",
                "cert_state", i(a, "cert_state"), "cert_is_exp", certExpired(a), "why_not_pass", str(a, "why_not_pass"),
                "head_url", url(a, "head_url", r.base())));
    }

    JsonObject certInfo(Req r) {
        JsonObject a = r.agent();
        return ok(o("front_url", url(a, "front_url", r.base()), "back_url", url(a, "back_url", r.base()),
                "license_code", str(a, "license_code"), "license_url", r.base() + "/static/img/license-" + str(a, "uid") + ".jpg",
                "cert_state", i(a, "cert_state"), "cert_is_exp", certExpired(a), "cert_time", num(a, "cert_time"),
                "cert_valid_start", str(a, "cert_valid_start"), "cert_valid_end", str(a, "cert_valid_end"), "why_not_pass", str(a, "why_not_pass")));
    }

    JsonObject setHeader(Req r) {
        byte[] img = Pages.decodeBase64(str(r.body(), "head_base64"));
        if (!Pages.isImage(img)) throw new Fail(10080, "图片无法识别，请重新选择");
        String url = oss.put(r.base(), "avatar/" + str(r.agent(), "uid") + "-" + hex(4) + ".jpg", img, "image/jpeg");
        r.agent().addProperty("head_url", url);
        return ok(o("head_url", url));
    }

    JsonObject certOcr(Req r) {
        String side = str(r.body(), "side"), uid = str(r.agent(), "uid");
        if (!side.equals("0") && !side.equals("1")) throw new Fail(10082, "请选择证件的人像面或国徽面");
        byte[] img = Pages.decodeBase64(str(r.body(), "cert_base64"));
        if (!Pages.isImage(img)) throw new Fail(10080, "图片无法识别，请重新拍摄");
        String url = oss.put(r.base(), "cert/" + uid + "-" + side + "-" + hex(4) + ".jpg", img, "image/jpeg");
        JsonObject a = r.agent();
        JsonObject info = side.equals("1")
                ? o("expiryDate", str(a, "cert_valid_end"), "issue", str(a, "cert_issue"), "issueDate", str(a, "cert_valid_start"))
                : o("expiryDate", "", "issue", "", "issueDate", "");
        int id = s.nextId++;
        ocrs.put(id, new Ocr(uid, side, url, info));
        return ok(o("cert_url", url, "ocr_id", id, "ocr_info", info));
    }

    JsonObject saveCert(Req r) {
        JsonObject a = r.agent();
        if (!r.body().has("front_id") && !r.body().has("back_id")) throw new Fail(10081, "请上传证件照片");
        for (String[] f : new String[][] {{"front_id", "0", "front_url"}, {"back_id", "1", "back_url"}}) {
            if (!r.body().has(f[0])) continue;
            Ocr x = ocrs.get(i(r.body(), f[0]));
            if (x == null || !x.uid.equals(str(a, "uid")) || !x.side.equals(f[1])) throw new Fail(10081, "证件照片无效，请重新上传");
            a.addProperty(f[2], x.url);
            if (f[1].equals("1") && !str(x.info, "expiryDate").isEmpty()) {
                a.addProperty("cert_valid_start", str(x.info, "issueDate"));
                a.addProperty("cert_valid_end", str(x.info, "expiryDate"));
            }
        }
        if (!str(a, "front_url").isEmpty() && !str(a, "back_url").isEmpty()) {
            a.addProperty("cert_state", 1);
            a.addProperty("cert_time", now());
            a.addProperty("why_not_pass", "");
        }
        return ok(o("front_url", url(a, "front_url", r.base()), "back_url", url(a, "back_url", r.base())));
    }

    private static int clamp(int v, int def, int min, int max) { return v <= 0 ? def : Math.max(min, Math.min(max, v)); }
}
