package stub.server;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the vendor's server (buddy_interface), run in-process on 127.0.0.1 at a free port.
 * It reads the DES-encrypted "cipher" header and body the app sends, keeps users, watches and
 * everything set in memory, and answers in the vendor's JSON envelope. What a watch itself reports
 * (position, steps, power, messages) comes from the Java API below, called by a test or AppStart.
 */
public class BuddyServer {

    /** The protocol key (the literal NetUtil passes to Util1.encrypt). */
    public static final String KEY = "CIPHER_KEY_PLACEHOLDER";
    /** Messages per /msg/list page. */
    public static final int PAGE_SIZE = 10;
    /** Latest messages on the home screen (/msg/index). */
    public static final int INDEX_SIZE = 5;
    /** Hobby options of /child/interests: id, name. */
    public static final String[][] INTERESTS = {{"1", "足球"}, {"2", "篮球"}, {"3", "绘画"}, {"4", "音乐"},
            {"5", "游泳"}, {"6", "阅读"}, {"7", "舞蹈"}, {"8", "棋类"}};
    /** Every path answered. */
    public static final Set<String> PATHS = new LinkedHashSet<String>(Arrays.asList(("/sys/welcome /sys/update "
            + "/sys/upload /sys/config /sys/feedback /reg/isreg /reg/sms /reg/register /reg/login /reg/resetpwd "
            + "/user/role /user/resetcid /user/setinfo /user/getconfig /user/setconfig /user/setrelation /watch/list "
            + "/watch/binfo /watch/authcode /watch/bind /watch/cancelbind /watch/close /watch/call /watch/now "
            + "/watch/monitor /watch/getvoice /watch/setvoice /watch/quiet /watch/quietstate /watch/getpattern "
            + "/watch/setpattern /watch/getbell /watch/setbell /watch/editbell /watch/delbell /child/info "
            + "/child/getinfo /child/setinfo /child/interests /home/list /home/del /home/mchange /home/invite "
            + "/home/getkinshipnum /home/setkinshipnum /loc/current /loc/history /loc/list /msg/index /msg/list "
            + "/safe/list /safe/setsquare /safe/del /pay/payinfo /pay/createorder").split(" ")));
    /** Paths whose answer depends on the user: an unknown uuid gets "888". */
    static final Set<String> USER_PATHS = new HashSet<String>(Arrays.asList(("/user/role /user/resetcid "
            + "/user/setinfo /user/getconfig /user/setconfig /user/setrelation /watch/list /watch/binfo /watch/bind "
            + "/watch/cancelbind /home/del /home/mchange /home/invite /sys/feedback /child/getinfo").split(" ")));
    /** Stays: reports closer than this (metres) to the stay's first report belong to it. */
    static final double STAY_METRES = 200;

    /** A registered account. */
    public static class User {
        public String phone, pwd, uuid, cid = "", face = "", current = "";
        /** do-not-disturb (/user/setconfig) */
        public String disturb = "0", start = "", end = "", trail = "";
    }

    /** A user bound to a watch: role "2" admin, "1" member. */
    public static class Member {
        public String id, role, relationship = "", memo = "", authcode = "";
        public User user;
    }

    /** A watch, its child's profile, its settings and what it reported. */
    public static class Watch {
        /** sim: the SIM number; operator: "1"/"11" China Mobile, "2"/"21" China Unicom; authcode: pending approval */
        public String id, sim, operator = "1", authcode;
        /** the child's profile; face an upload URL (relative or absolute); blue its Bluetooth address */
        public String name = "", birthday = "", sex = "", height = "", weight = "", grade = "", face = "", blue = "";
        public final Set<String> interests = new LinkedHashSet<String>(), invites = new LinkedHashSet<String>();
        public final List<Member> members = new ArrayList<Member>();
        public String quick1 = "", quick2 = "", quick3 = "";
        public final List<String> kinship = new ArrayList<String>();
        public final List<Bell> bells = new ArrayList<Bell>();
        public final List<Zone> zones = new ArrayList<Zone>();
        public String pattern = "", volume = "3", quiet = "0", power = "";
        public final List<Msg> msgs = new ArrayList<Msg>();
        public final List<Report> reports = new ArrayList<Report>();
        public final Map<String, Day> days = new HashMap<String, Day>();
        /** commands sent to the watch: "now", "call", "close", "monitor:NUMBER" */
        public final List<String> commands = new ArrayList<String>();
        /** plan: end date yyyy.MM.dd, type, call and voice-pack seconds, call seconds used */
        public String endtime, tcType = "", tcSc = "0", yySc = "0", watchtime = "0", curwatchtime = "0";
        /** when service started (protectday counts from it) */
        public long since = System.currentTimeMillis();
    }

