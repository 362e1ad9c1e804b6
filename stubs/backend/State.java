// Stand-in for the app backend's database: every record of the stand-in server, kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class State {
    public static class User {
        public String account, phone, password, token, nickName, photo = "", background = "", signature = "",
                birthday = "", orignalCity = "", school = "", major = "", job = "", entranceTime = "", lastAlive;
        public int id, sex, age, schoolId, jobId, orignalProvinceId, orignalCityId;
        public BigDecimal balance = money("0");
        public List<String> roleIds = new ArrayList<>();
        public List<Photo> galleries = new ArrayList<>();
    }

    public static class Photo {
        public String id, url;
        public Photo(String id, String url) { this.id = id; this.url = url; }
    }

    /** A dynamic (channelId null, in a category) or a channel item (channelId "1", "2" or "3"). */
    public static class Post {
        public String id, channelId, categoryId, userAccount, content = "", images = "", background = "",
                createTime, voice = "", groupId = "", redPacketId;
        public int voiceDuration, shareNum;
        public List<Great> greats = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static class Great {
        public String account, time;
        public Great(String account, String time) { this.account = account; this.time = time; }
    }

    public static class Comment {
        public String id, postId, account, replyAccount, content, time;
        public int type;
    }

    public static class Category {
        public String id, name, userAccount, firstPostId, createTime, updateTime;
        public Map<String, String> collects = new LinkedHashMap<>();
    }

    public static class RedPacket {
        public String id, from, to, postId, msg, createTime;
        public BigDecimal amount, left;
        public int part, sex;
        public List<Dispatch> dispatches = new ArrayList<>();
    }

    public static class Dispatch {
        public String account, time;
        public BigDecimal amount;
    }

    public static class Trade {
        public String account, time, remark;
        public BigDecimal amount, balance;
    }

    public static class FriendRequest {
        public String id, from, to, remark, voice, time;
        public BigDecimal amount = money("0");
        public int agreement;
    }

    public static class Group {
        public String id, name, content, images, voice, owner;
        public int voiceDuration;
        public Set<String> members = new LinkedHashSet<>();
    }

    public static class Beauty {
        public String id, gameId, account, realName, phone, school, photo = "";
        public int schoolId, sex;
        public List<Photo> photos = new ArrayList<>();
        public Set<String> voters = new LinkedHashSet<>();
    }

    public static class Order {
        public String id, account, time;
        public BigDecimal amount;
        public boolean paid;
    }

    public final String base;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Category> categories = new LinkedHashMap<>();
    public final Map<String, RedPacket> redPackets = new LinkedHashMap<>();
    public final Map<String, FriendRequest> requests = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Beauty> beauties = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Trade> trades = new ArrayList<>();
    public final Map<String, Set<String>> friends = new HashMap<>();
    /** follower account to the accounts it follows */
    public final Map<String, Set<String>> follows = new HashMap<>();
    public final List<Map<String, Object>> reports = new ArrayList<>(), withdrawals = new ArrayList<>();
    /** "register:phone" / "forgot:phone" to the code sent */
    public final Map<String, String> codes = new HashMap<>(), lastCode = new HashMap<>();
    public final Map<String, BackendServer.Upload> files = new HashMap<>();
    public final JsonArray provinces, cities, schools, jobs, roles, channels, banners, ads, games;
    public final JsonObject config, version, aboutUs, rules;
    final Random random = new SecureRandom();
    private long seq = 1000;

    State(String base) {
        this.base = base;
        provinces = load("provinces").getAsJsonArray();
        cities = load("cities").getAsJsonArray();
        schools = load("schools").getAsJsonArray();
        jobs = load("jobs").getAsJsonArray();
        roles = load("roles").getAsJsonArray();
        channels = load("channels").getAsJsonArray();
        banners = load("banners").getAsJsonArray();
        ads = load("ads").getAsJsonArray();
        games = load("games").getAsJsonArray();
        config = load("config").getAsJsonObject();
        version = load("version").getAsJsonObject();
        aboutUs = load("aboutUs").getAsJsonObject();
        rules = load("rules").getAsJsonObject();
    }

    /** A reference list from /backend/data/<name>.json; "{base}" stands for this server's address. */
    private JsonElement load(String name) {
        try (InputStream in = State.class.getResourceAsStream("/backend/data/" + name + ".json")) {
            if (in == null) throw new IllegalStateException("missing /backend/data/" + name + ".json");
            String text = new String(BackendServer.readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
            return BackendServer.GSON.fromJson(text, JsonElement.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String nextId() { return String.valueOf(++seq); }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    public static BigDecimal money(String s) { return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP); }

    /** Creates an account; password is what the app sends (the MD5 hex of the typed password). */
    public User newUser(String phone, String password) {
        User u = new User();
        u.id = users.size() + 1;
        u.account = String.valueOf(100000 + u.id);
        u.phone = phone;
        u.password = password;
        u.token = BackendServer.md5(phone + random.nextLong()).toUpperCase();
        u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        users.put(u.account, u);
        return u;
    }

    public User user(String account) { return account == null ? null : users.get(account); }

    public User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    public boolean areFriends(String a, String b) {
        Set<String> s = friends.get(a);
        return s != null && s.contains(b);
    }

    public Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) map.put(key, s = new LinkedHashSet<>());
        return s;
    }

    /** Moves money into (positive) or out of (negative) an account and records the trade. */
    public void credit(User u, BigDecimal amount, String remark) {
        u.balance = u.balance.add(amount).setScale(2, RoundingMode.HALF_UP);
        Trade t = new Trade();
        t.account = u.account; t.time = now(); t.remark = remark; t.amount = amount; t.balance = u.balance;
        trades.add(t);
    }

    /** What a completed payment does (the payment SDKs stand-ins never report one): credits the order. */
    public boolean payOrder(String orderId) {
        synchronized (BackendServer.class) {
            Order o = orders.get(orderId);
            if (o == null || o.paid) return false;
            o.paid = true;
            credit(users.get(o.account), o.amount, "充值");
            return true;
        }
    }

    public static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    public static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
