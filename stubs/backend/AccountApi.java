// Stand-in for the app backend's account, profile, reference-data and upload endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

/**
 * Registers the account, profile, reference-data and upload routes in BackendServer's route table.
 * Each handler reads parameters from the Req, reads or changes the shared in-memory State, and
 * returns an ok envelope or throws Fail. Verification codes are kept in State.codes under
 * "purpose:phone" and printed to standard output. The GET code routes write them, and a successful
 * registration or password reset removes them, so each POST route needs a prior GET. The user
 * method adds phone, password and balance only when the caller views their own account.
 */
class AccountApi {
    static void register() {
        route("GET", "register/verificationCode", r -> sendCode(r, "register"));
        route("POST", "register/verificationCode", r -> checkCode(r, "register"));
        route("GET", "forgotPassword/verificationCode", r -> sendCode(r, "forgot"));
        route("POST", "forgotPassword/verificationCode", r -> checkCode(r, "forgot"));
        route("POST", "user", r -> {
            checkCode(r, "register");
            String phone = r.p("phone"), password = r.need("password", "请输入密码");
            if (r.s.userByPhone(phone) != null) throw new Fail(0, "该手机号已注册");
            r.s.codes.remove("register:" + phone);
            return ok(r.s.newUser(phone, password).account);
        });
        route("POST", "user/login", r -> {
            String id = r.need("identifier", "请输入手机号"), pw = r.p("password");
            State.User u = r.s.users.containsKey(id) ? r.s.users.get(id) : r.s.userByPhone(id);
            if (u == null || !u.password.equals(pw)) throw new Fail(0, "用户名或密码错误");
            Map<String, Object> m = user(r.s, u, true);
            m.put("token", u.token);
            return ok(m);
        });
        route("POST", "user/password", r -> {
            checkCode(r, "forgot");
            State.User u = r.s.userByPhone(r.p("phone"));
            u.password = r.need("newPassword", "请输入新密码");
            r.s.codes.remove("forgot:" + u.phone);
            return ok();
        });
        route("POST", "user/{}/alive", r -> {
            r.me(r.arg(0)).lastAlive = State.now();
            return ok();
        });
        route("GET", "user/{}", r -> {
            State.User u = found(r.s, r.arg(0));
            String viewer = r.p("account").isEmpty() ? r.viewer() : r.p("account");
            Map<String, Object> m = user(r.s, u, u.account.equals(r.auth));
            m.put("friendly", r.s.areFriends(viewer, u.account));
            return ok(m);
        });
        route("POST", "user/{}", r -> {
            State.User u = r.me(r.arg(0));
            if (r.has("nickName")) u.nickName = r.need("nickName", "请输入昵称");
            if (r.has("sex")) {
                int sex = r.i("sex", 0);
                if (sex != 1 && sex != 2) throw new Fail(0, "性别错误");
                u.sex = sex;
            }
            if (r.has("photo")) u.photo = r.p("photo");
            if (r.has("signature")) u.signature = r.p("signature");
            if (r.has("birthday")) u.birthday = r.p("birthday");
            u.age = r.i("age", u.age);
            u.orignalProvinceId = r.i("orignalProvinceId", u.orignalProvinceId);
            u.orignalCityId = r.i("orignalCityId", u.orignalCityId);
            if (r.has("orignalCity")) u.orignalCity = r.p("orignalCity");
            u.schoolId = r.i("schoolId", u.schoolId);
            if (r.has("school")) u.school = r.p("school");
            if (r.has("major")) u.major = r.p("major");
            u.jobId = r.i("jobId", u.jobId);
            if (r.has("job")) u.job = r.p("job");
            if (r.has("entranceTime")) u.entranceTime = r.p("entranceTime");
            if (r.has("selectedStr")) {
                u.roleIds.clear();
                for (String id : r.p("selectedStr").split(","))
                    if (State.find(r.s.roles, "id", id.trim()) != null) u.roleIds.add(id.trim());
            }
            return ok(u.account);
        });
        route("POST", "user/{}/background", r -> {
            r.me(r.arg(0)).background = r.need("image", "请选择图片");
            return ok();
        });
        route("POST", "user/{}/gallery", r -> {
            State.Photo p = new State.Photo(r.s.nextId(), r.need("photo", "请选择图片"));
            r.me(r.arg(0)).galleries.add(p);
            return ok(p.id);
        });
        route("DELETE", "user/{}/gallery", r -> {
            State.User u = r.me(r.arg(0));
            List<String> ids = new ArrayList<>();
            for (JsonElement e : GSON.fromJson(r.need("imgs", "请选择要删除的照片"), JsonArray.class)) ids.add(e.getAsString());
            int before = u.galleries.size();
            u.galleries.removeIf(p -> ids.contains(p.id));
            if (u.galleries.size() == before) throw new Fail(0, "照片不存在");
            return ok(String.valueOf(before - u.galleries.size()));
        });
        route("DELETE", "user/{}/gallery/{}", r -> {
            if (!r.me(r.arg(0)).galleries.removeIf(p -> p.id.equals(r.arg(1)))) throw new Fail(0, "照片不存在");
            return ok();
        });
        route("GET", "role", r -> {
            int sex = r.i("sex", 0);
            State.User me = r.auth == null ? null : r.me();
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.s.roles) {
                JsonObject o = e.getAsJsonObject();
                String id = State.str(o, "id");
                if (sex == 1 || sex == 2) if (o.get("sex").getAsInt() != sex) continue;
                list.add(m("id", id, "name", State.str(o, "name"), "selected", me != null && me.roleIds.contains(id)));
            }
            return ok(list);
        });
        route("GET", "province", r -> ok(names(r.s.provinces, null, null)));
        route("GET", "province/{}/city", r -> {
            if (State.find(r.s.provinces, "id", r.arg(0)) == null) throw new Fail(0, "省份不存在");
            return ok(names(r.s.cities, "provinceId", r.arg(0)));
        });
        route("GET", "school", r -> ok(names(r.s.schools, null, null)));
        route("GET", "job", r -> ok(names(r.s.jobs, null, null)));
        route("GET", "config", r -> {
            if (r.p("key").isEmpty()) return ok(r.s.config);
            JsonObject out = new JsonObject();
            for (String k : r.p("key").split(",")) if (r.s.config.has(k.trim())) out.add(k.trim(), r.s.config.get(k.trim()));
            return ok(out);
        });
        route("GET", "version/{}/latest", r -> {
            if (!r.s.version.has(r.arg(0))) throw new Fail(0, "没有该平台的版本");
            return ok(r.s.version.get(r.arg(0)));
        });
        route("GET", "aboutUs", r -> ok(r.s.aboutUs));
        route("GET", "rule", r -> {
            if (!r.s.rules.has(r.p("code"))) throw new Fail(0, "规则不存在");
            return ok(r.s.rules.get(r.p("code")).getAsString());
        });
        route("POST", "image", r -> upload(r, "image"));
        route("POST", "file", r -> upload(r, "file"));
        route("POST", "image/resize", r -> {
            r.me();
            stored(r, r.p("url"));
            return ok();
        });
        route("POST", "image/save", r -> {
            r.me(r.p("account"));
            stored(r, r.p("url"));
            return ok();
        });
    }

    private static Object sendCode(Req r, String purpose) {
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(0, "手机号格式不正确");
        boolean known = r.s.userByPhone(phone) != null;
        if (purpose.equals("register") && known) throw new Fail(0, "该手机号已注册");
        if (purpose.equals("forgot") && !known) throw new Fail(0, "该手机号未注册");
        String code = String.valueOf(100000 + r.s.random.nextInt(900000));
        r.s.codes.put(purpose + ":" + phone, code);
        r.s.lastCode.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        return ok();
    }

    private static Object checkCode(Req r, String purpose) {
        String phone = r.need("phone", "请输入手机号"), code = r.need("verificationCode", "请输入验证码");
        if (!code.equals(r.s.codes.get(purpose + ":" + phone))) throw new Fail(0, "验证码错误");
        return ok();
    }

    private static Object upload(Req r, String field) {
        r.me();
        Upload u = r.files.get(field);
        if (u == null || u.data.length == 0) throw new Fail(0, "没有上传文件");
        String name = r.p(field + ".filename");
        if (r.has("name")) name = r.p("name");
        return ok(store(r, u, name));
    }

    private static void stored(Req r, String url) {
        int at = url.indexOf("/files/");
        if (at < 0 || !r.s.files.containsKey(url.substring(at + 7))) throw new Fail(0, "图片不存在");
    }

    static State.User found(State s, String account) {
        State.User u = s.user(account);
        if (u == null) throw new Fail(0, "用户不存在");
        return u;
    }

    private static List<Object> names(JsonArray list, String key, String value) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (key == null || State.str(o, key).equals(value)) out.add(m("id", State.str(o, "id"), "name", State.str(o, "name")));
        }
        return out;
    }

    /** UserData as the app parses it; self adds phone, balance and password. */
    static Map<String, Object> user(State s, State.User u, boolean self) {
        List<Object> roles = new ArrayList<>();
        for (String id : u.roleIds) roles.add(m("id", id, "name", State.str(State.find(s.roles, "id", id), "name"), "selected", true));
        Map<String, Object> m = m("id", u.id, "account", u.account, "nickName", u.nickName, "photo", u.photo,
                "photo50X50", u.photo, "photo100X100", u.photo, "photo150X150", u.photo, "sex", u.sex, "age", u.age,
                "birthday", u.birthday, "signature", u.signature, "school", u.school, "schoolId", u.schoolId,
                "major", u.major, "job", u.job, "jobId", u.jobId, "orignalProvinceId", u.orignalProvinceId,
                "orignalCityId", u.orignalCityId, "orignalCity", u.orignalCity, "entranceTime", u.entranceTime,
                "constellation", constellation(u.birthday), "background", u.background, "galleries", u.galleries,
                "roles", roles);
        if (self) {
            m.put("phone", u.phone);
            m.put("password", u.password);
            m.put("balance", u.balance.toPlainString());
        }
        return m;
    }

    static List<Object> users(State s, Iterable<String> accounts) {
        List<Object> out = new ArrayList<>();
        for (Iterator<String> it = accounts.iterator(); it.hasNext(); ) {
            State.User u = s.user(it.next());
            if (u != null) out.add(user(s, u, false));
        }
        return out;
    }

    /** The author fields shared by posts, greats and list rows. */
    static Map<String, Object> author(State s, String account, Map<String, Object> m) {
        State.User u = s.user(account);
        m.put("userAccount", account);
        m.put("account", account);
        m.put("nickName", u == null ? "" : u.nickName);
        m.put("photo", u == null ? "" : u.photo);
        m.put("sex", u == null ? 0 : u.sex);
        m.put("age", u == null ? 0 : u.age);
        m.put("school", u == null ? "" : u.school);
        return m;
    }

    static String constellation(String birthday) {
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] edges = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        try {
            int month = Integer.parseInt(birthday.substring(5, 7)), day = Integer.parseInt(birthday.substring(8, 10));
            return names[day >= edges[month - 1] ? month : month - 1];
        } catch (RuntimeException e) {
            return "";
        }
    }
}
