// Stand-in for the app backend's channel endpoints (photo "1", red-packet "2", voice "3"), banners and ads.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.BackendServer.*;

class ChannelApi {
    static void register() {
        route("GET", "banners", r -> ok(r.s.banners));
        route("GET", "ad", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.s.ads)
                if (r.p("position").isEmpty() || State.str(e.getAsJsonObject(), "position").equals(r.p("position"))) list.add(e);
            return ok(list);
        });
        route("GET", "channels", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.s.channels) {
                JsonObject c = e.getAsJsonObject();
                String id = State.str(c, "id");
                List<Object> items = new ArrayList<>();
                for (State.Post p : page(newest(r.s, p -> id.equals(p.channelId)), 0, 6)) items.add(post(r.s, p));
                list.add(m("id", id, "name", State.str(c, "name"), "desc", State.str(c, "desc"), "cover", State.str(c, "cover"), "items", items));
            }
            return ok(list);
        });
        route("GET", "channel/{}", r -> {
            String c = channel(r.s, r.arg(0));
            int city = r.i("cityId", 0), school = r.i("schoolId", 0);
            List<Object> list = new ArrayList<>();
            for (State.Post p : page(newest(r.s, p -> {
                State.User u = r.s.user(p.userAccount);
                return c.equals(p.channelId) && (city <= 0 || u.orignalCityId == city) && (school <= 0 || u.schoolId == school);
            }), r.i("start", 0), r.i("limit", 10))) list.add(post(r.s, p));
            return ok(list);
        });
        route("POST", "channel/{}", ChannelApi::publish);
        route("GET", "channel/{}/item/{}", r -> ok(post(r.s, find(r.s, r.arg(1), channel(r.s, r.arg(0))))));
        route("POST", "channel/{}/item/{}/great", r -> great(r, find(r.s, r.arg(1), channel(r.s, r.arg(0)))));
        route("POST", "channel/{}/item/{}/comment", r -> comment(r, find(r.s, r.arg(1), channel(r.s, r.arg(0))), "userAccount"));
        route("POST", "channel/{}/item/{}/share", r -> share(r, find(r.s, r.arg(1), channel(r.s, r.arg(0)))));
        route("GET", "user/{}/channel/items", r -> {
            State.User u = AccountApi.found(r.s, r.arg(0));
            List<Object> list = new ArrayList<>();
            for (State.Post p : page(newest(r.s, p -> p.channelId != null && p.userAccount.equals(u.account)), r.i("start", 0), r.i("limit", 10)))
                list.add(post(r.s, p));
            return ok(list);
        });
    }

    private static Object publish(Req r) {
        String c = channel(r.s, r.arg(0));
        State.User me = r.me(r.need("userAccount", "请先登录"));
        State.Post p = new State.Post();
        p.id = r.s.nextId();
        p.channelId = c;
        p.userAccount = me.account;
        p.content = r.p("content");
        p.images = r.p("images");
        p.createTime = State.now();
        if (c.equals("1") && p.content.isEmpty() && p.images.isEmpty()) throw new Fail(0, "内容不能为空");
        if (c.equals("2")) {
            State.RedPacket rp = new State.RedPacket();
            rp.amount = WalletApi.amount(r, "amount");
            rp.part = r.i("part", 0);
            if (rp.part < 1) throw new Fail(0, "份数不能小于1");
            if (rp.amount.compareTo(new BigDecimal("0.01").multiply(new BigDecimal(rp.part))) < 0) throw new Fail(0, "人均不能少于1分");
            if (me.balance.compareTo(rp.amount) < 0) throw new Fail(0, "余额不足");
            rp.id = r.s.nextId();
            rp.from = me.account;
            rp.postId = p.id;
            rp.msg = r.p("msg");
            rp.left = rp.amount;
            rp.sex = r.i("sex", 0);
            rp.createTime = p.createTime;
            r.s.credit(me, rp.amount.negate(), "发红包");
            r.s.redPackets.put(rp.id, rp);
            p.redPacketId = rp.id;
        }
        if (c.equals("3")) {
            if (r.p("voice").isEmpty()) throw new Fail(0, "请录制语音介绍");
            State.Group g = ChatGroupApi.create(r, r.p("groupId"), r.p("groupName"), p.content, p.images, me);
            p.groupId = g.id;
        }
        r.s.posts.put(p.id, p);
        return ok(p.id);
    }

    static String channel(State s, String id) {
        if (State.find(s.channels, "id", id) == null) throw new Fail(0, "频道不存在");
        return id;
    }

    static State.Post find(State s, String id, String channelId) {
        State.Post p = s.posts.get(id);
        if (p == null || (channelId != null && !channelId.equals(p.channelId))) throw new Fail(0, "该内容不存在或已被删除");
        return p;
    }

    static List<State.Post> newest(State s, Predicate<State.Post> f) {
        List<State.Post> out = new ArrayList<>();
        for (State.Post p : s.posts.values()) if (f.test(p)) out.add(p);
        Collections.reverse(out);
        return out;
    }

    /** A channel item (ChannelItemData) or a dynamic (DynamicListItem): one shape serves both. */
    static Map<String, Object> post(State s, State.Post p) {
        Map<String, Object> m = AccountApi.author(s, p.userAccount, m("id", p.id, "channelId", p.channelId));
        List<Object> greats = new ArrayList<>(), comments = new ArrayList<>();
        for (State.Great g : p.greats) greats.add(AccountApi.author(s, g.account, m("createTime", g.time)));
        for (State.Comment c : p.comments) comments.add(comment(s, c));
        if (p.channelId != null) Collections.reverse(comments);
        m.putAll(m("content", p.content, "images", p.images, "background", p.background, "createTime", p.createTime,
                "greatNum", p.greats.size(), "commentNum", p.comments.size(), "shareNum", p.shareNum, "greats", greats,
                "comments", comments, "voice", p.voice, "voiceDuration", p.voiceDuration, "groupId", p.groupId));
        State.Group g = s.groups.get(p.groupId);
        if (g != null) m.putAll(m("groupName", g.name, "groupNum", g.members.size(), "voice", g.voice,
                "voiceDuration", g.voiceDuration, "images", g.images, "content", g.content));
        State.RedPacket rp = s.redPackets.get(p.redPacketId);
        if (rp != null) m.put("redPackage", redPackage(s, rp));
        State.Category c = s.categories.get(p.categoryId);
        if (c != null) m.putAll(m("categoryId", c.id, "dynamicId", p.id, "name", c.name, "type", p.id.equals(c.firstPostId) ? 0 : 1));
        return m;
    }

    static Map<String, Object> comment(State s, State.Comment c) {
        State.User u = s.user(c.account), to = s.user(c.replyAccount);
        return m("id", c.id, "type", c.type, "userAccount", c.account, "userNickName", u == null ? "" : u.nickName,
                "userPhoto", u == null ? "" : u.photo, "userSex", u == null ? 0 : u.sex, "userAge", u == null ? 0 : u.age,
                "userSchool", u == null ? "" : u.school, "userCity", u == null ? "" : u.orignalCity,
                "replyAccount", c.replyAccount, "replyNickName", to == null ? "" : to.nickName,
                "content", c.content, "createTime", c.time);
    }

    static Map<String, Object> redPackage(State s, State.RedPacket rp) {
        List<Object> ds = new ArrayList<>();
        for (State.Dispatch d : rp.dispatches) ds.add(AccountApi.author(s, d.account, m("amount", d.amount.toPlainString(), "createTime", d.time)));
        State.User from = s.user(rp.from);
        return m("id", rp.id, "msg", rp.msg, "status", rp.left.signum() > 0 && ds.size() < rp.part ? 0 : 1,
                "amount", rp.amount.toPlainString(), "part", rp.part, "sex", rp.sex, "photo", from == null ? "" : from.photo,
                "redPackageDispatches", ds);
    }

    static Object great(Req r, State.Post p) {
        State.User me = r.me(r.need("account", "请先登录"));
        boolean liked = p.greats.stream().anyMatch(g -> g.account.equals(me.account)), like = r.p("op").equals("1");
        if (like == liked) throw new Fail(0, liked ? "您已经赞过了" : "您还没有赞过");
        if (like) p.greats.add(0, new State.Great(me.account, State.now()));
        else p.greats.removeIf(g -> g.account.equals(me.account));
        return ok();
    }

    static Object comment(Req r, State.Post p, String accountKey) {
        State.User me = r.me(r.need(accountKey, "请先登录"));
        State.Comment c = new State.Comment();
        c.content = r.need("content", "评论内容不能为空");
        c.id = r.s.nextId();
        c.postId = p.id;
        c.account = me.account;
        c.replyAccount = r.p("replyAccount").isEmpty() ? p.userAccount : r.p("replyAccount");
        c.type = r.i("type", 0);
        c.time = State.now();
        p.comments.add(c);
        return ok(c.id);
    }

    static Object share(Req r, State.Post p) {
        return ok(String.valueOf(++p.shareNum));
    }
}
