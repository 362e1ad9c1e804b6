// Stand-in for the app backend's beauty contest ("校花") endpoints: games, entries, photos, votes.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

class BeautyApi {
    static void register() {
        route("GET", "game/enabled", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.s.games) if (e.getAsJsonObject().get("enabled").getAsBoolean()) list.add(e);
            return ok(list);
        });
        route("GET", "game", r -> {
            Map<String, List<Object>> months = new LinkedHashMap<>();
            for (int i = r.s.games.size() - 1; i >= 0; i--) {
                JsonObject g = r.s.games.get(i).getAsJsonObject();
                String start = State.str(g, "start"), month = start.substring(0, 4) + "年" + start.substring(5, 7) + "月";
                if (!months.containsKey(month) && months.size() >= r.i("range", 6)) continue;
                if (!months.containsKey(month)) months.put(month, new ArrayList<>());
                months.get(month).add(g);
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : months.entrySet()) list.add(m("name", e.getKey(), "games", e.getValue()));
            return ok(list);
        });
        route("GET", "beauty", r -> {
            String game = gameId(r, r.p("gameId"));
            int school = r.i("schoolId", -1);
            List<State.Beauty> found = new ArrayList<>();
            for (State.Beauty b : r.s.beauties.values())
                if (b.gameId.equals(game) && !b.photo.isEmpty() && (school <= 0 || b.schoolId == school)) found.add(b);
            found.sort((a, b) -> b.voters.size() - a.voters.size());
            List<Object> list = new ArrayList<>();
            for (State.Beauty b : page(found, r.i("start", 0), r.i("limit", 100))) list.add(beauty(r.s, b));
            return ok(list);
        });
        route("GET", "beauty/check", r -> {
            String me = r.me().account, game = gameId(r, "-1");
            for (State.Beauty b : r.s.beauties.values())
                if (b.account.equals(me) && b.gameId.equals(game)) return ok(m("flag", true, "beauty", beauty(r.s, b)));
            return ok(m("flag", false));
        });
        route("GET", "beauty/{}", r -> ok(beauty(r.s, find(r.s, r.arg(0)))));
        route("POST", "beauty", r -> {
            State.User me = r.me(r.need("account", "请先登录"));
            State.Beauty b = new State.Beauty();
            b.gameId = r.need("gameId", "请选择比赛");
            JsonObject game = State.find(r.s.games, "id", b.gameId);
            if (game == null || !game.get("enabled").getAsBoolean()) throw new Fail(0, "比赛不存在或已结束");
            for (State.Beauty o : r.s.beauties.values())
                if (o.account.equals(me.account) && o.gameId.equals(b.gameId)) throw new Fail(0, "您已经报名了本期比赛");
            b.realName = r.need("realName", "请输入真实姓名");
            b.phone = r.need("phone", "请输入手机号");
            b.schoolId = r.i("schoolId", me.schoolId);
            b.school = b.schoolId == me.schoolId ? me.school : State.str(State.find(r.s.schools, "id", String.valueOf(b.schoolId)), "name");
            b.sex = r.i("sex", 2);
            b.account = me.account;
            b.id = r.s.nextId();
            r.s.beauties.put(b.id, b);
            return ok(b.id);
        });
        route("POST", "game/{}/beauty/{}", r -> {
            State.User me = r.me(r.need("account", "请先登录"));
            State.Beauty b = find(r.s, r.arg(1));
            JsonObject game = State.find(r.s.games, "id", r.arg(0));
            if (game == null || !b.gameId.equals(r.arg(0))) throw new Fail(0, "比赛不存在");
            if (!game.get("enabled").getAsBoolean()) throw new Fail(0, "比赛已结束");
            if (!b.voters.add(me.account)) throw new Fail(0, "您已经投过票了");
            return ok();
        });
        route("POST", "beauty/img", r -> {
            State.Beauty b = mine(r, r.need("beautyId", "参数错误"));
            State.Photo p = new State.Photo(r.s.nextId(), r.need("url", "请选择图片"));
            b.photos.add(p);
            return ok(p.id);
        });
        route("DELETE", "beauty/img", r -> {
            String id = r.need("id", "参数错误");
            for (State.Beauty b : r.s.beauties.values())
                for (State.Photo p : b.photos)
                    if (p.id.equals(id)) {
                        mine(r, b.id).photos.remove(p);
                        if (b.photo.equals(p.url)) b.photo = b.photos.isEmpty() ? "" : b.photos.get(0).url;
                        return ok();
                    }
            throw new Fail(0, "图片不存在");
        });
        route("POST", "beauty/img/def", r -> {
            State.Beauty b = mine(r, r.need("beautyId", "参数错误"));
            for (State.Photo p : b.photos)
                if (p.id.equals(r.p("id"))) {
                    b.photo = p.url;
                    return ok();
                }
            throw new Fail(0, "图片不存在");
        });
    }

    /** The game asked for; -1 (or nothing) means the one running now. */
    private static String gameId(Req r, String id) {
        if (!id.isEmpty() && !id.equals("-1")) return id;
        for (JsonElement e : r.s.games) if (e.getAsJsonObject().get("enabled").getAsBoolean()) return State.str(e.getAsJsonObject(), "id");
        return "";
    }

    private static State.Beauty find(State s, String id) {
        State.Beauty b = s.beauties.get(id);
        if (b == null) throw new Fail(0, "参赛信息不存在");
        return b;
    }

    private static State.Beauty mine(Req r, String id) {
        State.Beauty b = find(r.s, id);
        if (!b.account.equals(r.me().account)) throw new Fail(0, "无权操作");
        return b;
    }

    private static Map<String, Object> beauty(State s, State.Beauty b) {
        State.User u = s.user(b.account);
        return m("id", b.id, "gameId", b.gameId, "account", b.account, "nickName", u == null ? "" : u.nickName, "photo", b.photo,
                "school", b.school, "schoolId", b.schoolId, "sex", b.sex, "voteNum", b.voters.size(), "photos", b.photos);
    }
}