    public static class Bell { public String id, name, time, type, status; }
    public static class Zone { public String id, name, memo, radius, latitude, longitude; }
    public static class Msg { public String time, type, content, latitude, longitude, memo; }
    public static class Report { public String time, latitude, longitude, type, memo; }
    public static class Day { public int steps, calorie; public double distance; }
    public static class Feedback { public String phone, type, content, time; }
    public static class Order { public String id, watchid, phone, paytype, money, time, purpose; }
    static class Update { String version, type, title, content; byte[] apk; }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Watch> watches = new LinkedHashMap<String, Watch>();
    private final Map<String, String> codes = new HashMap<String, String>(), sms = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<Feedback> feedback = new ArrayList<Feedback>();
    private final List<Order> orders = new ArrayList<Order>();
    private final Random random = new Random();
    private Update update;
    private int seq;
    private String mallUrl, splash, splashMd5;
    private HttpServer http;
    private ExecutorService pool;
    private String base;

    // ---------------------------------------------------------------- lifecycle

    /** Starts on 127.0.0.1 at a free port; returns the base URL "http://127.0.0.1:PORT/buddy_interface". */
    public synchronized String start() throws java.io.IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BuddyServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/buddy_interface", this::exchange);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/buddy_interface";
        return base;
    }

    /** The base URL (null before start). */
    public String url() { return base; }

    /** Stops the server. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- Java API (tests, AppStart)

    /** Registers an account. */
    public synchronized User addUser(String phone, String password) {
        User u = new User();
        u.phone = phone;
        u.pwd = password;
        u.uuid = UUID.randomUUID().toString().replace("-", "");
        users.put(phone, u);
        return u;
    }

    /** Adds a watch with its SIM number; set the child's profile and plan on the returned object. */
    public synchronized Watch addWatch(String watchid, String simMobile) {
        Watch w = new Watch();
        w.id = watchid;
        w.sim = simMobile;
        w.endtime = new SimpleDateFormat("yyyy.MM.dd").format(new Date(w.since + 365L * 86400000L));
        watches.put(watchid, w);
        return w;
    }

    /** Binds a registered user to a watch with role "2" (admin) or "1"; it becomes the user's current watch. */
    public synchronized Member bindUser(String phone, String watchid, String role, String relationship) {
        return bind(users.get(phone), watches.get(watchid), role, relationship, "");
    }

    /** The watch reports a position (time "yyyy-MM-dd HH:mm:ss", null = now; type "1" GPS, "2" network). */
    public synchronized void watchReports(String watchid, String time, double lat, double lng, String type,
            String memo) {
        Report r = new Report();
        r.time = time == null ? now() : time;
        r.latitude = num(lat);
        r.longitude = num(lng);
        r.type = type;
        r.memo = memo == null ? "" : memo;
        watches.get(watchid).reports.add(r);
    }

    /** The watch reports a day's totals (day "yyyyMMdd", null = today). */
    public synchronized void watchSteps(String watchid, String day, int steps, double distanceKm, int calorie) {
        Day d = new Day();
        d.steps = steps;
        d.distance = distanceKm;
        d.calorie = calorie;
        watches.get(watchid).days.put(day == null ? today() : day, d);
    }

    /** The watch reports its battery level (percent). */
    public synchronized void watchPower(String watchid, int power) {
        watches.get(watchid).power = String.valueOf(power);
    }

    /** The watch sends a message (type "1".."10" as MapBean; time null = now; lat/lng/memo may be ""). */
    public synchronized void watchMessage(String watchid, String time, String type, String content,
            String lat, String lng, String memo) {
        Msg m = new Msg();
        m.time = time == null ? now() : time;
        m.type = type;
        m.content = content;
        m.latitude = lat == null ? "" : lat;
        m.longitude = lng == null ? "" : lng;
        m.memo = memo == null ? "" : memo;
        watches.get(watchid).msgs.add(m);
    }

    /** Registers a release /sys/update offers to an older app (updatetype "1" forced, "2" optional). */
    public synchronized void registerUpdate(String version, String updatetype, String title, String content,
            byte[] apk) {
        update = new Update();
        update.version = version;
        update.type = updatetype;
        update.title = title;
        update.content = content;
        update.apk = apk;
    }

    /** Stores a file as /sys/upload does; returns its absolute URL. */
    public synchronized String upload(byte[] data) { return abs(store(data)); }

    /** The bytes stored under an upload URL (absolute or relative), or null. */
    public synchronized byte[] uploaded(String url) {
        return files.get(url.startsWith(base) ? url.substring(base.length()) : url);
    }

    /** The splash picture: stored as upload does, its address and MD5 then answered by /sys/welcome. */
    public synchronized void setSplash(byte[] data) {
        splash = abs(store(data));
        splashMd5 = md5(data);
    }

    /** Mall address /sys/config answers; null (default) = the page this server serves. */
    public synchronized void setMallUrl(String url) { mallUrl = url; }

    /** The last code texted to a phone (registration, reset, approval), or null. */
    public synchronized String lastSms(String phone) { return sms.get(phone); }

    /** The account of a phone, or null. */
    public synchronized User user(String phone) { return users.get(phone); }

    /** A watch, or null. */
    public synchronized Watch watch(String watchid) { return watches.get(watchid); }

    /** Feedback received, in order. */
    public synchronized List<Feedback> feedback() { return new ArrayList<Feedback>(feedback); }

    /** Orders created, in order. */
    public synchronized List<Order> orders() { return new ArrayList<Order>(orders); }

    /** Decrypts a cipher header or body: DES/ECB/PKCS5 with KEY, standard Base64, UTF-8. */
    public static String decrypt(String text) throws java.security.GeneralSecurityException {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws java.io.IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/buddy_interface".length());
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req r;
            try {
                r = new Req(ex.getRequestHeaders().getFirst("cipher"), body);
            } catch (java.security.GeneralSecurityException | RuntimeException e) {
                r = null; // not this protocol's cipher, or no JSON inside
            }
            Map<String, Object> reply = r == null ? err("请求无法解析") : answer(path, r);
            send(ex, HttpURLConnection.HTTP_OK, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] data) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private void serveFile(HttpExchange ex, String path) throws Exception {
        byte[] data = null;
        String type = "application/octet-stream";
        synchronized (this) {
            if (path.startsWith("/upload/")) {
                data = files.get(path);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.startsWith("/qr/") && path.endsWith(".png")) {
                String id = path.substring(4, path.length() - 4);
                if (watches.containsKey(id)) {
                    data = Png.of(new QRCodeWriter().encode(id, BarcodeFormat.QR_CODE, 240, 240));
                    type = "image/png";
                }
            } else if (update != null && path.equals("/apk/" + update.version + ".apk")) {
                data = update.apk;
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/mall.html")) {
                data = ("<html><head><meta charset=\"utf-8\"><title>星空旗舰店</title></head>"
                        + "<body><h1>星空旗舰店</h1><p>儿童手表及配件</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=UTF-8";
            }
        }
        if (data == null) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, HttpURLConnection.HTTP_OK, type, data);
        }
    }

    /** One request: the decrypted header fields and the JSON body. */
    static class Req {
        final Map<String, String> head = new HashMap<String, String>();
        final Map<String, Object> body;

        Req(String cipher, String body) throws java.security.GeneralSecurityException {
            if (cipher != null && !cipher.isEmpty()) {
                for (String kv : decrypt(cipher).split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) head.put(kv.substring(0, i), kv.substring(i + 1));
                }
            }
            this.body = body.trim().isEmpty() ? new HashMap<String, Object>() : JSON.parseObject(decrypt(body));
        }

        /** A body value (else the header's), trimmed; "" when absent. */
        String get(String k) {
            Object v = body.containsKey(k) ? body.get(k) : head.get(k);
            return v == null ? "" : v.toString().trim();
        }

        boolean has(String k) { return body.get(k) != null; }
    }

    // ---------------------------------------------------------------- paths

    private synchronized Map<String, Object> answer(String path, Req r) {
        if (!PATHS.contains(path)) {
            System.err.println("BuddyServer: unknown path " + path);
            return err("未知接口");
        }
        User me = byUuid(r.head.get("uuid"));
        if (me == null && USER_PATHS.contains(path)) {
            return obj("msg", msg("888", "登录已失效，请重新登录"));
        }
        Watch w = watches.get(r.get("watchid"));
        switch (path) {
        // accounts
        case "/sys/welcome": {
            Map<String, Object> m = put(ok(), "holdTime", "1"); // seconds the splash stays
            return splash == null ? m : put(m, "url", splash, "md5", splashMd5);
        }
        case "/reg/isreg": return put(ok(), "result", users.containsKey(r.get("mobile")) ? "1" : "0");
        case "/reg/sms": return regSms(r);
        case "/reg/register": return register(r);
        case "/reg/login": {
            User u = users.get(r.get("mobile"));
            if (u == null || !u.pwd.equals(r.get("pwd"))) return err("用户名或密码错误");
            if (!r.get("clientid").isEmpty()) u.cid = r.get("clientid");
            return session(u);
        }
        case "/reg/resetpwd": {
            User u = users.get(r.get("mobile"));
            if (u == null) return err("该手机号未注册");
            if (!useCode(u.phone, r.get("authcode"))) return err("验证码错误");
            if (r.get("newpwd").isEmpty()) return err("密码不能为空");
            u.pwd = r.get("newpwd");
            return session(u);
        }
        case "/sys/update": return sysUpdate(r);
        case "/sys/upload": {
            byte[] data = Base64.getMimeDecoder().decode(r.get("filebase64"));
            if (data.length == 0) return err("上传失败");
            return put(ok(), "url", store(data), "shost", base);
        }
        case "/sys/config": return put(ok(), "mallurl", mallUrl != null ? mallUrl : base + "/mall.html");
        default:
        }
        switch (path) {
        case "/user/resetcid":
            if (!r.get("clientid").isEmpty()) me.cid = r.get("clientid");
            return ok();
        case "/user/setinfo":
            if (!r.get("faceurl").isEmpty()) me.face = r.get("faceurl");
            return ok();
        case "/user/getconfig": return put(ok(), "disturb", me.disturb, "start", me.start, "end", me.end, "trail", me.trail);
        case "/user/setconfig":
            me.disturb = r.get("disturb");
            me.start = r.get("start");
            me.end = r.get("end");
            me.trail = r.get("trail");
            return ok("设置成功");
        case "/sys/feedback": {
            if (r.get("content").isEmpty()) return err("反馈内容不能为空");
            Feedback f = new Feedback();
            f.phone = me.phone;
            f.type = r.get("type");
            f.content = r.get("content");
            f.time = now();
            feedback.add(f);
            return ok("感谢您的反馈");
        }
        case "/watch/list": {
            List<Object> list = new ArrayList<Object>();
            for (Watch x : watches.values()) {
                Member m = member(x, me);
                if (m != null) list.add(obj("watchid", x.id, "mobile", x.sim,
                        "faceurl", abs(x.face), "qrcodeurl", qr(x), "role", m.role, "relationship", m.relationship));
            }
            return put(ok(), "watches", list);
        }
        case "/home/del": case "/home/mchange": return homeAdmin(path, r, me);
        case "/safe/del":
            for (Watch x : watches.values()) {
                for (Zone z : x.zones) {
                    if (z.id.equals(r.get("id"))) {
                        x.zones.remove(z);
                        return ok("删除成功");
                    }
                }
            }
            return err("安全区域不存在");
        default:
        }
        if (w == null) return err("手表不存在");
        Member mine = member(w, me);
        switch (path) {
        case "/user/role":
            if (mine == null) return err("您未绑定该手表");
            return put(ok(), "role", mine.role, "name", w.name);
        case "/user/setrelation":
            if (mine == null) return err("您未绑定该手表");
            if (!r.get("authcode").isEmpty() && !r.get("authcode").equals(mine.authcode)) return err("验证码错误");
            if (!r.get("relationship").isEmpty()) mine.relationship = r.get("relationship");
            mine.memo = r.get("memo");
            return ok("修改成功");
        case "/watch/binfo": {
            Member admin = admin(w);
            return put(ok(), "bindcount", String.valueOf(w.members.size()), "mobile", admin == null ? "" : admin.user.phone,
                    "isinvited", w.invites.contains(me.phone) ? "1" : "0",
                    "manager", admin == null ? "" : admin.relationship.isEmpty() ? "管理员" : admin.relationship);
        }
        case "/watch/authcode": {
            Member admin = admin(w);
            if (admin == null) return err("该手表还没有管理员");
            w.authcode = code();
            text(admin.user.phone, w.authcode);
            return ok("验证码已发送给管理员");
        }
        case "/watch/bind": {
            if (mine != null) return err("您已绑定该手表");
            String role = admin(w) == null ? "2" : "1";
            if (role.equals("1") && !w.invites.remove(me.phone)) {
                // anyone but the first binder or an invited number needs the code sent to the manager
                if (w.authcode == null || !w.authcode.equals(r.get("authcode"))) return err("验证码错误");
                w.authcode = null;
            }
            bind(me, w, role, r.get("relationship"), r.get("authcode"));
            return ok("绑定成功");
        }
        case "/watch/cancelbind":
            if (mine == null) return err("您未绑定该手表");
            if (mine.role.equals("2") && w.members.size() > 1) return err("管理员不能解绑，请先转让管理员");
            w.members.remove(mine);
            return ok("解除绑定成功");
        case "/watch/close": return command(w, "close", "远程关机成功");
        case "/watch/call": return command(w, "call", "成功");
        case "/watch/now": return command(w, "now", "定位指令已发送");
        case "/watch/monitor":
            String back = r.get("mobile").isEmpty() && me != null ? me.phone : r.get("mobile");
            return command(w, "monitor:" + back, "手表即将回拨");
        case "/watch/getvoice": return put(ok(), "level", w.volume);
        case "/watch/setvoice":
            w.volume = r.get("level");
            return ok("设置成功");
        case "/watch/quiet":
            w.quiet = r.get("type");
            return ok("设置成功");
        case "/watch/quietstate": return put(ok(), "type", w.quiet);
        case "/watch/getpattern": return put(ok(), "pattern", w.pattern);
        case "/watch/setpattern":
            w.pattern = r.get("pattern");
            return ok("设置成功");
        case "/watch/getbell": {
            List<Object> list = new ArrayList<Object>();
            for (Bell b : w.bells) {
                list.add(obj("id", b.id, "name", b.name, "time", b.time,
                        "type", b.type, "status", b.status));
            }
            return put(ok(), "bells", list);
        }
        case "/watch/setbell": case "/watch/editbell": {
            Bell b = null;
            for (Bell x : w.bells) if (x.id.equals(r.get("id"))) b = x;
            if (b == null) {
                if (path.equals("/watch/editbell")) return err("闹钟不存在");
                b = new Bell();
                b.id = String.valueOf(++seq);
                w.bells.add(b);
            }
            if (r.has("name")) b.name = r.get("name");
            if (r.has("time")) b.time = r.get("time");
            if (r.has("type")) b.type = r.get("type");
            if (r.has("state") || b.status == null) b.status = r.get("state");
            return ok("设置成功");
        }
        case "/watch/delbell":
            for (Iterator<Bell> it = w.bells.iterator(); it.hasNext();) {
                if (it.next().id.equals(r.get("id"))) {
                    it.remove();
                    return ok("删除成功");
                }
            }
            return err("闹钟不存在");
        case "/child/info":
            return put(ok(), "birthday", w.birthday, "blue", w.blue, "faceurl", abs(w.face), "grade", w.grade,
                    "height", w.height, "name", w.name, "qrcodeurl", qr(w), "sex", w.sex, "weight", w.weight);
        case "/child/getinfo": {
            List<Object> list = new ArrayList<Object>();
            for (String[] i : INTERESTS) {
                if (w.interests.contains(i[0])) list.add(obj("id", i[0], "name", i[1]));
            }
            return put(ok(), "birthday", w.birthday, "grade", w.grade, "height", w.height, "name", w.name, "sex", w.sex,
                    "weight", w.weight, "qrcodeurl", qr(w), "blue", w.blue, "faceurl", abs(w.face),
                    "relationship", mine == null ? "" : mine.relationship, "interests", list);
        }
        case "/child/setinfo":
            w.name = keep(r, "name", w.name);
            w.birthday = keep(r, "birthday", w.birthday);
            w.sex = keep(r, "sex", w.sex);
            w.height = keep(r, "height", w.height);
            w.weight = keep(r, "weight", w.weight);
            w.grade = keep(r, "grade", w.grade);
            w.face = keep(r, "faceurl", w.face);
            if (r.has("interests")) {
                w.interests.clear();
                for (String id : r.get("interests").split(",")) if (!id.trim().isEmpty()) w.interests.add(id.trim());
            }
            return ok("修改成功");
        case "/child/interests": {
            List<Object> list = new ArrayList<Object>();
            for (String[] i : INTERESTS) {
                list.add(obj("id", i[0], "name", i[1],
                        "checked", w.interests.contains(i[0]) ? "1" : "0"));
            }
            return put(ok(), "interests", list);
        }
        case "/home/list": {
            List<Object> list = new ArrayList<Object>();
            for (Member m : w.members) {
                list.add(obj("id", m.id, "faceurl", abs(m.user.face),
                        "relationship", m.relationship, "mobile", m.user.phone, "role", m.role, "userid", m.user.uuid));
            }
            return put(ok(), "members", list);
        }
        case "/home/invite":
            if (mine == null || !mine.role.equals("2")) return err("只有管理员可以邀请");
            if (r.get("mobile").isEmpty()) return err("手机号不能为空");
            if (!r.get("mobile").matches("1\\d{10}")) return err("手机号格式不正确");
            w.invites.add(r.get("mobile"));
            System.out.println("SMS to " + r.get("mobile") + ": 邀请您关注手表 " + w.id);
            return ok("邀请成功");
        case "/home/getkinshipnum": {
            List<Object> list = new ArrayList<Object>();
            for (String k : w.kinship) list.add(obj("mobile", k));
            return put(ok(), "quick1", w.quick1, "quick2", w.quick2, "quick3", w.quick3, "kinshipNums", list);
        }
        case "/home/setkinshipnum":
            w.quick1 = r.get("quick1");
            w.quick2 = r.get("quick2");
            w.quick3 = r.get("quick3");
            w.kinship.clear();
            for (String k : r.get("kinshipnums").split(";")) if (!k.trim().isEmpty()) w.kinship.add(k.trim());
            return ok("保存成功");
        case "/loc/current": return current(w);
        case "/loc/history": case "/loc/list": return day(path, w, r.get("date"));
        case "/msg/index": {
            Day d = w.days.get(today());
            List<Msg> all = newest(w);
            return put(ok(), "step", d == null ? "0" : String.valueOf(d.steps), "distance", d == null ? "0" : num(d.distance),
                    "protectday", protectday(w), "power", w.power,
                    "msgs", msgList(all.subList(0, Math.min(INDEX_SIZE, all.size()))));
        }
        case "/msg/list": {
            List<Msg> all = newest(w);
            int p = r.get("p").matches("\\d{1,6}") ? Integer.parseInt(r.get("p")) : 1;
            int m = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int from = Math.min(all.size(), Math.max(0, (p - 1) * PAGE_SIZE));
            Map<String, Object> page = obj("p", String.valueOf(p), "m", String.valueOf(m));
            return put(ok(), "msgs", msgList(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))), "page", page);
        }
        case "/safe/list": {
            List<Object> list = new ArrayList<Object>();
            for (Zone z : w.zones) {
                list.add(obj("id", z.id, "name", z.name, "memo", z.memo,
                        "radius", z.radius, "latitude", z.latitude, "longitude", z.longitude));
            }
            return put(ok(), "squares", list);
        }
        case "/safe/setsquare": {
            Zone z = null;
            for (Zone x : w.zones) if (x.id.equals(r.get("id"))) z = x;
            if (z == null) {
                if (!r.get("id").isEmpty()) return err("安全区域不存在");
                z = new Zone();
                z.id = String.valueOf(++seq);
                w.zones.add(z);
            }
            z.name = r.get("name");
            z.memo = r.get("memo");
            z.radius = r.get("radius");
            z.latitude = r.get("latitude");
            z.longitude = r.get("longitude");
            return ok("保存成功");
        }
        case "/pay/payinfo": {
            int warn = 0, calls = 0;
            for (Msg m : w.msgs) {
                if (m.type.equals("5")) warn++;
                if (m.type.equals("6") || m.type.equals("7")) calls++;
            }
            return put(ok(), "name", w.name, "faceurl", abs(w.face), "endtime", w.endtime, "protectday", protectday(w),
                    "locationnum", String.valueOf(w.reports.size()), "warnnum", String.valueOf(warn),
                    "watchtime", w.watchtime, "mobiletime", String.valueOf(calls), "curwatchtime", w.curwatchtime,
                    "tcType", w.tcType, "tcSc", w.tcSc, "yySc", w.yySc);
        }
        case "/pay/createorder": {
            Order o = new Order();
            o.id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq);
            o.watchid = w.id;
            o.phone = me == null ? "" : me.phone;
            o.paytype = r.get("paytype");
            o.money = r.get("money");
            o.time = r.get("time");
            o.purpose = r.get("purpose");
            orders.add(o);
            return put(ok(), "id", o.id);
        }
        default:
            System.err.println("BuddyServer: unknown path " + path);
            return err("未知接口");
        }
    }

    /** /home/del (id) and /home/mchange (id = the admin's member id, tid = the new admin's): admin only. */
    private Map<String, Object> homeAdmin(String path, Req r, User me) {
        Member target = byMember(r.get("id"));
        if (target == null) return err("成员不存在");
        Watch w = watchOf(target);
        Member mine = member(w, me);
        if (mine == null || !mine.role.equals("2")) return err("只有管理员可以操作");
        if (path.equals("/home/del")) {
            if (target == mine) return err("不能删除自己");
            w.members.remove(target);
            return ok("删除成功");
        }
        Member newAdmin = byMember(r.get("tid"));
        if (target != mine || newAdmin == null || watchOf(newAdmin) != w) return err("成员不存在");
        target.role = "1";
        newAdmin.role = "2";
        return ok("操作成功");
    }

    private Map<String, Object> regSms(Req r) {
        String mobile = r.get("mobile");
        if (mobile.isEmpty()) return err("手机号不能为空");
        boolean known = users.containsKey(mobile);
        if ("1".equals(r.get("type")) && known) return err("该手机号已注册");
        if ("2".equals(r.get("type")) && !known) return err("该手机号未注册");
        codes.put(mobile, code());
        text(mobile, codes.get(mobile));
        return ok("验证码已发送");
    }

    private Map<String, Object> register(Req r) {
        String mobile = r.get("mobile");
        if (mobile.isEmpty()) return err("手机号不能为空");
        if (users.containsKey(mobile)) return err("该手机号已注册");
        if (!useCode(mobile, r.get("authcode"))) return err("验证码错误");
        if (r.get("pwd").isEmpty()) return err("密码不能为空");
        User u = addUser(mobile, r.get("pwd"));
        u.cid = r.get("client_id");
        return session(u);
    }

    private Map<String, Object> sysUpdate(Req r) {
        if (update == null || compare(update.version, r.head.get("v")) <= 0) {
            // nothing newer: the release the app runs, type "0" (neither forced nor offered)
            return put(ok("已是最新版本"), "content", "", "downloadurl", "", "flen", "0", "fmd5", "",
                    "showversion", r.get("v"), "tarversion", r.get("v"), "title", "", "updatetype", "0");
        }
        return put(ok(), "content", update.content, "downloadurl", base + "/apk/" + update.version + ".apk",
                "flen", String.valueOf(update.apk.length), "fmd5", md5(update.apk), "showversion", update.version,
                "tarversion", update.version, "title", update.title, "updatetype", update.type);
    }

    private Map<String, Object> current(Watch w) {
        List<List<Report>> stays = stays(sorted(w.reports, null));
        if (stays.isEmpty()) return err("手表尚未上报位置，请稍后再试");
        List<Report> stay = stays.get(stays.size() - 1);
        Report last = stay.get(stay.size() - 1);
        Day d = w.days.get(today());
        int calorie = d == null ? 0 : d.calorie;
        return put(ok(), "endtime", last.time, "faceurl", abs(w.face), "latitude", last.latitude,
                "longitude", last.longitude, "memo", last.memo, "name", w.name, "starttime", stay.get(0).time,
                "calorie", String.valueOf(calorie), "comparefood", food(calorie),
                "step", d == null ? "0" : String.valueOf(d.steps), "power", w.power, "sex", w.sex, "age", age(w.birthday),
                "height", w.height, "mobile", w.sim, "telecomsOperator", w.operator);
    }

    /** /loc/history (the day's stays and totals) and /loc/list (the day's points). */
    private Map<String, Object> day(String path, Watch w, String date) {
        if (!date.matches("\\d{8}")) return err("日期格式错误");
        List<Report> rs = sorted(w.reports, date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6));
        List<Object> list = new ArrayList<Object>();
        if (path.equals("/loc/list")) {
            for (Report x : rs) {
                list.add(obj("latitude", x.latitude, "longitude", x.longitude,
                        "time", x.time, "type", x.type));
            }
            return put(ok(), "faceurl", abs(w.face), "locs", list);
        }
        for (List<Report> s : stays(rs)) {
            list.add(obj("starttime", s.get(0).time,
                    "endtime", s.get(s.size() - 1).time, "longitude", s.get(0).longitude,
                    "latitude", s.get(0).latitude, "memo", s.get(0).memo));
        }
        Day d = w.days.get(date);
        int calorie = d == null ? 0 : d.calorie;
        return put(ok(), "locs", list, "step", d == null ? "0" : String.valueOf(d.steps),
                "calorie", String.valueOf(calorie), "comparefood", food(calorie));
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> session(User u) {
        return put(ok(), "uuid", u.uuid, "watchid", currentWatch(u));
    }

    private String currentWatch(User u) {
        Watch current = watches.get(u.current);
        if (current != null && member(current, u) != null) return current.id;
        for (Watch x : watches.values()) if (member(x, u) != null) return x.id;
        return "";
    }

    private Member bind(User u, Watch w, String role, String relationship, String authcode) {
        Member m = new Member();
        m.id = String.valueOf(++seq);
        m.user = u;
        m.role = role;
        m.relationship = relationship == null ? "" : relationship;
        m.authcode = authcode;
        w.members.add(m);
        u.current = w.id;
        return m;
    }

    private Map<String, Object> command(Watch w, String command, String text) {
        w.commands.add(command);
        return ok(text);
    }

    private User byUuid(String uuid) {
        for (User u : users.values()) if (u.uuid.equals(uuid)) return u;
        return null;
    }

    private static Member member(Watch w, User u) {
        for (Member m : w.members) if (m.user == u) return m;
        return null;
    }

    private static Member admin(Watch w) {
        for (Member m : w.members) if (m.role.equals("2")) return m;
        return null;
    }

    private Member byMember(String id) {
        for (Watch w : watches.values()) for (Member m : w.members) if (m.id.equals(id)) return m;
        return null;
    }

    private Watch watchOf(Member m) {
        for (Watch w : watches.values()) if (w.members.contains(m)) return w;
        return null;
    }

    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    /** The 32-digit MD5 hex of data. */
    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String code() { return String.valueOf(1000 + random.nextInt(9000)); }

    /** "Texts" a code to a phone: printed as the message the phone would get. */
    private void text(String phone, String code) {
        sms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private String store(byte[] data) {
        boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        String url = "/upload/" + (++seq) + (png ? ".png" : ".jpg");
        files.put(url, data);
        return url;
    }

    /** A stored (relative) address as the absolute URL the app loads. */
    private String abs(String url) {
        if (url == null) return "";
        return url.startsWith("/") ? base + url : url;
    }

    private String qr(Watch w) { return base + "/qr/" + w.id + ".png"; }

    private static String keep(Req r, String key, String old) { return r.get(key).isEmpty() ? old : r.get(key); }

    /** Messages newest first (equal times: the later one first). */
    private static List<Msg> newest(Watch w) {
        List<Msg> all = new ArrayList<Msg>(w.msgs);
        Collections.reverse(all);
        all.sort((a, b) -> b.time.compareTo(a.time));
        return all;
    }

    private static List<Object> msgList(List<Msg> msgs) {
        List<Object> list = new ArrayList<Object>();
        for (Msg m : msgs) {
            list.add(obj("content", m.content, "latitude", m.latitude,
                    "longitude", m.longitude, "memo", m.memo, "time", m.time, "type", m.type));
        }
        return list;
    }

    /** Reports in time order, only those of a day ("yyyy-MM-dd") when day is not null. */
    private static List<Report> sorted(List<Report> reports, String day) {
        List<Report> list = new ArrayList<Report>();
        for (Report x : reports) if (day == null || x.time.startsWith(day)) list.add(x);
        list.sort((a, b) -> a.time.compareTo(b.time));
        return list;
    }

    /** Groups consecutive reports into stays: each within STAY_METRES of its stay's first report. */
    private static List<List<Report>> stays(List<Report> rs) {
        List<List<Report>> stays = new ArrayList<List<Report>>();
        for (Report x : rs) {
            List<Report> s = stays.isEmpty() ? null : stays.get(stays.size() - 1);
            if (s == null || metres(s.get(0), x) > STAY_METRES) {
                s = new ArrayList<Report>();
                stays.add(s);
            }
            s.add(x);
        }
        return stays;
    }

    private static double metres(Report a, Report b) {
        double la1 = Math.toRadians(Double.parseDouble(a.latitude)), la2 = Math.toRadians(Double.parseDouble(b.latitude));
        double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(b.longitude) - Double.parseDouble(a.longitude));
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Calories as apples (about 95 kcal each). */
    private static String food(int calorie) {
        return calorie <= 0 ? "" : "相当于" + num(Math.round(calorie / 9.5) / 10.0) + "个苹果";
    }

    private static String age(String birthday) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "0";
        }
    }

    private static String protectday(Watch w) {
        return String.valueOf((System.currentTimeMillis() - w.since) / 86400000L + 1);
    }

    /** Compares dotted versions numerically ("1.10" > "1.9"); missing parts count as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\D+"), y = (b == null ? "" : b).split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static String num(double d) { return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String today() { return new SimpleDateFormat("yyyyMMdd").format(new Date()); }

    private static Map<String, Object> msg(String code, String text) {
        return obj("rstcode", code, "rsttext", text);
    }

    private static Map<String, Object> ok() { return ok("成功"); }

    private static Map<String, Object> ok(String text) { return obj("msg", msg("1", text)); }

    private static Map<String, Object> err(String text) { return obj("msg", msg("0", text)); }

    private static Map<String, Object> obj(Object... kv) { return put(new LinkedHashMap<String, Object>(), kv); }

    private static Map<String, Object> put(Map<String, Object> map, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return map;
    }
}
