// Stand-in for the app backend's category ("扎堆") and dynamic endpoints, the activity feeds and reports.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

class CategoryApi {
    static void register() {
        // Newest update first. The app sends both start and lastTime (the last row's updateTime);
        // lastTime is the cursor, so rows deleted or added meanwhile make no page skip or repeat.
        route("GET", "category", r -> {
            String last = r.p("lastTime");
            List<State.Category> list = new ArrayList<>();
            for (State.Category c : r.s.categories.values()) if (last.isEmpty() || c.updateTime.compareTo(last) < 0) list.add(c);
            list.sort(Comparator.comparing((State.Category c) -> c.updateTime).reversed());
            return categories(r, list, last.isEmpty() ? r.i("start", 0) : 0);
        });
        route("GET", "user/{}/category", r -> {
            String me = r.me(r.arg(0)).account;
            List<State.Category> list = new ArrayList<>();
            for (State.Category c : r.s.categories.values()) if (c.collects.containsKey(me)) list.add(c);
            list.sort(Comparator.comparing((State.Category c) -> c.collects.get(me)).reversed());
            return categories(r, list, r.i("start", 0));
        });
        route("GET", "category/{}/dynamic", r -> {
            State.Category c = category(r.s, r.arg(0));
            return ok(m("list", posts(r, ChannelApi.newest(r.s, p -> c.id.equals(p.categoryId)))));
        });
        route("POST", "category/{}/collect", r -> {
            State.Category c = category(r.s, r.arg(0));
            State.User me = r.me(r.need("account", "请先登录"));
            boolean collect = r.p("op").equals("1"), has = c.collects.containsKey(me.account);
            if (collect == has) throw new Fail(0, has ? "您已经收藏过了" : "您还没有收藏");
            if (collect) c.collects.put(me.account, State.now());
            else c.collects.remove(me.account);
            return ok(c.id);
        });
        route("DELETE", "user/{}/category/{}", r -> {
            State.User me = r.me(r.arg(0));
            State.Category c = category(r.s, r.arg(1));
            if (!c.userAccount.equals(me.account)) throw new Fail(0, "只能删除自己发起的扎堆");
            r.s.categories.remove(c.id);
            r.s.posts.values().removeIf(p -> c.id.equals(p.categoryId));
            return ok();
        });
        route("POST", "user/{}/dynamic", r -> {
            State.User me = r.me(r.arg(0));
            State.Post p = new State.Post();
            p.content = r.p("content");
            p.images = r.p("images");
            if (p.content.isEmpty() && p.images.isEmpty()) throw new Fail(0, "内容不能为空");
            State.Category c;
            if (r.has("categoryName")) {
                c = new State.Category();
                c.id = r.s.nextId();
                c.name = r.need("categoryName", "请输入扎堆名称");
                c.userAccount = me.account;
                c.createTime = State.now();
                r.s.categories.put(c.id, c);
            } else {
                c = category(r.s, r.p("categoryId"));
            }
            p.id = r.s.nextId();
            p.categoryId = c.id;
            p.userAccount = me.account;
            p.background = r.p("background");
            p.createTime = State.now();
            r.s.posts.put(p.id, p);
            if (c.firstPostId == null) c.firstPostId = p.id;
            c.updateTime = updateTime(r.s);
            return ok(p.id);
        });
        route("GET", "dynamic/{}", r -> ok(ChannelApi.post(r.s, ChannelApi.find(r.s, r.arg(0), null))));
        route("POST", "dynamic/{}/great", r -> ChannelApi.great(r, ChannelApi.find(r.s, r.arg(0), null)));
        route("POST", "dynamic/{}/comment", r -> ChannelApi.comment(r, ChannelApi.find(r.s, r.arg(0), null), "account"));
        route("POST", "dynamic/{}/share", r -> ChannelApi.share(r, ChannelApi.find(r.s, r.arg(0), null)));
        route("DELETE", "user/{}/dynamic/{}", r -> {
            State.User me = r.me(r.arg(0));
            State.Post p = ChannelApi.find(r.s, r.arg(1), null);
            if (!p.userAccount.equals(me.account)) throw new Fail(0, "只能删除自己的动态");
            State.RedPacket rp = r.s.redPackets.get(p.redPacketId);
            if (rp != null && rp.left.signum() > 0) {
                r.s.credit(me, rp.left, "红包退回");
                rp.left = State.money("0");
            }
            r.s.posts.remove(p.id);
            return ok();
        });
        route("GET", "user/{}/action", r -> {
            State.User u = AccountApi.found(r.s, r.arg(0));
            return ok(m("list", posts(r, ChannelApi.newest(r.s, p -> p.categoryId != null && p.userAccount.equals(u.account)))));
        });
        // Others' likes and comments on my posts and replies to me, newest first; each row shows who
        // did it and the post as its thumbnail (text on its colour, or its first image).
        route("GET", "user/{}/aboutMe", r -> {
            String me = r.me(r.arg(0)).account;
            List<Object[]> found = new ArrayList<>();
            for (State.Post p : r.s.posts.values()) {
                if (p.userAccount.equals(me))
                    for (State.Great g : p.greats) if (!g.account.equals(me)) found.add(new Object[]{p, g.account, g.time});
                for (State.Comment c : p.comments)
                    if (!c.account.equals(me) && (p.userAccount.equals(me) || me.equals(c.replyAccount))) found.add(new Object[]{p, c.account, c.time});
            }
            found.sort(Comparator.comparing((Object[] a) -> (String) a[2]).reversed());
            List<Object> list = new ArrayList<>();
            for (Object[] a : page(found, r.i("start", 0), r.i("limit", 10))) {
                State.Post p = (State.Post) a[0];
                State.User u = r.s.user((String) a[1]);
                Map<String, Object> post = ChannelApi.post(r.s, p);
                list.add(m("userAccount", u.account, "userNickName", u.nickName, "userPhoto", u.photo, "userSex", u.sex,
                        "userAge", u.age, "userSchool", u.school, "createTime", a[2], "entityType", p.channelId == null ? "0" : p.channelId,
                        "entityId", p.id, "content", post.get("content"), "image", post.get("images"), "background", p.background));
            }
            return ok(list);
        });
        route("POST", "user/{}/report", r -> {
            State.User me = r.me(r.arg(0));
            AccountApi.found(r.s, r.need("reportAccount", "请选择举报对象"));
            r.s.reports.add(m("reporter", me.account, "reportAccount", r.p("reportAccount"), "entity", r.p("entity"),
                    "entityId", r.p("entityId"), "reason", r.need("reason", "请填写举报原因"), "time", State.now()));
            return ok();
        });
    }

