// Stand-in for the app backend's people search, friend and follow endpoints.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

class FriendApi {
    static void register() {
        route("POST", "makeFriend", r -> {
            int school = r.i("schoolId", -1), sex = r.i("sex", -1), ageStart = r.i("ageStart", -1), ageEnd = r.i("ageEnd", -1),
                    province = r.i("originalProvinceId", -1), city = r.i("originalCityId", -1);
            String nick = r.p("nickName"), phone = r.p("phone"), star = r.p("constellation");
            List<String> found = new ArrayList<>();
            for (State.User u : r.s.users.values()) {
                if (school > 0 && u.schoolId != school || sex > 0 && u.sex != sex || province > 0 && u.orignalProvinceId != province
                        || city > 0 && u.orignalCityId != city || ageStart > 0 && u.age < ageStart || ageEnd > 0 && u.age > ageEnd
                        || !nick.isEmpty() && !u.nickName.contains(nick) || !phone.isEmpty() && !u.phone.contains(phone)
                        || !star.isEmpty() && !star.equals(AccountApi.constellation(u.birthday))) continue;
                found.add(u.account);
            }
            // The app turns this answer into "没有相关数据"; a page past the end of real results is an empty list.
            if (found.isEmpty()) throw new Fail(0, "查询失败");
            int size = r.i("pageSize", 10);
            return ok(AccountApi.users(r.s, page(found, (Math.max(1, r.i("pageStart", 1)) - 1) * size, size)));
        });
        route("GET", "makeFriend/recommended", r -> {
            int sex = r.i("sex", 0);
            List<String> newest = new ArrayList<>(), popular = new ArrayList<>();
            for (State.User u : r.s.users.values()) if (sex <= 0 || u.sex == sex) newest.add(u.account);
            Collections.reverse(newest);
            popular.addAll(newest);
            popular.sort((a, b) -> followers(r.s, b) - followers(r.s, a));
            List<Object> groups = new ArrayList<>();
            groups.add(m("title", "新人推荐", "desc", "刚刚加入的同学", "image", r.s.base + "/files/seed/new.png",
                    "list", AccountApi.users(r.s, page(newest, 0, 10))));
            groups.add(m("title", "人气推荐", "desc", "关注最多的同学", "image", r.s.base + "/files/seed/hot.png",
                    "list", AccountApi.users(r.s, page(popular, 0, 10))));
            return ok(groups);
        });
        route("GET", "user/search", r -> {
            String nick = r.need("nickName", "请输入昵称");
            List<String> found = new ArrayList<>();
            for (State.User u : r.s.users.values()) if (u.nickName.contains(nick)) found.add(u.account);
            return ok(AccountApi.users(r.s, page(found, r.i("start", 0), r.i("limit", 10))));
        });
        route("GET", "user/{}/friend", r -> ok(AccountApi.users(r.s, r.s.set(r.s.friends, r.me(r.arg(0)).account))));
        route("DELETE", "user/{}/friend/{}", r -> {
            State.User me = r.me(r.arg(0));
            if (!r.s.areFriends(me.account, r.arg(1))) throw new Fail(0, "对方不是您的好友");
            r.s.set(r.s.friends, me.account).remove(r.arg(1));
            r.s.set(r.s.friends, r.arg(1)).remove(me.account);
            return ok();
        });
        route("POST", "user/{}/friend/request", r -> {
            State.User me = r.me(r.arg(0));
            State.User to = AccountApi.found(r.s, r.need("toUserAccount", "请选择好友"));
            if (to == me) throw new Fail(0, "不能添加自己为好友");
            if (r.s.areFriends(me.account, to.account)) throw new Fail(0, "你们已经是好友了");
            State.FriendRequest q = new State.FriendRequest();
            q.amount = WalletApi.money(r, "amount");
            if (q.amount.signum() > 0) {
                if (me.balance.compareTo(q.amount) < 0) throw new Fail(0, "余额不足");
                r.s.credit(me, q.amount.negate(), "好友请求红包");
            }
            q.id = r.s.nextId();
            q.from = me.account;
            q.to = to.account;
            q.remark = r.p("remark");
            q.voice = r.p("voice");
            q.time = State.now();
            r.s.requests.put(q.id, q);
            return ok(q.id);
        });
        route("GET", "user/{}/friend/request", r -> {
            String me = r.me(r.arg(0)).account, from = r.p("from");
            List<Object> list = new ArrayList<>();
            for (State.FriendRequest q : r.s.requests.values())
                if ((q.from.equals(me) || q.to.equals(me)) && (from.isEmpty() || q.time.compareTo(from) > 0)) list.add(request(r.s, q));
            Collections.reverse(list);
            return ok(m("total", list.size(), "list", page(list, r.i("start", 0), r.i("limit", 30))));
        });
        route("POST", "user/{}/friend/request/{}", r -> {
            State.User me = r.me(r.arg(0));
            State.FriendRequest q = r.s.requests.get(r.arg(1));
            if (q == null || !q.to.equals(me.account)) throw new Fail(0, "好友请求不存在");
            if (q.agreement != 0) throw new Fail(0, "该请求已处理");
            String op = r.p("op");
            if (!op.equals("1") && !op.equals("2")) throw new Fail(0, "操作错误");
            q.agreement = Integer.parseInt(op);
            if (op.equals("1")) {
                r.s.set(r.s.friends, me.account).add(q.from);
                r.s.set(r.s.friends, q.from).add(me.account);
            }
            if (q.amount.signum() > 0)
                r.s.credit(op.equals("1") ? me : r.s.user(q.from), q.amount, op.equals("1") ? "好友请求红包" : "好友请求红包退回");
            return ok();
        });
        route("GET", "user/{}/iAttentive", r -> follows(r, true));
        route("GET", "user/{}/attentiveMe", r -> follows(r, false));
        route("POST", "user/{}/attentive", r -> follow(r, true));
        route("DELETE", "user/{}/attentive", r -> follow(r, false));
    }

