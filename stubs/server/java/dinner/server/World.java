// Stand-in for the app's own server (see StandInServer): its state and the rules of every action
// the app calls. Members, sessions, dinners, favourites, comments, tips, orders and tickets live
// in memory; members' albums and videos, the banner, and a few members and dinners come from the
// seed file. SMS and captcha codes are only written to the output and kept for the check (there is
// no SMS gateway); WeChat's side (token exchange, user info, payment notice) is played by the
// stand-in too.
package dinner.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class World {
    static final int E_NOT_LOGIN = -100;
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String WX_MCH_ID = "1000000001";
    static final long[] CATEGORIES = {12600101, 12600102, 12600103, 12600104};
    private static final String[][] TIP_TIERS = {{"一杯咖啡", "10"}, {"一瓶啤酒", "20"}, {"一瓶红酒", "100"}, {"一桌好菜", "500"}};

    interface Action {
        Object run(StandInServer.Request req) throws Fail;
    }

    static class Fail extends Exception {
        final int e;

        Fail(int e, String m) {
            super(m);
            this.e = e;
        }

        Fail(String m) {
            this(1, m);
        }
    }

    static class Upload {
        final String field, filename;
        final byte[] data;

        Upload(String field, String filename, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.data = data;
        }
    }

    static class Member {
        int id;
        String mobile, password, openid, rongToken;
        String realName = "", corpName = "", jobTitle = "", face = "";
        boolean famous;
        JsonArray albums = new JsonArray(), videos = new JsonArray();
    }

    static class Dinner {
        int id;
        Member owner;
        String title = "", picture = "", placeTitle = "", placeAddr = "", menu = "";
        float price;
        long beginDate, publishDate, areaId, cat;
        int upperLimit;
        final List<String[]> wines = new ArrayList<>();       // {title, picture}
        final List<Object[]> timeline = new ArrayList<>();    // {date, message, List<String> pictures}
        final List<Tip> tips = new ArrayList<>();
    }

    static class Tip {
        int id;
        Dinner dinner;
        String title;
        int price;
        final List<Member> paidBy = new ArrayList<>();
    }

    static class Comment {
        int id;
        Dinner dinner;
        Member member;
        String message;
        long date;
        Comment ref;
    }

    static class Order {
        String prepayId;
        Member payer;
        Dinner dinner;
        Tip tip;
        int quantity;
        boolean paid;
    }

    static class Ticket {
        String code;
        Member member;
        Dinner dinner;
        int quantity;
        float price;
        long payDate, consumeDate;
        boolean consumed;
    }

    private final SecureRandom random = new SecureRandom();
    /** The merchant key the pay signatures are made with. */
    private final String wxKey = token(16);
    private final Map<String, Action> actions = new HashMap<>();
    final List<Member> members = new ArrayList<>();
    final List<Dinner> dinners = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Ticket> tickets = new ArrayList<>();
    private final Map<Member, Set<Dinner>> favorites = new HashMap<>();
    private final Map<String, Member> sessions = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();   // sid -> code
    private final Map<String, String> smsCodes = new HashMap<>();   // mobile -> code
    private final Map<String, String> wxCodesUsed = new HashMap<>(); // code -> openid
    private final Map<String, String> wxTokens = new HashMap<>();   // access token -> openid
    private final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();              // stored uploads and packages
    final List<String> crashReports = new ArrayList<>();
    private final JsonArray focus;
    private final Map<String, Long> cityCodes = new LinkedHashMap<>();
    private final JsonObject wxUser;
    private int verCode;
    private String verName, verMsg, verPkg;
    private int nextId = 1;
    private String lastCaptcha;

    World(File seedFile) throws IOException {
        JsonObject seed = new JsonParser().parse(new String(StandInServer.read(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        File cities = new File(seedFile.getAbsoluteFile().getParentFile(), "../../src/main/assets/city.json");
        if (cities.exists()) {
            JsonObject byLetter = new JsonParser().parse(new String(StandInServer.read(cities), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> letter : byLetter.entrySet()) {
                for (JsonElement city : letter.getValue().getAsJsonArray()) {
                    cityCodes.put(city.getAsJsonObject().get("name").getAsString(), city.getAsJsonObject().get("id").getAsLong());
                }
            }
        }
        Map<Integer, Member> seedMembers = new HashMap<>();
        for (JsonElement el : seed.getAsJsonArray("members")) {
            JsonObject o = el.getAsJsonObject();
            Member m = newMember();
            m.mobile = str(o, "mobile", null);
            m.password = str(o, "password", null);
            m.realName = str(o, "real_name", "");
            m.corpName = str(o, "corp_name", "");
            m.jobTitle = str(o, "job_title", "");
            m.face = str(o, "face", "");
            m.famous = o.has("famous") && o.get("famous").getAsBoolean();
            if (o.has("albums")) {
                m.albums = o.getAsJsonArray("albums");
            }
            if (o.has("videos")) {
                m.videos = o.getAsJsonArray("videos");
            }
            seedMembers.put(o.get("key").getAsInt(), m);
        }
        long now = now();
        List<Dinner> seedDinners = new ArrayList<>();
        for (JsonElement el : seed.getAsJsonArray("dinners")) {
            JsonObject o = el.getAsJsonObject();
            Dinner d = newDinner(seedMembers.get(o.get("owner").getAsInt()), str(o, "title", ""),
                    now + o.get("begins_in_days").getAsLong() * 86400, str(o, "place_title", ""),
                    str(o, "place_addr", ""), o.get("price").getAsFloat(), o.get("upper_limit").getAsInt(), str(o, "picture", ""));
            d.cat = o.get("cat126001").getAsLong();
            d.menu = str(o, "menu", "");
            seedDinners.add(d);
        }
        focus = seed.getAsJsonArray("focus");
        for (JsonElement el : focus) {
            JsonObject o = el.getAsJsonObject();
            o.addProperty("url", "/m/Dinner/Show/" + seedDinners.get(o.remove("dinner").getAsInt() - 1).id);
        }
        wxUser = seed.getAsJsonObject("wx_user");
        JsonObject ver = seed.getAsJsonObject("ver");
        verCode = ver.get("verCode").getAsInt();
        verName = str(ver, "verName", "");
        verMsg = str(ver, "msg", "");
        verPkg = str(ver, "pkg", "");
        registerActions();
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    boolean isAction(String name) {
        return actions.containsKey(name);
    }

    // ---------------------------------------------------------------- what the operator does

    /** Publishes a new version of the app: Service/Ver then offers it, with the package to download. */
    public synchronized void publishVersion(int code, String name, String msg, byte[] apk) {
        files.put("dinner-" + name + ".apk", apk);
        verCode = code;
        verName = name;
        verMsg = msg;
        verPkg = "/m/Service/Package/dinner-" + name + ".apk";
    }

    /** The SMS code last "sent" to a mobile (what the member reads on the phone). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The text of the captcha image last drawn (what the member reads off the screen). */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /** WeChat's sns/userinfo: the stand-in WeChat user (seed) for a token that Service/WxAccessToken gave out. */
    synchronized Map<String, Object> wxUserInfo(StandInServer.Request req) {
        Map<String, Object> o = new LinkedHashMap<>();
        String openid = wxTokens.get(req.get("access_token"));
        if (openid == null) {
            o.put("errcode", 40001);
            o.put("errmsg", "invalid credential, access_token is invalid or not latest");
            return o;
        }
        // This stub's userinfo answer has only openid, nickname and headimgurl; WeChat's
        // sns/userinfo also returns sex, province, city, country and privilege, and unionid where
        // the account has one.
        o.put("openid", openid);
        o.put("nickname", str(wxUser, "nickname", ""));
        o.put("headimgurl", url(req, str(wxUser, "headimgurl", "")));
        return o;
    }

    // ---------------------------------------------------------------- the envelope

    synchronized Map<String, Object> call(String name, StandInServer.Request req) {
        Map<String, Object> ret = new LinkedHashMap<>();
        Action action = actions.get(name);
        try {
            Object d = action.run(req);
            ret.put("e", 0);
            ret.put("m", "ok");
            ret.put("d", d);
        } catch (Fail f) {
            ret.put("e", f.e);
            ret.put("m", f.getMessage());
        }
        return ret;
    }

    private Member me(StandInServer.Request req) throws Fail {
        Member m = req.session() == null ? null : sessions.get(req.session());
        if (m == null) {
            throw new Fail(E_NOT_LOGIN, "请先登录");
        }
        return m;
    }

    Member viewer(StandInServer.Request req) {
        return req.session() == null ? null : sessions.get(req.session());
    }

    private static String need(StandInServer.Request req, String key, String message) throws Fail {
        String v = req.get(key);
        if (v == null || v.trim().isEmpty() || "null".equals(v)) {
            throw new Fail(message);
        }
        return v.trim();
    }

    /** A field the client may leave out: "" and the text "null" (a Java null sent as text) count as absent. */
    private static String optional(StandInServer.Request req, String key) {
        String v = req.get(key);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    private static int intOf(StandInServer.Request req, String key) throws Fail {
        try {
            return (int) Double.parseDouble(need(req, key, "缺少参数 " + key));
        } catch (NumberFormatException e) {
            throw new Fail("参数不正确 " + key);
        }
    }

    private static float floatOf(StandInServer.Request req, String key, String message) throws Fail {
        try {
            return Float.parseFloat(need(req, key, message));
        } catch (NumberFormatException e) {
            throw new Fail(message);
        }
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private Member newMember() {
        Member m = new Member();
        m.id = nextId++;
        m.rongToken = m.id + ":" + token(12);
        members.add(m);
        return m;
    }

    private Member memberById(int id) throws Fail {
        for (Member m : members) {
            if (m.id == id) {
                return m;
            }
        }
        throw new Fail("会员不存在");
    }

    private Member memberByMobile(String mobile) {
        for (Member m : members) {
            if (mobile.equals(m.mobile)) {
                return m;
            }
        }
        return null;
    }

    Dinner dinnerById(int id) throws Fail {
        for (Dinner d : dinners) {
            if (d.id == id) {
                return d;
            }
        }
        throw new Fail("聚局不存在");
    }

    private Dinner newDinner(Member owner, String title, long begin, String placeTitle, String placeAddr,
                             float price, int upperLimit, String picture) {
        Dinner d = new Dinner();
        d.id = nextId++;
        d.owner = owner;
        d.title = title;
        d.beginDate = begin;
        d.publishDate = now();
        d.placeTitle = placeTitle;
        d.placeAddr = placeAddr;
        d.price = price;
        d.upperLimit = upperLimit;
        d.picture = picture;
        d.areaId = areaOf(placeAddr + " " + placeTitle);
        d.cat = CATEGORIES[0];
        for (String[] tier : TIP_TIERS) {
            Tip t = new Tip();
            t.id = nextId++;
            t.dinner = d;
            t.title = tier[0];
            t.price = Integer.parseInt(tier[1]);
            d.tips.add(t);
        }
        dinners.add(d);
        return d;
    }

    /** The area code of the first listed city the address names; 0 (whole country) for none. */
    private long areaOf(String address) {
        for (Map.Entry<String, Long> city : cityCodes.entrySet()) {
            if (address.contains(city.getKey())) {
                return city.getValue();
            }
        }
        return 0;
    }

    /** Starts a session for the member: the cookie ".m" goes first, as the app copies the first one. */
    private Map<String, Object> login(StandInServer.Request req, Member m) {
        String ticket = token(16);
        sessions.put(ticket, m);
        req.setCookies.add(0, ".m=" + ticket + "; Path=/");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("member", memberDto(req, m, m));
        d.put("ticket", ticket);
        d.put("expires_in", 30 * 86400);
        d.put("mobile_verified", m.mobile != null);
        return d;
    }

    private void checkSms(String mobile, String code) throws Fail {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            throw new Fail("短信验证码错误");
        }
        smsCodes.remove(mobile);
    }

    /** A new captcha for the anonymous session (cookie "sid"), made when missing. */
    synchronized String newCaptcha(StandInServer.Request req) {
        String sid = req.cookies.get("sid");
        if (sid == null) {
            sid = token(12);
            req.setCookies.add("sid=" + sid + "; Path=/");
        }
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        captchas.put(sid, code.toString());
        lastCaptcha = code.toString();
        return lastCaptcha;
    }

    // ---------------------------------------------------------------- replies

    static String url(StandInServer.Request req, String path) {
        return path != null && path.startsWith("/") ? req.base + path : path;
    }

    Map<String, Object> memberDto(StandInServer.Request req, Member m, Member viewer) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("member_id", m.id);
        o.put("real_name", m.realName);
        o.put("corp_name", m.corpName);
        o.put("job_title", m.jobTitle);
        o.put("face", url(req, m.face));
        o.put("rongcloud_id", String.valueOf(m.id));
        if (m == viewer) {
            o.put("mobile", m.mobile);
            o.put("rongcloud_token", m.rongToken);
        }
        return o;
    }

    boolean favorited(Member viewer, Dinner d) {
        return viewer != null && favorites.containsKey(viewer) && favorites.get(viewer).contains(d);
    }

    Ticket ticketOf(Member member, Dinner d) {
        for (Ticket t : tickets) {
            if (t.member == member && t.dinner == d) {
                return t;
            }
        }
        return null;
    }

    int seatsTaken(Dinner d) {
        int n = 0;
        for (Ticket t : tickets) {
            if (t.dinner == d) {
                n += t.quantity;
            }
        }
        return n;
    }

    Map<String, Object> dinnerDto(StandInServer.Request req, Dinner d, Member viewer) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("dinner_id", d.id);
        o.put("title", d.title);
        o.put("title_sub", d.placeTitle);
        o.put("summary", d.menu.isEmpty() ? d.placeTitle : d.menu.split("\n")[0]);
        o.put("picture", url(req, d.picture));
        o.put("place_title", d.placeTitle);
        o.put("place_addr", d.placeAddr);
        o.put("place_geo_lat", 0f);
        o.put("place_geo_lng", 0f);
        o.put("price", d.price);
        o.put("begin_date", d.beginDate);
        o.put("publish_date", d.publishDate);
        o.put("upper_limit", d.upperLimit);
        boolean expired = d.beginDate < now();
        o.put("state", expired ? 1 : 0);
        o.put("state_message", expired ? "已结束" : seatsTaken(d) >= d.upperLimit ? "已满员" : "报名中");
        o.put("is_expired", expired);
        o.put("is_owner", viewer == d.owner);
        o.put("favorited", favorited(viewer, d));
        Ticket t = viewer == null ? null : ticketOf(viewer, d);
        o.put("qr_code", t == null ? null : url(req, qrPath(t)));
        o.put("owner", memberDto(req, d.owner, viewer));
        return o;
    }

    static String qrPath(Ticket t) {
        return "/m/Ticket/Qr/" + t.code + ".png";
    }

    private List<Object> dinnerList(StandInServer.Request req, List<Dinner> list, Member viewer) {
        List<Object> out = new ArrayList<>();
        for (Dinner d : list) {
            out.add(dinnerDto(req, d, viewer));
        }
        return out;
    }

    private List<Dinner> newestFirst(List<Dinner> list) {
        List<Dinner> sorted = new ArrayList<>(list);
        Collections.reverse(sorted);
        return sorted;
    }

    private Map<String, Object> commentDto(StandInServer.Request req, Comment c, Member viewer) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("comment_id", c.id);
        o.put("date", c.date);
        o.put("member", memberDto(req, c.member, viewer));
        o.put("message", c.message);
        o.put("topic_id", c.dinner.id);
        return o;
    }

    /** The picture as stored, and a copy no wider or higher than 400 px ("thumb"). */
    private Map<String, Object> store(StandInServer.Request req, Upload upload) throws Fail {
        String name = token(8);
        String ext = upload.filename.contains(".") ? upload.filename.substring(upload.filename.lastIndexOf('.')) : ".jpg";
        files.put(name + ext, upload.data);
        String thumb = name + ext;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(upload.data));
            if (image == null) {
                throw new Fail("图片格式不支持");
            }
            double scale = Math.min(1.0, 400.0 / Math.max(image.getWidth(), image.getHeight()));
            if (scale < 1.0) {
                int w = Math.max(1, (int) (image.getWidth() * scale));
                int h = Math.max(1, (int) (image.getHeight() * scale));
                BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = small.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, w, h, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(small, "jpg", out);
                thumb = name + "_thumb.jpg";
                files.put(thumb, out.toByteArray());
            }
        } catch (IOException e) {
            throw new Fail("图片格式不支持");
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("thumb", url(req, "/m/Upload/" + thumb));
        o.put("original", url(req, "/m/Upload/" + name + ext));
        return o;
    }

    /** WeChat's APP pay signature: MD5 of the sorted fields and the merchant key, upper case. */
    private String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> f : new TreeMap<>(fields).entrySet()) {
            sb.append(f.getKey()).append('=').append(f.getValue()).append('&');
        }
        sb.append("key=").append(wxKey);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the actions

    private void registerActions() {
        actions.put("Service/SendVerifyCode", req -> {
            String mobile = need(req, "mobile", "请输入手机号码");
            if (!mobile.matches("1\\d{10}")) {
                throw new Fail("手机号码格式不正确");
            }
            String expected = req.cookies.get("sid") == null ? null : captchas.get(req.cookies.get("sid"));
            if (expected == null || !expected.equalsIgnoreCase(need(req, "captcha", "请输入图形验证码"))) {
                throw new Fail("图形验证码错误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(mobile, code);
            System.out.println("[SMS to " + mobile + "] 验证码 " + code);
            return null;
        });
        actions.put("Member/Login", req -> {
            String mobile = need(req, "mobile", "请输入手机号码");
            String password = need(req, "password", "请输入密码");
            String code = optional(req, "verify_code");
            Member m = memberByMobile(mobile);
            if (code != null) {
                checkSms(mobile, code);
                if (m != null) {
                    throw new Fail("该手机号已注册，请直接登录");
                }
                m = newMember();
                m.mobile = mobile;
                m.password = password;
            } else if (m == null || !password.equals(m.password)) {
                throw new Fail("手机号或密码错误");
            }
            return login(req, m);
        });
        actions.put("Member/Logout", req -> {
            if (req.session() != null) {
                sessions.remove(req.session());
            }
            req.setCookies.add(0, ".m=deleted; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            return null;
        });
        actions.put("Member/ResetPassword", req -> {
            String mobile = need(req, "mobile", "请输入手机号码");
            String password = need(req, "password", "请输入新密码");
            checkSms(mobile, optional(req, "verify_code"));
            Member m = memberByMobile(mobile);
            if (m == null) {
                throw new Fail("该手机号未注册");
            }
            m.password = password;
            return null;
        });
        actions.put("Member/EditMobile", req -> {
            Member me = me(req);
            String mobile = need(req, "mobile", "请输入手机号码");
            checkSms(mobile, optional(req, "verify_code"));
            Member other = memberByMobile(mobile);
            if (other != null && other != me) {
                throw new Fail("该手机号已被其他账号绑定");
            }
            me.mobile = mobile;
            return null;
        });
        actions.put("Member/Edit", req -> {
            Member me = me(req);
            String v;
            if ((v = optional(req, "real_name")) != null) me.realName = v;
            if ((v = optional(req, "corp_name")) != null) me.corpName = v;
            if ((v = optional(req, "job_title")) != null) me.jobTitle = v;
            if ((v = optional(req, "face")) != null) me.face = v.startsWith(req.base) ? v.substring(req.base.length()) : v;
            return memberDto(req, me, me);
        });
        actions.put("Member/Info", req -> memberDto(req, memberById(intOf(req, "member_id")), viewer(req)));
        actions.put("Member/Show", req -> {
            Member m = memberById(intOf(req, "member_id"));
            Member viewer = viewer(req);
            Set<Member> buyers = new LinkedHashSet<>();
            List<Dinner> own = new ArrayList<>();
            for (Dinner d : dinners) {
                if (d.owner == m) {
                    own.add(d);
                }
            }
            for (Ticket t : tickets) {
                if (t.dinner.owner == m) {
                    buyers.add(t.member);
                }
            }
            List<Object> buyerList = new ArrayList<>();
            for (Member b : buyers) {
                buyerList.add(memberDto(req, b, viewer));
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("member", memberDto(req, m, viewer));
            o.put("buyers", buyerList);
            o.put("dinners", dinnerList(req, newestFirst(own), viewer));
            o.put("albums", expandUrls(req, m.albums));
            o.put("videos", expandUrls(req, m.videos));
            return o;
        });
        actions.put("Service/WxAccessToken", req -> {
            if (!WX_APP_ID.equals(req.get("appId"))) {
                throw new Fail("appId 不正确");
            }
            String code = need(req, "code", "缺少 code");
            int dot = code.indexOf('.');
            if (dot <= 0 || wxCodesUsed.containsKey(code)) {
                throw new Fail("code 无效");
            }
            // The openid is the part of the code before its first dot in this stub, so a code
            // "abc.1" logs in as openid "abc". WeChat's authorization codes carry no openid;
            // WeChat resolves the openid itself when the code is exchanged.
            String openid = code.substring(0, dot);
            wxCodesUsed.put(code, openid);
            String accessToken = token(16);
            wxTokens.put(accessToken, openid);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("scope", "snsapi_userinfo");
            o.put("access_token", accessToken);
            o.put("openid", openid);
            // The token stays in wxTokens for the life of this World, so it never expires here,
            // whatever expires_in says. WeChat rejects an access token once its 7200 seconds are
            // up. The refresh_token is random and nothing here accepts it back.
            o.put("expires_in", 7200);
            o.put("refresh_token", token(16));
            return o;
        });
        actions.put("Member/LoginByWeixin", req -> {
            String openid = need(req, "openid", "缺少 openid");
            if (!openid.equals(wxTokens.get(req.get("access_token")))) {
                throw new Fail("微信授权已失效，请重新登录");
            }
            Member m = null;
            for (Member x : members) {
                if (openid.equals(x.openid)) {
                    m = x;
                }
            }
            if (m == null) {
                m = newMember();
                m.openid = openid;
            }
            return login(req, m);
        });
        actions.put("Service/UploadImage", req -> {
            me(req);
            if (req.files.isEmpty()) {
                throw new Fail("没有上传图片");
            }
            List<Object> out = new ArrayList<>();
            for (Upload u : req.files) {
                out.add(store(req, u));
            }
            return out;
        });
        actions.put("Service/Ver", req -> {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("pkg", url(req, verPkg));
            o.put("verCode", verCode);
            o.put("verName", verName);
            o.put("msg", verMsg);
            return o;
        });
        actions.put("Service/CrashReport", req -> {
            crashReports.add(need(req, "report", "报告为空"));
            return crashReports.size();
        });
        actions.put("Dinner/ListExt", req -> {
            List<Object> famous = new ArrayList<>();
            for (Member m : members) {
                if (m.famous) {
                    famous.add(memberDto(req, m, viewer(req)));
                }
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("famous", famous);
            o.put("focus", expandUrls(req, focus));
            return o;
        });
        actions.put("Dinner/List", req -> {
            String area = optional(req, "area_id");
            long cat = optional(req, "cat126001") == null ? 0 : (long) Double.parseDouble(req.get("cat126001"));
            int pageIndex = Math.max(1, intOf(req, "page_index"));
            int pageSize = Math.max(1, intOf(req, "page_size"));
            List<Dinner> match = new ArrayList<>();
            for (Dinner d : newestFirst(dinners)) {
                boolean inArea = area == null || "0".equals(area) || String.valueOf(d.areaId).startsWith(area);
                if (inArea && (cat == 0 || d.cat == cat)) {
                    match.add(d);
                }
            }
            int from = Math.min(match.size(), (pageIndex - 1) * pageSize);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("pageIndex", pageIndex);
            page.put("pageSize", pageSize);
            page.put("recordCount", match.size());
            page.put("pageCount", (match.size() + pageSize - 1) / pageSize);
            page.put("list", dinnerList(req, match.subList(from, Math.min(match.size(), from + pageSize)), viewer(req)));
            return page;
        });
        actions.put("Dinner/Add", req -> {
            Member me = me(req);
            String title = need(req, "title", "请填写聚局主题");
            long begin;
            try {
                begin = Long.parseLong(need(req, "begin_date", "请选择开始时间"));
            } catch (NumberFormatException e) {
                throw new Fail("开始时间不正确");
            }
            if (begin <= 0) {
                throw new Fail("开始时间不正确");
            }
            float price = floatOf(req, "price", "人均费用不正确");
            int limit = intOf(req, "upper_limit");
            if (price < 0 || limit <= 0) {
                throw new Fail(price < 0 ? "人均费用不正确" : "人数上限不正确");
            }
            String picture = need(req, "picture", "请上传聚局图片");
            if (picture.startsWith(req.base)) {
                picture = picture.substring(req.base.length());
            }
            return newDinner(me, title, begin, need(req, "place_title", "请填写地点"),
                    need(req, "place_addr", "请填写地点"), price, limit, picture).id;
        });
        actions.put("Dinner/Info", req -> dinnerDto(req, dinnerById(intOf(req, "dinner_id")), viewer(req)));
        actions.put("Dinner/MyDinner", req -> {
            Member me = me(req);
            List<Dinner> own = new ArrayList<>();
            for (Dinner d : newestFirst(dinners)) {
                if (d.owner == me) {
                    own.add(d);
                }
            }
            if (optional(req, "page_index") != null) {
                // One page of ten, when a page is asked for.
                int from = Math.min(own.size(), (Math.max(1, intOf(req, "page_index")) - 1) * 10);
                own = own.subList(from, Math.min(own.size(), from + 10));
            }
            return dinnerList(req, own, me);
        });
        actions.put("Dinner/AddWine", req -> {
            Dinner d = ownDinner(req);
            // The app sends a wine's one picture under "pictures".
            String picture = optional(req, "picture") != null ? req.get("picture") : need(req, "pictures", "请上传酒的图片");
            d.wines.add(new String[]{need(req, "title", "请填写酒名"), picture});
            return d.wines.size();
        });
        actions.put("Dinner/EditMenu", req -> {
            Dinner d = ownDinner(req);
            d.menu = need(req, "menu", "请填写菜单");
            return d.id;
        });
        actions.put("Dinner/AddTimeline", req -> {
            Dinner d = ownDinner(req);
            String message = need(req, "message", "请说点什么");
            // The pictures come as the text of a Java list: "[url1, url2]".
            List<String> pictures = new ArrayList<>();
            String list = optional(req, "pictures");
            if (list != null) {
                for (String p : list.replaceAll("^\\[|\\]$", "").split(",")) {
                    if (!p.trim().isEmpty()) {
                        pictures.add(p.trim());
                    }
                }
            }
            d.timeline.add(new Object[]{now(), message, pictures});
            return d.timeline.size();
        });
        actions.put("Favorite/Add", req -> {
            Member me = me(req);
            Dinner d = dinnerById(intOf(req, "dinner_id"));
            if (!favorites.containsKey(me)) {
                favorites.put(me, new LinkedHashSet<Dinner>());
            }
            favorites.get(me).add(d);
            return true;
        });
        actions.put("Favorite/Delete", req -> {
            Member me = me(req);
            Dinner d = dinnerById(intOf(req, "dinner_id"));
            if (favorites.containsKey(me)) {
                favorites.get(me).remove(d);
            }
            return false;
        });
        actions.put("Favorite/List", req -> {
            Member me = me(req);
            List<Dinner> list = favorites.containsKey(me) ? new ArrayList<>(favorites.get(me)) : new ArrayList<Dinner>();
            return dinnerList(req, newestFirst(list), me);
        });
        actions.put("Comment/Add", req -> {
            Member me = me(req);
            Dinner d = dinnerById(intOf(req, "dinner_id"));
            String message = need(req, "message", "评论内容不能为空");
            int refId = optional(req, "ref_id") == null ? 0 : intOf(req, "ref_id");
            Comment c = new Comment();
            if (refId > 0) {
                for (Comment x : comments) {
                    if (x.id == refId && x.dinner == d) {
                        c.ref = x;
                    }
                }
                if (c.ref == null) {
                    throw new Fail("回复的评论不存在");
                }
            }
            c.id = nextId++;
            c.dinner = d;
            c.member = me;
            c.message = message;
            c.date = now();
            comments.add(c);
            return c.id;
        });
        actions.put("Comment/Mine", req -> {
            Member me = me(req);
            List<Object> out = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment c = comments.get(i);
                boolean toMe = c.member != me && (c.dinner.owner == me || (c.ref != null && c.ref.member == me));
                if (toMe) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("comment", commentDto(req, c, me));
                    o.put("comment_ref", c.ref == null ? null : commentDto(req, c.ref, me));
                    o.put("dinner", dinnerDto(req, c.dinner, me));
                    out.add(o);
                }
            }
            return out;
        });
        actions.put("Dinner/Tip", req -> {
            Dinner d = dinnerById(intOf(req, "dinner_id"));
            List<Object> out = new ArrayList<>();
            for (Tip t : d.tips) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("tip_id", t.id);
                o.put("dinner_id", d.id);
                o.put("picture", "");
                o.put("title", t.title);
                o.put("description", "打赏" + t.title);
                o.put("price", t.price);
                out.add(o);
            }
            return out;
        });
        actions.put("Dinner/WxUnifiedOrderByApp", req -> {
            Member me = me(req);
            int dinnerId = intOf(req, "dinner_id");
            int tipId = optional(req, "tip_id") == null ? 0 : intOf(req, "tip_id");
            int quantity = Math.max(1, optional(req, "quantity") == null ? 1 : intOf(req, "quantity"));
            Order order = new Order();
            order.payer = me;
            order.quantity = quantity;
            if (tipId > 0) {
                // A tip names only its tier; the dinner and payee come from it.
                for (Dinner d : dinners) {
                    for (Tip t : d.tips) {
                        if (t.id == tipId) {
                            order.tip = t;
                            order.dinner = d;
                        }
                    }
                }
                if (order.tip == null) {
                    throw new Fail("打赏项目不存在");
                }
            } else {
                order.dinner = dinnerById(dinnerId);
                if (order.dinner.beginDate < now()) {
                    throw new Fail("聚局已结束");
                }
                if (seatsTaken(order.dinner) + quantity > order.dinner.upperLimit) {
                    throw new Fail("名额已满");
                }
            }
            // This stub makes the prepay id up itself and records it only in orders. With WeChat
            // Pay, the merchant server gets the prepay id back from WeChat's unified-order call.
            order.prepayId = "wx" + token(14);
            orders.put(order.prepayId, order);
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("appid", WX_APP_ID);
            fields.put("partnerid", WX_MCH_ID);
            fields.put("prepayid", order.prepayId);
            fields.put("package", "Sign=WXPay");
            fields.put("noncestr", token(8));
            fields.put("timestamp", String.valueOf(now()));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("appId", fields.get("appid"));
            o.put("partnerId", fields.get("partnerid"));
            o.put("prepayId", fields.get("prepayid"));
            o.put("package", fields.get("package"));
            o.put("nonceStr", fields.get("noncestr"));
            o.put("timeStamp", fields.get("timestamp"));
            o.put("sign", sign(fields));
            return o;
        });
        // WeChat's notice that an order is paid: a ticket for a dinner order, a tip for a tip order.
        actions.put("Pay/WxNotify", req -> {
            // This stub reads the notice as form fields keyed by prepay_id and checks no
            // signature. WeChat Pay posts its notice as signed XML naming the merchant's
            // out_trade_no, and the merchant is expected to verify the sign field before acting on
            // it.
            Order order = orders.get(need(req, "prepay_id", "缺少 prepay_id"));
            if (order == null) {
                throw new Fail("订单不存在");
            }
            if (!"SUCCESS".equals(req.get("result_code")) || order.paid) {
                return order.prepayId;
            }
            order.paid = true;
            if (order.tip != null) {
                order.tip.paidBy.add(order.payer);
            } else {
                Ticket t = new Ticket();
                t.code = token(10);
                t.member = order.payer;
                t.dinner = order.dinner;
                t.quantity = order.quantity;
                t.price = order.dinner.price * order.quantity;
                t.payDate = now();
                tickets.add(t);
            }
            return order.prepayId;
        });
        actions.put("Dinner/MyTicket", req -> {
            Member me = me(req);
            List<Object> out = new ArrayList<>();
            for (int i = tickets.size() - 1; i >= 0; i--) {
                Ticket t = tickets.get(i);
                if (t.member == me) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("member_id", me.id);
                    o.put("pay_date", t.payDate);
                    o.put("consume_date", t.consumeDate);
                    o.put("price", t.price);
                    o.put("quantity", t.quantity);
                    o.put("qr_code", url(req, qrPath(t)));
                    o.put("dinner", dinnerDto(req, t.dinner, me));
                    o.put("is_consumed", t.consumed);
                    out.add(o);
                }
            }
            return out;
        });
    }

    private Dinner ownDinner(StandInServer.Request req) throws Fail {
        Member me = me(req);
        Dinner d = dinnerById(intOf(req, "dinner_id"));
        if (d.owner != me) {
            throw new Fail("只有发起人可以编辑聚局");
        }
        return d;
    }

    /** A copy of seed JSON with every "/…" text made an absolute URL on this server. */
    private static JsonElement expandUrls(StandInServer.Request req, JsonElement el) {
        if (el.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : el.getAsJsonArray()) {
                out.add(expandUrls(req, x));
            }
            return out;
        }
        if (el.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                out.add(e.getKey(), expandUrls(req, e.getValue()));
            }
            return out;
        }
        if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString() && el.getAsString().startsWith("/")) {
            return new com.google.gson.JsonPrimitive(url(req, el.getAsString()));
        }
        return el;
    }
}
