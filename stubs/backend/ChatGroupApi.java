// Stand-in for the app backend's chat-group records (the groups themselves live in the chat SDK stand-in).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

class ChatGroupApi {
    static void register() {
        route("GET", "user/{}/chatGroups", r -> {
            String me = r.me(r.arg(0)).account;
            List<Object> list = new ArrayList<>();
            for (State.Group g : r.s.groups.values()) if (g.members.contains(me)) list.add(group(g));
            return ok(list);
        });
        route("POST", "user/{}/chatGroups", r -> {
            State.User me = r.me(r.arg(0));
            return ok(create(r, r.has("groupId") ? r.p("groupId") : r.p("id"), r.p("name"), r.p("content"), r.p("icon"), me).id);
        });
        route("GET", "chatGroup/{}", r -> ok(group(find(r))));
        route("GET", "chatGroup/{}/members", r -> ok(AccountApi.users(r.s, find(r).members)));
        route("POST", "chatGroup/{}", r -> {
            State.Group g = owned(r);
            if (r.has("name")) g.name = r.need("name", "请输入群组名称");
            if (r.has("content")) g.content = r.p("content");
            if (!r.p("voice").isEmpty()) {
                g.voice = r.p("voice");
                g.voiceDuration = r.i("voiceDuration", g.voiceDuration);
            }
            if (!r.p("images").isEmpty()) g.images = r.p("images");
            return ok();
        });
        route("DELETE", "chatGroup/{}", r -> {
            State.Group g = owned(r);
            r.s.groups.remove(g.id);
            r.s.posts.values().removeIf(p -> g.id.equals(p.groupId));
            return ok();
        });
        route("POST", "chatGroup/{}/user/{}", r -> {
            State.Group g = find(r);
            g.members.add(r.me(r.arg(1)).account);
            return ok(String.valueOf(g.members.size()));
        });
        route("DELETE", "chatGroup/{}/user/{}", r -> {
            State.Group g = find(r);
            State.User me = r.me(r.arg(1));
            if (g.owner.equals(me.account)) throw new Fail(0, "群主不能退出群组，请解散群组");
            if (!g.members.remove(me.account)) throw new Fail(0, "您不在该群组中");
            return ok();
        });
    }

    /** Records a group created in the chat SDK (its id comes from there), with its owner as first member. */
    static State.Group create(Req r, String id, String name, String content, String images, State.User owner) {
        if (id.isEmpty() || id.equals("0")) throw new Fail(0, "请先创建群组");
        if (r.s.groups.containsKey(id)) throw new Fail(0, "群组已存在");
        if (name.isEmpty()) throw new Fail(0, "请输入群组名称");
        State.Group g = new State.Group();
        g.id = id;
        g.name = name;
        g.content = content;
        g.images = images;
        g.voice = r.p("voice");
        g.voiceDuration = r.i("voiceDuration", 0);
        g.owner = owner.account;
        g.members.add(owner.account);
        r.s.groups.put(g.id, g);
        return g;
    }

    private static State.Group find(Req r) {
        State.Group g = r.s.groups.get(r.arg(0));
        if (g == null) throw new Fail(0, "群组不存在或已解散");
        return g;
    }

    private static State.Group owned(Req r) {
        State.Group g = find(r);
        if (!g.owner.equals(r.me().account)) throw new Fail(0, "只有群主可以操作");
        return g;
    }

    private static Map<String, Object> group(State.Group g) {
        return m("id", g.id, "name", g.name, "content", g.content, "images", g.images, "voice", g.voice,
                "voiceDuration", g.voiceDuration, "num", g.members.size(), "userAccount", g.owner);
    }
}