    private static int followers(State s, String account) {
        int n = 0;
        for (java.util.Set<String> f : s.follows.values()) if (f.contains(account)) n++;
        return n;
    }

    /** NewFriendsUserData; its own UserData fields describe the sender. */
    private static Map<String, Object> request(State s, State.FriendRequest q) {
        State.User from = s.user(q.from), to = s.user(q.to);
        Map<String, Object> m = AccountApi.user(s, from, false);
        m.putAll(m("id", q.id, "fromUserAccount", from.account, "fromUserNickName", from.nickName, "fromUserPhoto", from.photo,
                "fromUserAge", from.age, "fromUserSex", from.sex, "toUserAccount", to.account, "toUserNickName", to.nickName,
                "toUserPhoto", to.photo, "toUserAge", to.age, "toUserSex", to.sex, "createTime", q.time,
                "agreement", q.agreement, "remark", q.remark, "voice", q.voice, "amount", q.amount.toPlainString()));
        return m;
    }

    /** FollowListItem rows: the other person, named by attentiveAccount (I follow) or userAccount (follows me). */
    private static Object follows(Req r, boolean mine) {
        String me = r.me(r.arg(0)).account;
        int sex = r.i("sex", 0);
        List<Object> list = new ArrayList<>();
        for (String other : mine ? new ArrayList<>(r.s.set(r.s.follows, me)) : new ArrayList<>(r.s.follows.keySet())) {
            State.User u = r.s.user(other);
            if (u == null || sex > 0 && u.sex != sex || !mine && !r.s.set(r.s.follows, other).contains(me)) continue;
            Map<String, Object> m = AccountApi.user(r.s, u, false);
            m.put(mine ? "attentiveAccount" : "userAccount", other);
            list.add(m);
        }
        return ok(list);
    }

    /** user/{other}/attentive, or user/{me}/attentive with attentiveAccount. */
    private static Object follow(Req r, boolean on) {
        State.User me = r.me();
        String other = r.has("attentiveAccount") ? r.p("attentiveAccount") : r.arg(0);
        if (r.has("attentiveAccount") && !r.arg(0).equals(me.account)) throw new Fail(0, "无权操作");
        AccountApi.found(r.s, other);
        if (other.equals(me.account)) throw new Fail(0, "不能关注自己");
        boolean changed = on ? r.s.set(r.s.follows, me.account).add(other) : r.s.set(r.s.follows, me.account).remove(other);
        if (!changed) throw new Fail(0, on ? "您已经关注了对方" : "您还没有关注对方");
        return ok();
    }
}
