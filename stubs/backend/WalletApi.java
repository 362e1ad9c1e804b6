// Stand-in for the app backend's wallet endpoints: balance, trades, top-up orders, withdrawals, red packets.
// Top-up orders stay unpaid: only State.payOrder (a test's own call) settles one.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

class WalletApi {
    static void register() {
        route("GET", "user/{}/balance", r -> ok(r.me(r.arg(0)).balance.toPlainString()));
        route("POST", "user/{}/withdrawCash", r -> {
            State.User me = r.me(r.arg(0));
            String alipay = r.need("alipayAccount", "请输入支付宝账号"), receiver = r.need("receiver", "请输入收款人姓名");
            BigDecimal amount = amount(r, "amount");
            if (me.balance.compareTo(amount) < 0) throw new Fail(0, "余额不足");
            r.s.credit(me, amount.negate(), "提现");
            r.s.withdrawals.add(m("account", me.account, "alipayAccount", alipay, "receiver", receiver,
                    "amount", amount.toPlainString(), "time", State.now(), "state", "处理中"));
            return ok();
        });
        route("GET", "user/{}/trade", r -> {
            String me = r.me(r.arg(0)).account, start = r.p("start"), end = r.p("end");
            List<Object> list = new ArrayList<>();
            for (State.Trade t : r.s.trades) {
                String day = t.time.substring(0, 10);
                if (t.account.equals(me) && (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0))
                    list.add(m("createTime", t.time, "remark", t.remark, "amount", (t.amount.signum() > 0 ? "+" : "") + t.amount.toPlainString(),
                            "balance", t.balance.toPlainString()));
            }
            Collections.reverse(list);
            return ok(list);
        });
        route("POST", "order", r -> {
            State.Order o = new State.Order();
            o.account = r.me(r.need("account", "请先登录")).account;
            o.amount = amount(r, "amount");
            o.id = r.s.nextId();
            o.time = State.now();
            r.s.orders.put(o.id, o);
            return ok(o.id);
        });
        route("GET", "alipay/order/{}", r -> {
            State.Order o = order(r);
            return ok("out_trade_no=\"" + o.id + "\"&subject=\"余额充值\"&total_fee=\"" + o.amount.toPlainString() + "\"");
        });
        route("GET", "tenpay/order/{}", r -> {
            State.Order o = order(r);
            String nonce = md5(o.id + r.s.random.nextLong()), time = String.valueOf(System.currentTimeMillis() / 1000);
            return ok(m("appId", "stand-in", "partnerid", "stand-in", "prepayid", "prepay" + o.id, "packageValue", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", time, "sign", md5(o.id + nonce + time).toUpperCase()));
        });
        route("POST", "redPacket/handOut", r -> {
            State.User me = r.me(r.need("from", "请先登录"));
            State.User to = AccountApi.found(r.s, r.need("to", "请选择收红包的人"));
            if (to == me) throw new Fail(0, "不能给自己发红包");
            State.RedPacket rp = new State.RedPacket();
            rp.amount = amount(r, "amount");
            if (me.balance.compareTo(rp.amount) < 0) throw new Fail(0, "余额不足");
            rp.id = r.s.nextId();
            rp.from = me.account;
            rp.to = to.account;
            rp.msg = r.p("msg");
            rp.part = 1;
            rp.left = State.money("0");
            rp.createTime = State.now();
            r.s.credit(me, rp.amount.negate(), "发红包");
            r.s.credit(to, rp.amount, "收红包");
            rp.dispatches.add(dispatch(to.account, rp.amount));
            r.s.redPackets.put(rp.id, rp);
            return ok(rp.id);
        });
        route("POST", "redPacket/{}/rush", r -> {
            State.User me = r.me(r.need("account", "请先登录"));
            State.RedPacket rp = r.s.redPackets.get(r.arg(0));
            if (rp == null || rp.postId == null || !r.s.posts.containsKey(rp.postId)) throw new Fail(0, "红包不存在");
            for (State.Dispatch d : rp.dispatches) if (d.account.equals(me.account)) throw new Fail(0, "您已经抢过这个红包了");
            int parts = rp.part - rp.dispatches.size();
            if (parts <= 0 || rp.left.signum() <= 0) throw new Fail(0, "红包已经被抢完了");
            if (rp.sex > 0 && me.sex != rp.sex) throw new Fail(0, rp.sex == 1 ? "该红包仅限男生领取" : "该红包仅限女生领取");
            long left = rp.left.movePointRight(2).longValue(), most = left - (parts - 1);
            long cents = parts == 1 ? left : Math.min(most, 1 + r.s.random.nextInt((int) Math.max(1, Math.min(most, left * 2 / parts))));
            BigDecimal got = new BigDecimal(cents).movePointLeft(2);
            rp.left = rp.left.subtract(got);
            rp.dispatches.add(dispatch(me.account, got));
            r.s.credit(me, got, "抢红包");
            return ok(got.toPlainString());
        });
        route("GET", "redPacket/receivedList", r -> {
            String me = r.me().account;
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.RedPacket rp : r.s.redPackets.values())
                for (State.Dispatch d : rp.dispatches)
                    if (d.account.equals(me)) list.add(redBag(r.s, rp, me, d.amount, d.time));
            return redBags(r, list);
        });
        route("GET", "redPacket/handOutList", r -> {
            String me = r.me().account;
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.RedPacket rp : r.s.redPackets.values())
                if (rp.from.equals(me)) list.add(redBag(r.s, rp, rp.to, rp.amount, rp.createTime));
            return redBags(r, list);
        });
    }

