/*
 * Stand-in for the watch service (the real one commands the watches and can't be had): a plain
 * HTTP server on the JDK's com.sun.net.httpserver, loopback only, port chosen at start. It answers
 * each module/apiName the app posts to (baseUrl/<module>/<apiName>/<deviceId>, form or multipart
 * bodies, JSON answers with "r" = 1 for success), keeps in memory what the app sends, and serves
 * the files it holds under /files/<name>.
 */
package com.pridanor.together.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.pridanor.together.utils.encoding.StringEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in watch service. {@link #start()} binds it to 127.0.0.1 on a free port and points the
 * client at it through the system property "together.baseUrl". It is seeded with one parent
 * account and one watch bound to it; everything else starts empty.
 */
public class WatchServer implements HttpHandler {

    /**
     * Seed parent: login account (a mobile number), the password as typed and as the app sends it.
     * User ids start above 10000 and 10001, the app's notice channels (ToroApplication.notifyId*).
     */
    public static final String ACCOUNT = "13800138000";
    public static final String PASSWORD_TYPED = "123456";
    public static final String PASSWORD = StringEncoder.encode(PASSWORD_TYPED);
    public static final int USER_ID = 10101;
    public static final String USER_NICK = "Parent";
    /** Seed watch: id, serial number, SIM number, binding password (typed, sent as is) and place. */
    public static final int WATCH_ID = 20001;
    public static final String WATCH_SN = "TW2000100001";
    public static final String WATCH_NUMBER = "13900139000";
    public static final String WATCH_PASSWORD = "123456";
    public static final String WATCH_NICK = "Baby";
    public static final double WATCH_LON = 116.397128, WATCH_LAT = 39.916527;
    /** Device types: the parent's phone, the watch (a locator) and a GPS device (shown on its own map). */
    public static final int TYPE_PHONE = 4, TYPE_WATCH = 7, TYPE_GPS = 0;
    /** Name of the software update package served under /files/. */
    public static final String UPDATE_FILE = "update.apk";

    /** Test switches: login offers a software update (type_id 1); login answers 107 (account changed). */
    public boolean offerUpdate;
    public boolean accountChanged;
    /** The last verification code sent, as if read from the SMS, or the password a watch shows (sendPwd). */
    public String lastCode;
    /** http://127.0.0.1:port */
    public String baseUrl;

    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final long DAY = 24L * 3600 * 1000;

    private HttpServer http;
    private final Random random = new Random();
    private long seq = 1;
    private int nextUserId = USER_ID + 1;
    private final Map<Integer, Dev> devs = new LinkedHashMap<Integer, Dev>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> sysMsgs = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> actives = new ArrayList<Map<String, Object>>();
    /** What was shared into the family circle (check-ins with place and photo, and their comments). */
    private final List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> wifiAps = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    private int lastLogin;
    /**
     * Time of the product configuration in seconds (the app reads the saved "t" as an int); a
     * login with an older cfg_id is told to fetch it.
     */
    private final long configTime = System.currentTimeMillis() / 1000;

    /** A phone user or a watch, as the service keeps it. */
    static class Dev {
        int id, type, sex, admin, power = 80, mode = 1, trace, guardAlert;
        String account = "", password = "", nick = "", mobile = "", mobile2 = "", email = "", face = "",
                birthday = "", model = "", sn, bg = "", home = "";
        Object district;
        long lastLogin, locTime, powerTime, tm;
        Double lon, lat;
        int locWay = 1;
        /** 1: sendPwd shows the watch's binding password on the watch, which the adder then types. */
        int pushPassword;
        Set<Integer> friends = new LinkedHashSet<Integer>();
        List<Integer> members = new ArrayList<Integer>();
        Map<Integer, String> remarks = new HashMap<Integer, String>();
        Map<Integer, Long> readUpTo = new HashMap<Integer, Long>();
        Map<String, Object> adv = new LinkedHashMap<String, Object>(), dnd = new LinkedHashMap<String, Object>(),
                health = new LinkedHashMap<String, Object>(), tc = new LinkedHashMap<String, Object>();
        Map<Integer, Integer> ctl = new HashMap<Integer, Integer>(), ctl3 = new HashMap<Integer, Integer>();
        List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>(), fences = new ArrayList<Map<String, Object>>(),
                alarms = new ArrayList<Map<String, Object>>(), wifi = new ArrayList<Map<String, Object>>(),
                custom = new ArrayList<Map<String, Object>>(), school = new ArrayList<Map<String, Object>>(),
                foot = new ArrayList<Map<String, Object>>(), batteries = new ArrayList<Map<String, Object>>(),
                steps = new ArrayList<Map<String, Object>>(), hrs = new ArrayList<Map<String, Object>>();

        boolean watch() {
            return type == TYPE_WATCH;
        }
    }

    /** The text fields and uploaded files of one request. */
    static class Req {
        Map<String, String> text = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        Map<String, String> names = new HashMap<String, String>();

        String s(String k) {
            String v = text.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            return text.get(k) != null && !"".equals(text.get(k)) && !"null".equals(text.get(k));
        }

        int i(String k, int def) {
            try {
                return has(k) ? (int) Double.parseDouble(s(k).trim()) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String k, long def) {
            try {
                return has(k) ? Long.parseLong(s(k).trim()) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Starts a seeded server and sets "together.baseUrl" to it. */
    public static WatchServer start() throws IOException {
        WatchServer server = new WatchServer();
        server.seed();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server);
        server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort();
        server.http.start();
        System.setProperty("together.baseUrl", server.baseUrl);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to this number, or null. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** The watch reports its step count for today (per day as StepBean reads it). */
    public synchronized void walk(int watchId, int steps) {
        Dev w = devs.get(watchId);
        long now = System.currentTimeMillis();
        for (Map<String, Object> s : w.steps) {
            if (((Number) s.get("t")).longValue() == midnight(now)) {
                s.putAll(m("step", steps, "time", now));
                return;
            }
        }
        w.steps.add(m("t", midnight(now), "step", steps, "time", now));
    }

    /** The watch reports a fix at this place now (also a footprint point). */
    public synchronized void locate(int watchId, double lon, double lat) {
        Dev w = devs.get(watchId);
        w.lon = lon;
        w.lat = lat;
        w.locTime = System.currentTimeMillis();
        w.foot.add(m("did", w.id, "gps", gps(w), "loc_way", w.locWay, "time", w.locTime));
    }

    /** A footprint point the watch reported at that time (a track on another day). */
    public synchronized void footprint(int watchId, double lon, double lat, long time) {
        devs.get(watchId).foot.add(m("did", watchId, "gps", lon + "," + lat + ",0,0,0,0", "loc_way", 1, "time", time));
    }

    /** The watch sends a text message to its family chat. */
    public synchronized void watchMessage(int watchId, String text) {
        addMsg(watchId, watchId, 1, text, 0);
    }

    /** The watch answered (status 1) or refused (2) a call from this number, or made one (inout 1). */
    public synchronized void watchCall(int watchId, String mobile, int inout, int status) {
        actives.add(m("id", "" + seq++, "did", watchId, "action", 0, "time", System.currentTimeMillis(), "type", "7,0",
                "mobile", mobile, "inout", inout, "status", status, "comment", new ArrayList<Object>()));
    }

    /** The watch sends a voice message (an AMR recording of sec seconds) to its family chat. */
    public synchronized void watchVoice(int watchId, byte[] amr, int sec) {
        addMsg(watchId, watchId, 3, keep(amr, "voice.amr"), sec);
    }

    /** A new watch bound to no one, as sold; pushPassword 1 has it show its password. Returns its id. */
    public synchronized int addWatch(String sn, String number, String nick, int pushPassword) {
        Dev w = new Dev();
        w.id = nextUserId++;
        w.type = TYPE_WATCH;
        w.sn = sn;
        w.account = sn;
        w.mobile = number;
        w.password = WATCH_PASSWORD;
        w.nick = nick;
        w.pushPassword = pushPassword;
        w.lastLogin = w.powerTime = w.tm = System.currentTimeMillis();
        devs.put(w.id, w);
        locate(w.id, WATCH_LON, WATCH_LAT);
        return w.id;
    }

    /** A registered phone user; with a watch's id it joins that watch, with a user's id it is that user's friend. */
    public synchronized int addUser(String mobile, String nick, int with) {
        Dev u = new Dev();
        u.id = nextUserId++;
        u.type = TYPE_PHONE;
        u.account = u.mobile = mobile;
        u.password = PASSWORD;
        u.nick = nick;
        devs.put(u.id, u);
        Dev d = devs.get(with);
        if (d != null && d.watch()) {
            bind(d, u);
        } else if (d != null) {
            d.friends.add(u.id);
            u.friends.add(d.id);
        }
        return u.id;
    }

    /** A GPS device (no phone) bound to the user with that id, at this place. Returns its id. */
    public synchronized int addGps(String sn, String nick, int userId, double lon, double lat) {
        Dev g = new Dev();
        g.id = nextUserId++;
        g.type = TYPE_GPS;
        g.sn = sn;
        g.account = sn;
        g.password = WATCH_PASSWORD;
        g.nick = nick;
        g.lastLogin = g.powerTime = g.tm = System.currentTimeMillis();
        devs.put(g.id, g);
        bind(g, devs.get(userId));
        locate(g.id, lon, lat);
        return g.id;
    }

    /** The watch reports a heart rate measured now: its current reading ("getHr") and an entry of its history ("hrs"). */
    public synchronized void heartRate(int watchId, int rate) {
        Dev w = devs.get(watchId);
        long now = System.currentTimeMillis();
        w.health.putAll(m("hr", rate, "t", now));
        w.hrs.add(m("rate", rate, "t", now));
    }

    /** The watch reports its battery level at that time (above 100: charging). */
    public synchronized void battery(int watchId, int level, long time) {
        Dev w = devs.get(watchId);
        if (time >= w.powerTime) {
            w.power = level;
            w.powerTime = time;
        }
        w.batteries.add(m("power", level, "time", time));
        w.batteries.sort((a, b) -> Long.compare(((Number) a.get("time")).longValue(), ((Number) b.get("time")).longValue()));
    }

    /** The watch's SIM plan: its card number and balance, and a use that cost that much at a site (addr) at that time. */
    @SuppressWarnings("unchecked")
    public synchronized void simPlan(int watchId, long number, double balance, String site, String addr, double cost, long time) {
        Map<String, Object> tc = devs.get(watchId).tc;
        List<Object> dt = tc.containsKey("dt") ? (List<Object>) tc.get("dt") : new ArrayList<Object>();
        dt.add(m("site", site, "addr", addr, "m", cost, "t", time));
        tc.putAll(m("no", number, "balance", balance, "dt", dt));
    }

    /** The watch is of the call-back kind (is_monitor_call 2): its monitor-call row has the watch call a number back. */
    public synchronized void callBack(int watchId) {
        devs.get(watchId).ctl.put(11, 2);
    }

    /** A Wi-Fi access point the service knows at this place (answered by WiFiAPs). */
    public synchronized void addWifiAp(String ssid, String mac, double lat, double lon) {
        wifiAps.add(m("id", "" + seq++, "name", ssid, "ssid", ssid, "mac", mac, "latLon", lat + "," + lon));
    }

    private void seed() {
        long now = System.currentTimeMillis();
        Dev u = new Dev();
        u.id = USER_ID;
        u.type = TYPE_PHONE;
        u.account = ACCOUNT;
        u.mobile = ACCOUNT;
        u.password = PASSWORD;
        u.nick = USER_NICK;
        devs.put(u.id, u);
        Dev w = new Dev();
        w.id = WATCH_ID;
        w.type = TYPE_WATCH;
        w.sn = WATCH_SN;
        w.account = WATCH_SN;
        w.mobile = WATCH_NUMBER;
        w.password = WATCH_PASSWORD;
        w.nick = WATCH_NICK;
        w.lastLogin = now;
        w.powerTime = now;
        w.tm = now;
        devs.put(w.id, w);
        bind(w, u);
        locate(w.id, WATCH_LON, WATCH_LAT);
        w.batteries.add(m("power", w.power, "time", now));
        files.put(UPDATE_FILE, "stand-in software update package\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                synchronized (this) {
                    out = files.get(path.substring(7));
                }
                type = "application/octet-stream";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                String[] seg = path.split("/");
                Req req = read(ex);
                Map<String, Object> res;
                synchronized (this) {
                    res = answer(seg.length > 2 ? seg[2] : "", req, seg.length > 3 ? parseInt(seg[3]) : 0);
                }
                out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = GSON.toJson(fail("server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    // ---- request bodies ----

    private Req read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        byte[] body = buf.toByteArray();
        Req req = new Req();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            readMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else {
            String q = ex.getRequestURI().getRawQuery();
            readForm(new String(body, StandardCharsets.UTF_8), req);
            if (q != null) {
                readForm(q, req);
            }
        }
        return req;
    }

    private static void readForm(String body, Req req) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.text.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Splits a multipart/form-data body on its boundary; parts with a filename are files. */
    private static void readMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, gap, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (fileName != null) {
                req.files.put(name, data);
                req.names.put(name, fileName);
            } else if (name != null) {
                req.text.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- small helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok() {
        return m("r", 1, "msg", "ok");
    }

    private static Map<String, Object> fail(String msg) {
        return m("r", 0, "msg", msg);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A JSON object sent as text (related, district ...), or an empty map. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String s) {
        try {
            Map<String, Object> map = GSON.fromJson(s, Map.class);
            return map == null ? new LinkedHashMap<String, Object>() : map;
        } catch (Exception e) {
            return new LinkedHashMap<String, Object>();
        }
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(Object o, int def) {
        try {
            return o == null ? def : (int) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The first two numbers of a "a,b,..." string. */
    private static double[] pair(String s) {
        String[] p = s.split("[,*]");
        try {
            return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        } catch (Exception e) {
            return null;
        }
    }

    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double dx = (lon1 - lon2) * 111320 * Math.cos(Math.toRadians((lat1 + lat2) / 2)), dy = (lat1 - lat2) * 110540;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static long midnight(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    private String keep(byte[] data, String name) {
        String key = (seq++) + "_" + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(key, data);
        return baseUrl + "/files/" + key;
    }

    private String gps(Dev d) {
        return d.lon + "," + d.lat + ",0,0,0,0";
    }

    private Dev find(String key) {
        if (key == null || "".equals(key.trim())) {
            return null;
        }
        for (Dev d : devs.values()) {
            if (named(key, d)) {
                return d;
            }
        }
        return null;
    }

    /** Whether the key is the id, account, number, email or serial number of d. */
    private static boolean named(String key, Dev d) {
        key = key.trim();
        return key.equals("" + d.id) || key.equalsIgnoreCase(d.account) || key.equals(d.mobile)
                || key.equalsIgnoreCase(d.email) || key.equalsIgnoreCase(d.sn);
    }

    private String label(Dev d) {
        return d.id + "," + (d.nick.length() > 0 ? d.nick : d.account);
    }

    private void bind(Dev w, Dev u) {
        if (!w.members.contains(u.id)) {
            w.members.add(u.id);
        }
        if (w.admin == 0) {
            w.admin = u.id;
        }
        u.friends.add(w.id);
        bindContact(w, u);
        w.tm = System.currentTimeMillis();
    }

    private void unbind(Dev w, int userId) {
        w.members.remove(Integer.valueOf(userId));
        Dev u = devs.get(userId);
        if (u != null) {
            u.friends.remove(w.id);
        }
        if (w.admin == userId) {
            w.admin = w.members.isEmpty() ? 0 : w.members.get(0);
        }
        for (Iterator<Map<String, Object>> it = w.contacts.iterator(); it.hasNext(); ) {
            if (num(it.next().get("did"), 0) == userId) {
                it.remove();
            }
        }
        w.tm = System.currentTimeMillis();
    }

    /** The user, the watches and friends the user sees, and the other members of those watches. */
    private Set<Integer> circle(Dev u) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        ids.add(u.id);
        for (int f : u.friends) {
            ids.add(f);
            Dev d = devs.get(f);
            if (d != null && d.watch()) {
                ids.addAll(d.members);
            }
        }
        return ids;
    }

    /** The user and the user's friends: the family circle holds their shares and comments only. */
    private Set<Integer> sharers(Dev u) {
        Set<Integer> ids = new LinkedHashSet<Integer>(u.friends);
        ids.add(u.id);
        return ids;
    }

    /** A share as the user sees it: with the comments of sharers(u) only. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> seen(Dev u, Map<String, Object> a) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(a);
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : (List<Map<String, Object>>) a.get("comment")) {
            if (sharers(u).contains(num(c.get("did"), 0))) {
                comments.add(c);
            }
        }
        copy.put("comment", comments);
        return copy;
    }

    // ---- JSON shapes the response classes read ----

    /** A device as Device/Locator read it ("device" is "id,type,project,online"; an unset mobile2 is "0"). */
    private Map<String, Object> devJson(Dev viewer, Dev d) {
        Map<String, Object> j = m("device", d.id + "," + d.type + ",1,1", "device_type", d.type, "did", d.id,
                "account", d.account, "nick_name", d.nick, "remark_name", viewer == null ? "" : str(viewer.remarks.get(d.id)),
                "mobile", d.mobile, "mobile2", d.mobile2.length() > 0 ? d.mobile2 : "0", "email", d.email, "face", d.face, "head_icon", d.face,
                "model", d.model, "sex", d.sex, "birthday", d.birthday, "last_login_time", d.lastLogin);
        if (d.district instanceof Map) {
            j.put("district", d.district);
        }
        if (d.watch()) {
            List<Map<String, Object>> members = new ArrayList<Map<String, Object>>(), admins = new ArrayList<Map<String, Object>>();
            for (int id : d.members) {
                Dev u = devs.get(id);
                Map<String, Object> a = m("id", id, "name", u.nick.length() > 0 ? u.nick : u.account, "tx", u.face);
                if (id == d.admin) {
                    admins.add(a);
                }
                if (viewer == null || id != viewer.id) {
                    members.add(a);
                }
            }
            j.put("sn", d.sn);
            j.put("members", members);
            j.put("admin", admins);
            j.put("push_password", d.pushPassword);
            j.put("power", d.power);
            j.put("power_time", d.powerTime);
            j.put("mode", d.mode);
            j.put("locator", locator(viewer, d));
        }
        return j;
    }

    /** The packed "locator" block FriendsResponse and FriendsAddResponse split by position. */
    private Map<String, Object> locator(Dev viewer, Dev w) {
        int role = viewer == null || !w.members.contains(viewer.id) ? 0 : viewer.id == w.admin ? 1 : 2;
        int dndOn = num(w.dnd.get("status"), 0);
        String sw = "0*0," + on(w.ctl, 7) + "*1," + on(w.ctl, 5) + "*1," + on(w.ctl, 11) + "*1,0*0,"
                + on(w.ctl, 6) + "*1,0*0," + on(w.ctl3, 8) + "*1," + on(w.ctl3, 16) + "*1";
        Integer rate = w.ctl.get(-2);
        return m("sn", w.sn, "tl_version", "1.0", "role", role, "ye", 1, "mode", w.mode,
                "power", w.power + "," + w.powerTime + "," + w.powerTime, "status", "1," + dndOn + ",0",
                "monitor_service", on(w.ctl, 1) + "," + on(w.ctl, 3) + "," + (rate == null ? 10 : rate), "switch", sw,
                "foot", on(w.ctl3, 3) + "*1", "dnd", dndOn, "push_password", w.pushPassword, "alarm_clock", 1, "wifi_checkin", 1,
                "guard", 1, "lessons", 1, "bg", 1, "hr", 1, "step", 1, "tc", 1, "sendSMS", 1);
    }

    private static int on(Map<Integer, Integer> ctl, int code) {
        Integer v = ctl.get(code);
        return v == null ? 0 : v;
    }

    /** A phone-book entry as ContactBean reads it ("contact" is "id,mobile,name,isAppUser,isAdmin"; cid the member's id, 0 for a number). */
    private Map<String, Object> contactJson(Dev w, Map<String, Object> c) {
        int did = num(c.get("did"), 0);
        String name = str(c.get("name")).length() > 0 ? str(c.get("name")) : str(c.get("mobile"));
        Map<String, Object> j = m("contact", c.get("id") + "," + c.get("mobile") + "," + name + "," + (did > 0 ? 1 : 0)
                + "," + (did > 0 && did == w.admin ? 1 : 0), "id", name, "key", c.get("key"), "face", c.get("face"), "sos", c.get("sos"),
                "status", 1, "cid", did);
        if (did > 0) {
            j.put("mobile", (str(c.get("mobile")).length() > 0 ? c.get("mobile") : "0") + ","
                    + (str(c.get("mobile2")).length() > 0 ? c.get("mobile2") : "0"));
        }
        return j;
    }

    private Map<String, Object> location(Dev d) {
        Map<String, Object> j = where(d.lon, d.lat);
        j.putAll(m("loc_way", d.locWay, "time", d.locTime));
        return j;
    }

    /** A point with the place fields Location reads: the stored place's name, empty where no place is known. */
    private Map<String, Object> where(double lon, double lat) {
        return m("o_lon", lon, "o_lat", lat, "poi", place(lon, lat), "province", "", "city", "", "district", "", "road", "", "road_cross", "");
    }

    /** The name of a stored place (fence, Wi-Fi check-in point) at this point, else the point itself. */
    private String place(double lon, double lat) {
        for (Dev d : devs.values()) {
            for (Map<String, Object> f : d.fences) {
                Map<?, ?> c = (Map<?, ?>) f.get("circle");
                double[] p = {((Number) c.get("lon")).doubleValue(), ((Number) c.get("lat")).doubleValue()};
                if (metres(lon, lat, p[0], p[1]) <= ((Number) c.get("radius")).doubleValue()) {
                    return str(f.get("name"));
                }
            }
        }
        return String.format("%.5f,%.5f", lat, lon);
    }

    private Map<String, Object> addMsg(int from, int to, int type, String content, int sec) {
        Map<String, Object> msg = m("id", "" + seq++, "type", type, "did", from, "fid", to, "content", content,
                "time", System.currentTimeMillis(), "sec", sec);
        msg.put(type == 1 ? "msg" : type == 2 ? "photo" : type == 3 ? "voice_file" : "html", content);
        msgs.add(msg);
        return msg;
    }

    /** Messages between a user and a watch (the watch's family chat) or between two users. */
    private List<Map<String, Object>> talk(int me, int other) {
        Dev o = devs.get(other);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> msg : msgs) {
            int did = num(msg.get("did"), 0), fid = num(msg.get("fid"), 0);
            if (o != null && o.watch() ? (did == other || fid == other) : (did == me && fid == other || did == other && fid == me)) {
                list.add(msg);
            }
        }
        return list;
    }

    private Map<String, Object> sysMsg(Dev to, int objectId, Dev operator, Dev target, String text) {
        Map<String, Object> msg = m("id", "" + seq++, "type", 0, "cate_id", 1, "object_id", objectId, "did", to.id, "fid", 0,
                "operator", label(operator), "msg", text, "time", System.currentTimeMillis(),
                "friend", (target != null ? target : operator).id + ",0");
        if (target != null) {
            msg.put("target", label(target));
        }
        sysMsgs.add(msg);
        return msg;
    }

    /** Pages a time-ordered list: sign 0 the newest, 1 newer than tm, 2 older than tm. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> list, int sign, long tm, int size) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : list) {
            long t = ((Number) e.get("time")).longValue();
            if (sign == 1 ? t > tm : sign == 2 ? t < tm : true) {
                out.add(e);
            }
        }
        return sign == 1 || out.size() <= size ? out : new ArrayList<Map<String, Object>>(out.subList(out.size() - size, out.size()));
    }

    /** The page the app asks for by sign and tm: 0 newer than tm, 1 older than tm; tm 0 the newest. */
    private static int asked(Req q) {
        return q.l("tm", 0) == 0 ? 0 : q.i("sign", 0) + 1;
    }

    /**
     * Applies an item sent as JSON with "sign" 1 add, 2 modify, 3 delete to a list (alarms, Wi-Fi
     * check-in points, profile times); a modify of an unknown id adds. Returns the item's id.
     */
    private Object apply(List<Map<String, Object>> list, Map<String, Object> item) {
        int sign = num(item.remove("sign"), 1);
        String id = str(item.get("id"));
        Map<String, Object> old = null;
        for (Map<String, Object> e : list) {
            if (id.length() > 0 && id.equals(str(e.get("id")))) {
                old = e;
            }
        }
        if (sign == 3) {
            list.remove(old);
            return item.get("id");
        }
        if (old == null) {
            item.put("id", seq++);
            list.add(item);
            return item.get("id");
        }
        item.remove("id");
        old.putAll(item);
        return old.get("id");
    }

    // ---- the API ----

    private Map<String, Object> answer(String api, Req q, int pathId) {
        Dev me = devs.get(q.i("did", 0));
        if (me == null) {
            me = devs.get(pathId);
        }
        if (me == null) {
            me = devs.get(lastLogin);
        }
        Dev f = devs.get(q.i("fid", 0));
        // The watch asked about, or a GPS device bound to the asking user (its map: fences, footprints, locating).
        Dev w = f != null && (f.watch() || me != null && f.members.contains(me.id)) ? f : null;
        long now = System.currentTimeMillis();
        Map<String, Object> r = ok();
        String mobile = q.s("mobile").trim();
        switch (api) {
            // -- account --
            case "login": {
                Dev u = find(q.s("account"));
                if (u == null || u.watch()) {
                    return fail("Account does not exist");
                }
                if (!u.password.equals(q.s("password"))) {
                    return fail("Wrong password");
                }
                if (accountChanged) {
                    return m("r", 107, "msg", "The account has changed", "did", u.id);
                }
                u.lastLogin = now;
                lastLogin = u.id;
                r.putAll(m("sk", Long.toHexString(random.nextLong()), "did", u.id, "type_id", 0, "config", q.l("cfg_id", 0) < configTime ? 1 : 0));
                if (offerUpdate) {
                    r.put("type_id", 1);
                    r.put("data", updates(u));
                }
                return r;
            }
            case "version":
                if (offerUpdate) {
                    r.putAll(m("newest", 0, "data", updates(me)));
                } else {
                    r.putAll(m("newest", 1, "msg", "This is already the newest version"));
                }
                return r;
            case "getRegCode":
            case "getPwdCode":
            case "getNewNoCode":
            case "getUpdateCode": {
                Dev u = find(mobile);
                if (mobile.length() == 0) {
                    return fail("Please enter the phone number");
                }
                if (api.equals("getPwdCode") ? u == null : u != null) {
                    return fail(u == null ? "This number is not registered" : "This number is already registered");
                }
                return sendCode(mobile);
            }
            case "verifyRegCode":
            case "verifyPwdCode":
            case "verifyNewNoCode":
            case "verifyUpdateCode":
            case "phoneVerify": {
                if (api.equals("phoneVerify") && !q.has("code")) {
                    return sendCode(mobile);
                }
                if (!q.s("code").equals(codes.get(mobile))) {
                    return fail("Wrong verification code");
                }
                int sign = q.i("sign", 0);
                if (me != null && (api.startsWith("verifyNew") || api.startsWith("verifyUpdate") || sign == 2 || sign == 3)) {
                    me.account = mobile;
                    me.mobile = mobile;
                }
                return r;
            }
            case "reg":
            case "regEmail": {
                String account = api.equals("reg") ? mobile : q.s("email").trim();
                if (account.length() == 0 || find(account) != null || find(mobile) != null) {
                    return fail(account.length() == 0 ? "Please enter the account" : "This account is already registered");
                }
                if (api.equals("reg") && !q.s("code").equals(codes.get(mobile))) {
                    return fail("Wrong verification code");
                }
                Dev u = new Dev();
                u.id = nextUserId++;
                u.type = TYPE_PHONE;
                u.account = account;
                u.mobile = mobile;
                u.email = q.s("email");
                u.password = q.s("password");
                u.nick = q.has("nick_name") ? q.s("nick_name") : account;
                u.model = q.s("model");
                devs.put(u.id, u);
                r.putAll(m("type_id", 0, "did", u.id));
                return r;
            }
            case "resetPwd": {
                Dev u = find(mobile);
                if (u == null) {
                    return fail("This number is not registered");
                }
                if (!q.s("code").equals(codes.get(mobile))) {
                    return fail("Wrong verification code");
                }
                u.password = q.s("password");
                return r;
            }
            case "findPwd":
                return find(q.s("account")) == null ? fail("Account does not exist")
                        : m("r", 1, "msg", "The password has been sent to the account's mailbox");
            case "productConfig":
                // The configs by device type: phone-book size and keys, SOS numbers, alarm count,
                // chat by text, voice and photo.
                r.put("t", configTime);
                Map<String, Object> watchConfig = m("contact", m("limit", 10, "key", Arrays.asList("1", "2", "3", "4")), "sos", m("has", 1, "limit", 3),
                        "fn", m("call", 1, "sms", 1));
                // The watch's features: map menu, settings hub rows.
                for (String k : "fence,ye,sendSMS,profile_mode,dnd,wifi_checkin,monitor_service,foot,is_monitor_call,gps,is_strange_call,is_bluetooth_on,shake,battery,advance".split(",")) {
                    watchConfig.put(k, m("has", 1));
                }
                watchConfig.put("alarm_clock", m("has", 1, "limit", 5));
                watchConfig.put("msg", m("has", 1, "content", "111"));
                r.put("" + TYPE_WATCH, watchConfig);
                return r;
            case "errorLog":
                return r;
            case "sendPwd":
                // The service shows the watch's binding password on the watch.
                if (w == null) {
                    return fail("No such device");
                }
                lastCode = w.password;
                return r;
            case "feedback":
                feedback.add(m("did", q.i("did", 0), "remark", q.s("remark"), "model", q.s("model"), "time", now));
                return r;
            // -- friends and watches --
            case "friends": {
                Set<String> ids = new TreeSet<String>(Arrays.asList(q.s("fids").split(",")));
                List<Map<String, Object>> dt = new ArrayList<Map<String, Object>>();
                for (int id : me.friends) {
                    if (q.s("fids").length() == 0 || ids.contains("" + id)) {
                        dt.add(devJson(me, devs.get(id)));
                    }
                }
                r.putAll(m("mine", devJson(me, me), "dt", dt));
                return r;
            }
            case "friendsLoc": {
                Set<String> ids = new TreeSet<String>(Arrays.asList(q.s("fids").split(",")));
                List<String> dt = new ArrayList<String>();
                for (int id : circle(me)) {
                    Dev d = devs.get(id);
                    if (d.lon != null && (q.s("fids").length() == 0 || ids.contains("" + id))) {
                        dt.add(d.id + "*" + d.locWay + "*" + gps(d) + "*" + d.locTime + "," + d.locTime + "*50");
                    }
                }
                r.put("dt", dt);
                return r;
            }
            case "userInfo": {
                Dev d = find(q.s("account"));
                if (d == null) {
                    return fail("No such user or device");
                }
                List<Map<String, Object>> loc = new ArrayList<Map<String, Object>>();
                if (d.lon != null && d.members.contains(me.id)) {
                    loc.add(location(d));
                }
                // Every user or device the key names: a number can be one user's account and a watch's SIM.
                List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
                for (Dev e : devs.values()) {
                    if (named(q.s("account"), e)) {
                        info.add(devJson(me, e));
                    }
                }
                r.putAll(m("info", info, "location", loc));
                return r;
            }
            case "friendAdd": {
                Dev d = devs.get(q.i("fid", 0));
                if (d == null) {
                    d = find(q.has("sn") ? q.s("sn") : q.s("account"));
                }
                if (d == null || d == me) {
                    return fail("No such user or device");
                }
                if (d.watch()) {
                    if (!d.members.contains(me.id)) {
                        if (d.password.equals(q.s("web_password"))) {
                            bind(d, me);
                        } else if (d.admin != 0 && q.i("admin_id", 0) != 0) {
                            sysMsg(devs.get(d.admin), 16, me, d, label(me) + " asks to join " + d.nick);
                            return m("r", 1, "msg", "The request has been sent to the administrator", "type_id", 4);
                        } else {
                            return fail("Wrong device password");
                        }
                    }
                } else if (!me.friends.contains(d.id)) {
                    sysMsg(d, 12, me, null, label(me) + " asks to be your friend");
                    return m("r", 1, "msg", "The friend request has been sent", "type_id", 4);
                }
                r.putAll(m("type_id", 0, "dt", Arrays.asList(devJson(me, d))));
                return r;
            }
            case "friendRequest": {
                if (f == null) {
                    return fail("No such user");
                }
                Dev target = devs.get(q.i("target_id", 0));
                for (Iterator<Map<String, Object>> it = sysMsgs.iterator(); it.hasNext(); ) {
                    Map<String, Object> msg = it.next();
                    if (num(msg.get("did"), 0) == me.id && str(msg.get("operator")).startsWith(f.id + ",")) {
                        it.remove();
                    }
                }
                if (q.i("active_type", 0) == 1) {
                    if (target != null && target.watch()) {
                        if (target.admin != me.id) {
                            return fail("Only the administrator can accept");
                        }
                        bind(target, f);
                    } else {
                        me.friends.add(f.id);
                        f.friends.add(me.id);
                    }
                }
                return r;
            }
            case "recommend": {
                // The requests to the user (type 2: be friends; 3: join the watch target_id), then
                // the other members of the user's watches (type 1, or 4 once the user has asked).
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                Set<Integer> listed = new TreeSet<Integer>();
                for (Map<String, Object> msg : sysMsgs) {
                    int object = num(msg.get("object_id"), 0);
                    Dev d = devs.get(parseInt(str(msg.get("operator")).split(",")[0]));
                    if (num(msg.get("did"), 0) == me.id && (object == 12 || object == 16) && d != null && listed.add(d.id)) {
                        Map<String, Object> j = devJson(me, d);
                        j.putAll(m("type", object == 12 ? 2 : 3, "target_id", parseInt(str(msg.get("target")).split(",")[0])));
                        data.add(j);
                    }
                }
                for (int id : circle(me)) {
                    Dev d = devs.get(id);
                    if (d != me && !d.watch() && !me.friends.contains(id) && listed.add(id)) {
                        boolean asked = false;
                        for (Map<String, Object> msg : sysMsgs) {
                            asked |= num(msg.get("did"), 0) == id && num(msg.get("object_id"), 0) == 12 && str(msg.get("operator")).startsWith(me.id + ",");
                        }
                        Map<String, Object> j = devJson(me, d);
                        j.put("type", asked ? 4 : 1);
                        data.add(j);
                    }
                }
                r.put("data", data);
                return r;
            }
            case "friendDele":
                if (f == null) {
                    return fail("No such user or device");
                }
                if (f.watch()) {
                    unbind(f, me.id);
                } else {
                    me.friends.remove(f.id);
                    f.friends.remove(me.id);
                }
                return r;
            case "changeAdmin":
                if (w == null || !w.members.contains(q.i("admin_id", 0))) {
                    return fail("Not a member of this device");
                }
                w.admin = q.i("admin_id", 0);
                if (q.i("is_delete", 1) == 0) {
                    unbind(w, me.id);
                }
                return r;
            case "friendModify": {
                Dev d = f == null ? me : f;
                if (q.has("password")) {
                    if (q.has("old_password") && !q.s("old_password").equals(d.password)) {
                        return fail("The old password is wrong");
                    }
                    d.password = q.s("password");
                }
                if (q.text.containsKey("remark_name")) {
                    me.remarks.put(d.id, q.s("remark_name"));
                }
                if (q.text.containsKey("nick_name")) {
                    d.nick = q.s("nick_name");
                }
                if (q.text.containsKey("mobile")) {
                    d.mobile = q.s("mobile");
                }
                if (q.text.containsKey("mobile2")) {
                    d.mobile2 = q.s("mobile2");
                }
                if (q.text.containsKey("email")) {
                    d.email = q.s("email");
                }
                if (q.text.containsKey("birthday")) {
                    d.birthday = q.s("birthday");
                }
                if (q.text.containsKey("district")) {
                    d.district = json(q.s("district"));
                }
                // sex is a primitive on the request and always sent, so it counts only when it is
                // the one profile field of the call.
                Set<String> keys = new TreeSet<String>(q.text.keySet());
                keys.removeAll(Arrays.asList("did", "fid", "lang", "tlb", "t", "hash_code", "sex"));
                if (keys.isEmpty() && q.has("sex")) {
                    d.sex = q.i("sex", 0);
                }
                return r;
            }
            case "faceModify": {
                Dev d = f == null ? me : f;
                if (!q.files.containsKey("face")) {
                    return fail("No picture");
                }
                d.face = keep(q.files.get("face"), q.names.get("face"));
                r.put("face", d.face);
                return r;
            }
            case "face":
                r.put("face", f == null ? me.face : f.face);
                return r;
            case "WifiCheckin":
                r.putAll(m("dt", w.wifi, "tm", w.tm));
                return r;
            // -- phone book --
            case "addressList": {
                List<Map<String, Object>> dt = new ArrayList<Map<String, Object>>();
                int size = 0;
                for (Map<String, Object> c : w.contacts) {
                    int did = num(c.get("did"), 0);
                    dt.add(m("cid", c.get("id"), "did", did, "face", c.get("face"), "name", c.get("name"),
                            "phone", c.get("mobile"), "phone2", c.get("mobile2"), "role", did > 0 && did == w.admin ? 1 : 0,
                            "sos", c.get("sos"), "type", did > 0 ? 1 : 0));
                    size += did > 0 ? 0 : 1;
                }
                r.putAll(m("dt", dt, "contact_size", size));
                return r;
            }
            case "contacts":
            case "contactsMgr": {
                Map<String, Object> hit = null;
                if (api.equals("contactsMgr")) {
                    hit = saveContacts(w, q);
                    w.tm = now;
                }
                List<Object> data = new ArrayList<Object>();
                for (Map<String, Object> c : w.contacts) {
                    data.add(contactJson(w, c));
                }
                r.putAll(m("tm", w.tm, "data", data));
                if (hit != null) {
                    // cid: the member's id for a member's entry, else the entry's own number.
                    r.putAll(m("id", hit.get("id"), "face", hit.get("face"), "cid", num(hit.get("did"), 0) > 0 ? hit.get("did") : hit.get("id")));
                }
                return r;
            }
            case "contactRemove": {
                int cid = q.i("cid", 0);
                if (cid != 0) {
                    unbind(w, cid);
                } else {
                    for (Iterator<Map<String, Object>> it = w.contacts.iterator(); it.hasNext(); ) {
                        if (q.s("cid_str").equals(str(it.next().get("id")))) {
                            it.remove();
                        }
                    }
                }
                w.tm = now;
                return r;
            }
            // -- places --
            case "loc": {
                double[] p = pair(q.s("ogps"));
                if (p != null) {
                    me.lon = p[0];
                    me.lat = p[1];
                    me.locTime = now;
                    me.locWay = q.i("way", 1);
                }
                return r;
            }
            case "locDevice":
                // The command goes to the watch, which reports later (locate); the last fix is answered.
                r.put("gps", m("did", w.id, "gps", gps(w), "loc_way", w.locWay, "time", w.locTime));
                return r;
            case "addr": {
                double[] p = pair(q.s("gps"));
                if (p == null) {
                    return fail("No position");
                }
                Map<String, Object> at = where(p[0], p[1]);
                at.put("loc_way", 1);
                r.put("location", at);
                return r;
            }
            case "landmark": {
                double[] p = pair(q.s("gps"));
                if (p == null) {
                    return fail("No position");
                }
                r.put("data", Arrays.asList(m("poi", place(p[0], p[1]), "o_lon", p[0], "o_lat", p[1])));
                return r;
            }
            case "trace": {
                long day = midnight(q.l("tm", now));
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> p : w.foot) {
                    long t = ((Number) p.get("time")).longValue();
                    if (t >= day && t < day + DAY) {
                        data.add(0, p);
                    }
                }
                r.put("data", data);
                return r;
            }
            case "traceDate": {
                Set<Long> days = new TreeSet<Long>();
                for (Map<String, Object> p : w.foot) {
                    days.add(midnight(((Number) p.get("time")).longValue()));
                }
                List<Long> newest = new ArrayList<Long>(days);
                Collections.reverse(newest);
                r.put("data", newest);
                return r;
            }
            case "fence": {
                int type = q.i("fence_type", -1);
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> fc : w.fences) {
                    if (type == -1 || num(fc.get("fence_type"), 0) == type) {
                        list.add(fc);
                    }
                }
                r.put("fence", list);
                return r;
            }
            case "fenceMgr": {
                double[] p = pair(q.s("circle_lonlat"));
                if (p == null) {
                    return fail("No centre");
                }
                Map<String, Object> fc = null;
                for (Map<String, Object> e : w.fences) {
                    if (q.s("fence_id").equals(e.get("fence_id"))) {
                        fc = e;
                    }
                }
                if (fc == null) {
                    fc = m("fence_id", "" + seq++);
                    w.fences.add(fc);
                }
                fc.putAll(m("name", q.s("name"), "fence_type", q.i("fence_type", 0), "status", q.i("status", 1), "fid", w.id,
                        "circle", m("lon", p[0], "lat", p[1], "radius", Double.parseDouble(q.has("circle_radius") ? q.s("circle_radius") : "500")),
                        "alarm", m("alarm_type", q.i("alarm_type", 0), "rate", q.i("alarm_rate", 0), "limit", q.i("alarm_limit", 0),
                                "by_sms", q.s("alarm_by_sms"), "by_call", q.s("alarm_by_call"), "by_email", q.s("alarm_by_email"))));
                r.put("fence_id", fc.get("fence_id"));
                return r;
            }
            case "fenceFn":
            case "fenceDele":
                for (Iterator<Map<String, Object>> it = w.fences.iterator(); it.hasNext(); ) {
                    Map<String, Object> fc = it.next();
                    if (q.s("fence_id").equals(fc.get("fence_id"))) {
                        if (api.equals("fenceDele")) {
                            it.remove();
                        } else {
                            fc.put("status", q.i("status", 0));
                        }
                        return r;
                    }
                }
                return fail("No such fence");
            case "WiFiAPs": {
                double lon = Double.parseDouble(q.s("lon")), lat = Double.parseDouble(q.s("lat"));
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> ap : wifiAps) {
                    double[] p = pair(str(ap.get("latLon")));
                    if (metres(lon, lat, p[1], p[0]) < 2000) {
                        data.add(ap);
                    }
                }
                r.put("dt", data);
                return r;
            }
            case "WifiCheckinMgr":
                w.tm = now;
                r.putAll(m("id", str(apply(w.wifi, json(q.s("related")))), "tm", w.tm));
                return r;
            // -- check-ins, feed and comments --
            case "shareSend": {
                double[] p = pair(q.s("gps"));
                Map<String, Object> a = m("id", "" + seq++, "did", me.id, "action", 0, "time", now, "content", q.s("contentText"),
                        "type", "1,0", "file", q.files.containsKey("content") ? keep(q.files.get("content"), q.names.get("content")) : "",
                        "comment", new ArrayList<Object>());
                if (p != null && (p[0] != 0 || p[1] != 0)) {
                    a.put("o_lonlat", p[0] + "," + p[1]);
                }
                shares.add(a);
                r.put("data", Arrays.asList(m("id", a.get("id"), "time", now, "photo", a.get("file"), "content", a.get("content"))));
                return r;
            }
            case "share":
            case "communications": {
                Set<Integer> who = api.equals("share") && q.i("fid", 0) == 0 ? sharers(me) : new TreeSet<Integer>(Arrays.asList(q.i("fid", 0)));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // "share" answers the family circle, "communications" the watch's call and SMS log.
                for (Map<String, Object> a : api.equals("share") ? shares : actives) {
                    if (who.contains(num(a.get("did"), 0))) {
                        list.add(api.equals("share") ? seen(me, a) : a);
                    }
                }
                List<Map<String, Object>> data = page(list, asked(q), q.l("tm", 0), 20);
                if (api.equals("share")) {
                    me.readUpTo.put(me.id, now);
                }
                r.put("has_next", page(list, asked(q), q.l("tm", 0), Integer.MAX_VALUE).size() > data.size() ? 1 : 0);
                Collections.reverse(data);
                r.put("data", data);
                return r;
            }
            case "shareComment":
            case "shareCommentDele":
                for (Map<String, Object> a : shares) {
                    if (q.s("active_id").equals(a.get("id"))) {
                        @SuppressWarnings("unchecked")
                        List<Map<String, Object>> cs = (List<Map<String, Object>>) a.get("comment");
                        if (api.equals("shareComment")) {
                            cs.add(m("active_id", a.get("id"), "did", me.id, "msg", q.s("remark"), "nick_name", me.nick, "time", now));
                            r.put("time", now);
                        } else {
                            for (Iterator<Map<String, Object>> it = cs.iterator(); it.hasNext(); ) {
                                if (q.s("time").equals(str(it.next().get("time")))) {
                                    it.remove();
                                }
                            }
                        }
                        return r;
                    }
                }
                return fail("No such entry");
            // -- messages --
            case "msgSend": {
                if (f == null) {
                    return fail("No such user or device");
                }
                if (q.files.containsKey("content")) {
                    addMsg(me.id, f.id, q.i("sec", 0) > 0 ? 3 : 2, keep(q.files.get("content"), q.names.get("content")), q.i("sec", 0));
                } else {
                    addMsg(me.id, f.id, 1, q.s("contentText"), 0);
                }
                r.put("data", page(talk(me.id, f.id), 1, q.l("tm", 0), 0));
                me.readUpTo.put(f.id, now);
                return r;
            }
            case "msgs": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                if (q.i("fid", 0) == 0) {
                    for (Map<String, Object> msg : sysMsgs) {
                        if (num(msg.get("did"), 0) == me.id) {
                            list.add(msg);
                        }
                    }
                } else if (f != null) {
                    list = talk(me.id, f.id);
                    me.readUpTo.put(f.id, now);
                }
                r.put("data", page(list, asked(q), q.l("tm", 0), 20));
                return r;
            }
            case "msgLatest": {
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                Set<Integer> partners = new LinkedHashSet<Integer>(me.friends);
                for (Map<String, Object> msg : msgs) {
                    if (num(msg.get("fid"), 0) == me.id) {
                        partners.add(num(msg.get("did"), 0));
                    }
                }
                for (int id : partners) {
                    List<Map<String, Object>> list = talk(me.id, id);
                    if (list.isEmpty() || devs.get(id) == null) {
                        continue;
                    }
                    Long read = me.readUpTo.get(id);
                    int n = 0;
                    for (Map<String, Object> msg : list) {
                        n += num(msg.get("did"), 0) != me.id && (read == null || ((Number) msg.get("time")).longValue() > read) ? 1 : 0;
                    }
                    // c is the type of the last message, n 0 when some are unread (the app marks n < 1 new).
                    data.add(m("id", id, "c", list.get(list.size() - 1).get("type"), "n", n > 0 ? 0 : 1, "t", list.get(list.size() - 1).get("time")));
                }
                // The family circle (c 7 under the user's own id) while it holds a share or comment of a friend
                // newer than the user's last look at it ("share"). The row itself is the news: n 1, as the
                // app takes n < 1 for a chat's unread mark and notice.
                long circleNew = 0;
                for (Map<String, Object> a : shares) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>((List<Map<String, Object>>) seen(me, a).get("comment"));
                    items.add(a);
                    for (Map<String, Object> e : items) {
                        long t = ((Number) e.get("time")).longValue();
                        if (sharers(me).contains(num(a.get("did"), 0)) && num(e.get("did"), 0) != me.id && t > me.readUpTo.getOrDefault(me.id, 0L)) {
                            circleNew = Math.max(circleNew, t);
                        }
                    }
                }
                if (circleNew > 0) {
                    data.add(m("id", me.id, "c", 7, "n", 1, "t", circleNew));
                }
                for (int i = sysMsgs.size() - 1; i >= 0; i--) {
                    if (num(sysMsgs.get(i).get("did"), 0) == me.id) {
                        r.put("sys", sysMsgs.get(i));
                        break;
                    }
                }
                r.put("data", data);
                return r;
            }
            case "msgDele": {
                // object_id 1 clears a chat, 2 the system messages.
                List<Map<String, Object>> gone = q.i("object_id", 0) == 2 ? new ArrayList<Map<String, Object>>()
                        : talk(me.id, q.i("fid", 0));
                if (q.i("object_id", 0) == 2) {
                    for (Map<String, Object> msg : sysMsgs) {
                        if (num(msg.get("did"), 0) == me.id) {
                            gone.add(msg);
                        }
                    }
                }
                msgs.removeAll(gone);
                sysMsgs.removeAll(gone);
                return r;
            }
            case "sendSMS":
                actives.add(m("id", "" + seq++, "did", w.id, "action", 1, "time", now, "type", "3,1", "mobile", q.s("receiver"),
                        "content", q.s("content"), "comment", new ArrayList<Object>()));
                return r;
            // -- watch settings --
            case "alarms":
                r.putAll(m("tm", w.tm, "dt", w.alarms));
                return r;
            case "alarmsMgr":
                w.tm = now;
                r.putAll(m("id", apply(w.alarms, json(q.s("related"))), "tm", w.tm));
                return r;
            case "dnd":
                // the watch's factory settings (off, no days, no ranges), then what the app has set
                r.putAll(m("status", 0, "schedule", 0, "ranges", "0", "ranges_switch", "0"));
                r.putAll(w.dnd);
                return r;
            case "dndMgr":
                for (String k : new String[]{"fn", "schedule", "ranges", "ranges_switch", "status"}) {
                    if (q.text.containsKey(k)) {
                        w.dnd.put(k, k.equals("schedule") || k.equals("status") ? (Object) q.i(k, 0) : q.s(k));
                    }
                }
                return r;
            case "profile": {
                Map<String, Object> guard = m("alert", w.guardAlert, "home", w.home);
                if (!w.school.isEmpty()) {
                    guard.put("school", w.school);
                }
                r.putAll(m("mode", w.mode, "trace", w.trace, "guard", guard, "custom", w.custom, "dt", w.mode == 6 ? w.school : w.custom));
                return r;
            }
            case "profileMgr": {
                w.mode = q.i("mode", w.mode);
                Map<String, Object> rel = json(q.s("related"));
                // trace is a primitive on the request and always sent; it is meant only by the
                // trace and alert switches, which send an empty related or sign 5.
                if (q.text.containsKey("related") && (q.s("related").length() == 0 || num(rel.get("sign"), 0) == 5)) {
                    w.trace = q.i("trace", 0);
                }
                Object id = profileItem(w, w.mode, rel);
                w.tm = now;
                r.putAll(m("tm", w.tm, "id", id == null ? 0 : id));
                return r;
            }
            case "locatorControl": {
                int code = q.i("object_id", 0);
                Map<String, Object> rel = json(q.s("related"));
                if (code == -1) {
                    profileItem(w, q.i("status", 0), rel);
                } else {
                    w.ctl.put(code, q.i("status", 0));
                    if (rel.containsKey("monitor_rate")) {
                        // the monitor rate: its switch (status), way (object 3 GPS, 1 base station) and rate
                        w.ctl.put(1, q.i("status", 0));
                        w.ctl.put(3, code == 3 ? 1 : 0);
                        w.ctl.put(-2, num(rel.get("monitor_rate"), 10));
                    }
                }
                return r;
            }
            case "deviceControl": {
                int code = q.i("object_id", 0);
                Map<String, Object> rel = json(q.s("related"));
                if (code == 13) {
                    // factory reset, confirmed with the password the watch shows (sendPwd)
                    if (!w.password.equals(str(rel.get("password")))) {
                        return fail("Wrong password");
                    }
                    for (Integer id : new ArrayList<Integer>(w.members)) {
                        unbind(w, id);
                    }
                    w.adv.clear();
                    w.health.clear();
                    w.bg = "";
                    return r;
                }
                // The power screen sends the low-battery alert as 9, the settings hub as 16.
                w.ctl3.put(code == 9 ? 16 : code, q.i("status", 0));
                return r;
            }
            case "advSettings":
                // the watch's factory settings, then what the app has set
                r.putAll(m("status", 1, "sos", m("onoff", 1, "voice", 0), "yaoyao", 0, "kb_shake", 1, "kb_voice", 1, "lang", 1,
                        "time_zone", 460, "time_format", 24, "voice_auto", 0, "timing", 1, "power_down", 1, "power_key", 1,
                        "tone", 1, "vibration", 1, "wifi_loc", 1, "ls", 0));
                r.putAll(w.adv);
                r.put("bg", w.bg);
                return r;
            case "advSettingsMgr":
                w.adv.putAll(json(q.s("related")));
                w.adv.remove("bg");
                if (q.files.containsKey("file")) {
                    w.bg = keep(q.files.get("file"), q.names.get("file"));
                }
                return r;
            case "getBg":
                r.put("url", w.bg);
                return r;
            case "powerHist": {
                // sign 0: the reports newer than tm; 1: those older than tm (0: from the newest). Newest first, 50 at most.
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                long tm = q.l("tm", 0);
                for (int i = w.batteries.size() - 1; i >= 0 && data.size() < 50; i--) {
                    long t = ((Number) w.batteries.get(i).get("time")).longValue();
                    if (q.i("sign", 0) == 0 ? t > tm : tm == 0 || t < tm) {
                        data.add(w.batteries.get(i));
                    }
                }
                r.put("data", data);
                return r;
            }
            case "getHr":
                r.putAll(w.health);
                return r;
            case "hrMgr":
                w.health.putAll(json(q.s("related")));
                return r;
            case "hrs":
                r.put("data", w.hrs);
                return r;
            case "detectionHr":
                // The command goes to the watch, which reports its reading later (heartRate).
                r.put("msg", "The watch is measuring");
                return r;
            case "getStep": {
                // today's count, and the days after the app's newest one
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> s : w.steps) {
                    long t = ((Number) s.get("t")).longValue();
                    if (t == midnight(now)) {
                        r.putAll(m("step", s.get("step"), "t", s.get("time")));
                    }
                    if (t >= q.l("tm", 0)) {
                        data.add(s);
                    }
                }
                r.put("data", data);
                return r;
            }
            case "getTC":
                r.putAll(m("no", 0, "balance", 0, "dt", new ArrayList<Object>()));
                r.putAll(w.tc);
                return r;
            default:
                return fail("Unknown API " + api);
        }
    }

    private Map<String, Object> sendCode(String mobile) {
        lastCode = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, lastCode);
        return m("r", 1, "msg", "The code has been sent");
    }

    private List<Map<String, Object>> updates(Dev u) {
        return Arrays.asList(m("device_id", u == null ? 0 : u.id, "is_force", 0, "release_log", "Stand-in update",
                "app_url", baseUrl + "/files/" + UPDATE_FILE));
    }

    /**
     * A profile change sent as JSON: sign 4 sets the guard's home, 5 its alert, 1-3 add, modify or
     * delete a time of the school list (mode 6) or of the custom list.
     */
    private Object profileItem(Dev w, int mode, Map<String, Object> rel) {
        int sign = num(rel.get("sign"), 0);
        if (sign == 4) {
            w.home = str(rel.get("home"));
        } else if (sign == 5) {
            w.guardAlert = num(rel.get("alert"), 0);
        } else if (sign > 0) {
            return apply(mode == 6 ? w.school : w.custom, rel);
        }
        return null;
    }

    /** Adds, modifies or upserts phone-book entries from a ContactRequest; returns the one saved. */
    private Map<String, Object> saveContacts(Dev w, Req q) {
        Map<String, Object> hit = null;
        if (q.has("devices")) {
            for (String id : q.s("devices").split(",")) {
                Dev u = devs.get(parseInt(id));
                if (u != null) {
                    bindContact(w, u);
                }
            }
            return null;
        }
        if (q.i("sign", 0) == 3) {
            for (Iterator<Map<String, Object>> it = w.contacts.iterator(); it.hasNext(); ) {
                if (q.s("id").equals(str(it.next().get("id")))) {
                    it.remove();
                }
            }
            return null;
        }
        String[] names = q.s("names").split(","), mobiles = q.s("mobiles").split(",");
        for (int i = 0; i < names.length; i++) {
            hit = null;
            for (Map<String, Object> c : w.contacts) {
                if (q.has("id") && q.s("id").equals(str(c.get("id")))) {
                    hit = c;
                }
            }
            if (hit == null) {
                hit = m("id", "" + seq++, "did", 0, "face", "", "key", "", "sos", 0, "mobile2", "");
                w.contacts.add(hit);
            }
            hit.put("name", names[i]);
            hit.put("mobile", i < mobiles.length ? mobiles[i] : "");
            if (q.text.containsKey("sos")) {
                hit.put("sos", q.i("sos", 0));
            }
            if (q.has("key")) {
                for (Map<String, Object> c : w.contacts) {
                    if (q.s("key").equals(c.get("key"))) {
                        c.put("key", "");
                    }
                }
                hit.put("key", q.s("key"));
            }
            if (q.files.containsKey("face")) {
                hit.put("face", keep(q.files.get("face"), q.names.get("face")));
            }
        }
        return hit;
    }

    private void bindContact(Dev w, Dev u) {
        for (Map<String, Object> c : w.contacts) {
            if (num(c.get("did"), 0) == u.id) {
                return;
            }
        }
        w.contacts.add(m("id", "" + seq++, "name", u.nick.length() > 0 ? u.nick : u.mobile, "mobile", u.mobile, "mobile2", u.mobile2, "key", "", "sos", 0,
                "face", u.face, "did", u.id));
    }
}