    /** Now, or a second after the latest updateTime: the list pages by it, so no two may be equal. */
    private static String updateTime(State s) {
        String t = State.now();
        for (State.Category c : s.categories.values()) {
            if (c.updateTime != null && c.updateTime.compareTo(t) >= 0) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    t = f.format(new Date(f.parse(c.updateTime).getTime() + 1000));
                } catch (ParseException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return t;
    }

    static State.Category category(State s, String id) {
        State.Category c = s.categories.get(id);
        if (c == null) throw new Fail(0, "该扎堆不存在或已被删除");
        return c;
    }

    private static List<Object> posts(Req r, List<State.Post> all) {
        List<Object> list = new ArrayList<>();
        for (State.Post p : page(all, r.i("start", 0), r.i("limit", 10))) list.add(ChannelApi.post(r.s, p));
        return list;
    }

    /** GsonCategoryListItem: {total, list:[CategoryListItem]}; collectTime is the viewer's. */
    private static Object categories(Req r, List<State.Category> all, int start) {
        String viewer = r.viewer();
        List<Object> list = new ArrayList<>();
        for (State.Category c : page(all, start, r.i("limit", 10))) {
            List<State.Post> posts = ChannelApi.newest(r.s, p -> c.id.equals(p.categoryId));
            int greats = 0;
            for (State.Post p : posts) greats += p.greats.size();
            List<Object> dynamics = new ArrayList<>();
            for (State.Post p : page(posts, 0, 3)) dynamics.add(ChannelApi.post(r.s, p));
            list.add(m("id", c.id, "name", c.name, "greatNum", greats, "collectTime", c.collects.get(viewer),
                    "createTime", c.createTime, "updateTime", c.updateTime, "userAccount", c.userAccount, "dynamics", dynamics));
        }
        return ok(m("total", all.size(), "list", list));
    }
}