    /** An amount of money in yuan from a parameter: "" is 0; more than 2 decimals or negative is refused. */
    static BigDecimal money(Req r, String key) {
        try {
            BigDecimal v = r.p(key).isEmpty() ? BigDecimal.ZERO : new BigDecimal(r.p(key));
            if (v.signum() < 0 || v.stripTrailingZeros().scale() > 2) throw new Fail(0, "金额格式错误");
            return State.money(v.toPlainString());
        } catch (NumberFormatException e) {
            throw new Fail(0, "金额格式错误");
        }
    }

    /** money(), which must be above 0. */
    static BigDecimal amount(Req r, String key) {
        BigDecimal v = money(r, key);
        if (v.signum() <= 0) throw new Fail(0, "请输入金额");
        return v;
    }

    private static State.Order order(Req r) {
        State.Order o = r.s.orders.get(r.arg(0));
        if (o == null || !o.account.equals(r.me().account)) throw new Fail(0, "订单不存在");
        if (o.paid) throw new Fail(0, "订单已支付");
        return o;
    }

    private static State.Dispatch dispatch(String account, BigDecimal amount) {
        State.Dispatch d = new State.Dispatch();
        d.account = account;
        d.amount = amount;
        d.time = State.now();
        return d;
    }

    /** RedBagData; a channel packet has no single receiver and names the channel instead. */
    private static Map<String, Object> redBag(State s, State.RedPacket rp, String to, BigDecimal amount, String time) {
        State.User f = s.user(rp.from), t = s.user(to);
        return m("fromUserAccount", rp.from, "fromUserNickName", f == null ? "" : f.nickName, "fromUserPhoto", f == null ? "" : f.photo,
                "toUserAccount", t == null ? "" : t.account, "toUserNickName", t == null ? "红包频道" : t.nickName,
                "toUserPhoto", t == null ? "" : t.photo, "amount", amount.toPlainString(), "msg", rp.msg, "createTime", time);
    }

    /** GsonRedBagItem: {amount: sum, total: count, list: newest first, one page}; these screens count start from 1. */
    private static Object redBags(Req r, List<Map<String, Object>> all) {
        BigDecimal sum = State.money("0");
        for (Map<String, Object> m : all) sum = sum.add(new BigDecimal((String) m.get("amount")));
        Collections.reverse(all);
        all.sort((a, b) -> ((String) b.get("createTime")).compareTo((String) a.get("createTime")));
        return ok(m("amount", sum.toPlainString(), "total", all.size(), "list", page(all, r.i("start", 1) - 1, r.i("limit", 10))));
    }
}
