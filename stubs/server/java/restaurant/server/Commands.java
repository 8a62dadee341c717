// Stand-in of the restaurant's back-end server, for running and testing the POS app (not the real
// server): the commands of the ORDER endpoint. Each one works on the State and computes its reply
// from it, in the reply format of protocol.md Part A item 5.
package restaurant.server;

import static restaurant.server.State.money;
import static restaurant.server.State.num;
import static restaurant.server.State.qty;
import static restaurant.server.State.round2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import restaurant.server.State.Bill;
import restaurant.server.State.Coupon;
import restaurant.server.State.Deduction;
import restaurant.server.State.Job;
import restaurant.server.State.Line;
import restaurant.server.State.Payment;
import restaurant.server.State.Reservation;
import restaurant.server.State.Table;
import restaurant.server.State.Trade;
import restaurant.server.State.Voucher;

/**
 * Carries out the commands of the ORDER endpoint against one shared State and turns each result
 * into a poll reply string. run locks the State for the whole command and calls dispatch, which
 * routes the command name to one handler. Each handler reads its arguments through arg, checks
 * them, throws a Refusal to reject the request, and otherwise changes State and fills the Reply's
 * key/values, rows or ERR text. Refusals and any other runtime exception become RT=0 replies
 * rather than escaping run. The helpers at the end parse tab/CRLF table arguments into maps, and
 * they format rows, embedded tables and receipt text.
 */
final class Commands {
    /**
     * These control codes (2 and 3) open and close each field of a reply. render() and cell()
     * replace them inside values so that a value cannot end its field early.
     */
    static final char STX = 2, ETX = 3;
    /**
     * The columns match, in order, the 14 cells that item() builds. cashask uses them as the
     * header of BILLDATA.
     */
    static final List<String> ITEM_HEADER = List.of("c_id", "c_desc", "c_unit", "f_quant", "c_name", "f_price",
            "f_unitprice", "f_orderamt", "f_amount", "c_num", "c_comment", "c_status", "i_std", "c_class");
    /**
     * The header for the 17 cells of each row that coupons() builds. Its order must stay in step
     * with that method.
     */
    static final List<String> COUPON_HEADER = List.of("c_ticket", "c_page", "c_pageid", "f_amount", "f_kdamount",
            "c_rulertype", "c_rulerid", "c_type", "c_title", "f_price", "c_desc", "c_usage", "c_reason", "d_start",
            "d_end", "c_available", "c_usable");
    /**
     * The header of the PAYINFO table in cashask. Its order matches the six cells built from each
     * Payment there.
     */
    static final List<String> PAY_HEADER = List.of("i_num", "c_paymethod", "f_amount", "d_time", "c_comment", "c_clerk");
    /**
     * rows() assumes these column names when a table argument has no header row, so the cells of a
     * headerless DCDATA row must come in exactly this order.
     */
    static final List<String> DC_HEADER = List.of("c_id", "c_desc", "f_quant", "f_price", "f_priceadd", "c_comment",
            "i_std", "c_add", "c_givecomment", "c_unit", "c_class", "i_kitchen", "i_num");

    /** A refusal: the reply gets RT=0 and the message in ERR. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * Suppression and stack-trace capture are switched off. A refusal is an expected outcome
         * that only carries its message, so no stack walk is spent on it.
         */
        Refusal(String msg) { super(msg, null, false, false); }
    }

    /**
     * Returns the exception rather than throwing it. Callers write "throw no(...)", which lets the
     * compiler see that the branch ends there.
     */
    static Refusal no(String msg) { return new Refusal(msg); }

    /** A poll reply: result line, key/values and, for table replies, rows. */
    static final class Reply {
        final String cmd;
        /**
         * tb starts as the request's TB, but handlers may replace it with the table's real name or
         * the bill's table. err also carries success text on some RT=1 replies, for example from
         * hurry, billprn and cashpay.
         */
        String tb, err = "";
        boolean ok = true;
        final Map<String, String> kv = new LinkedHashMap<>();
        /**
         * Stays null for replies that have no row block. Only DOWNVER, DOWNTB, VIEWTB, VIEWBILL,
         * CATAEND, CATAPROM and VIEWRESE set it.
         */
        List<List<String>> rows;

        Reply(String cmd, String tb) { this.cmd = cmd; this.tb = tb; }

        /**
         * Builds "CMD_B:", then <STX>TB=..<ETX>, <STX>RT=1 or 0<ETX> and <STX>ERR=..<ETX>, then
         * one such field per key in insertion order, then a closing STX. For example, an OPEN on
         * A1 that gave INO=X renders as
         * OPEN_B:<STX>TB=A1<ETX><STX>RT=1<ETX><STX>ERR=<ETX><STX>INO=X<ETX><STX>.
         */
        String render() {
            StringBuilder b = new StringBuilder(cmd).append("_B:");
            b.append(STX).append("TB=").append(cell(tb)).append(ETX);
            b.append(STX).append("RT=").append(ok ? '1' : '0').append(ETX);
            b.append(STX).append("ERR=").append(cell(err)).append(ETX);
            // Key/values only lose STX and ETX; tabs and line breaks are kept. Values such as
            // PRNDATA, BILLDATA and QUANDATA carry multi-line receipts and embedded tables.
            kv.forEach((k, v) -> b.append(STX).append(k).append('=')
                    .append(v == null ? "" : v.replace(STX, ' ').replace(ETX, ' ')).append(ETX));
            b.append(STX);
            // A refused reply never carries rows, even when a handler filled r.rows before it
            // threw.
            if (ok && rows != null) {
                b.append("\r\n");
                rows.forEach(r -> b.append(row(r)).append("\r\n"));
            }
            return b.toString();
        }
    }

    /**
     * The one shared state. Every command reads and changes it only while run holds its monitor.
     */
    private final State s;

    Commands(State s) { this.s = s; }

    /** Carries out one command and returns its poll reply. */
    String run(String cmd, Map<String, String> p) {
        // TB is taken from the raw arguments up front, so even a refusal echoes the table the
        // client named. Handlers that resolve a table may later replace it.
        Reply r = new Reply(cmd, arg(p, "TB"));
        // Commands from concurrent connections are serialised here. A handler's check-then-change
        // steps therefore cannot interleave with another command. Changes made before a later
        // exception are not rolled back.
        synchronized (s) {
            try {
                dispatch(cmd, p, r);
            } catch (Refusal e) {
                r.ok = false; r.err = e.getMessage();
            } catch (RuntimeException e) {
                // Any other failure, such as a NullPointerException from missing master data, is
                // reported with the exception's toString after a fixed "internal server error"
                // prefix.
                r.ok = false; r.err = "服务器内部错误: " + e;
            }
        }
        return r.render();
    }

    private void dispatch(String cmd, Map<String, String> p, Reply r) {
        switch (cmd) {
            // Of the tr_ver rows, only those whose first cell names a table in State.MASTER are
            // sent.
            case "DOWNVER" -> r.rows = s.masterRows("tr_ver").stream().filter(x -> State.MASTER.contains(x.get(0))).collect(Collectors.toList());
            case "DOWNTB" -> downtb(p, r);
            case "VERSION" -> {
                // A configured appVersion wins. Without one, the client's own VERCODE is echoed
                // back.
                String v = s.appVersion != null ? s.appVersion : arg(p, "VERCODE");
                r.kv.put("VER", v); r.kv.put("VERNAME", arg(p, "VERNAME"));
            }
            case "FIXPWD" -> fixpwd(p, r);
            // Stores a copy of the whole argument map, so the record does not change with p. A
            // device that registers twice is added twice.
            case "PDAREG" -> { s.devices.add(new LinkedHashMap<>(p)); r.kv.put("UID", arg(p, "UID")); r.kv.put("IMEI", arg(p, "IMEI")); }
            case "VIEWTB" -> viewtb(p, r);
            // OPEN and FIXGNUM share open(). The flag selects between opening a new bill and
            // editing the guest details of the existing one.
            case "OPEN" -> open(p, r, false);
            case "FIXGNUM" -> open(p, r, true);
            case "KEEPTB" -> keeptb(p, r);
            case "CANCELTB" -> canceltb(p, r);
            case "CANCELRESE" -> cancelrese(p, r);
            case "CLEANTB" -> cleantb(p, r);
            case "SWITCHTB" -> switchtb(p, r);
            case "HURRY" -> hurry(p, r);
            case "BILLPRN" -> billprn(p, r);
            case "CASHPRN" -> cashprn(p, r);
            case "KVSSEND" -> kvssend(p, r);
            case "ORDERDC" -> orderdc(p, r);
            case "TEMPDC" -> tempdc(p, r);
            case "BACKDC" -> backdc(p, r);
            case "VIEWBILL" -> viewbill(p, r);
            case "CATAEND" -> cataend(r);
            case "CATAPROM" -> cataprom(r);
            case "VIEWRESE" -> viewrese(p, r);
            case "COUYQDC" -> couyqdc(p, r);
            case "COUADDDC" -> couadddc(p, r);
            case "COUYQ" -> couyq(p, r);
            case "COUXQ" -> couxq(p, r);
            case "CASHASK" -> cashask(p, r);
            case "CASHPAY" -> cashpay(p, r);
            case "MICROPAY" -> micropay(p, r);
            case "CLOSETB" -> closetb(p, r);
            default -> throw no("不支持的命令: " + cmd);
        }
    }

    // ---- master data and devices -------------------------------------------------------------

    private void downtb(Map<String, String> p, Reply r) {
        // arg never returns null, so a missing TABLE becomes "" and fails the name check below.
        // tr_ver is allowed even though it is not in MASTER.
        String t = arg(p, "TABLE");
        r.kv.put("TABLE", t);
        if (!State.MASTER.contains(t) && !t.equals("tr_ver")) throw no("没有这个表: " + t);
        r.rows = s.masterRows(t);
    }

    private void fixpwd(Map<String, String> p, Reply r) {
        // CL names the user. POLD must equal the md5 of the stored plain password, compared
        // ignoring case. A wrong old password is reported before an empty new one.
        String user = arg(p, "CL"), pnew = arg(p, "PNEW");
        List<String> u = s.row("tr_user", 0, user);
        if (u == null) throw no("用户不存在: " + user);
        if (!State.md5(s.passwords.get(user)).equalsIgnoreCase(arg(p, "POLD"))) throw no("原密码错误");
        if (pnew.isEmpty()) throw no("新密码不能为空");
        s.passwords.put(user, pnew);
        // Column 7 of the tr_user row gets the md5 of the new password followed by a fixed suffix,
        // while passwords keeps the plain text. s.bump is then called for tr_user, and the stored
        // hash is echoed back as PWD.
        u.set(7, State.md5(pnew + "tuserpwd"));
        s.bump("tr_user");
        r.kv.put("PWD", u.get(7));
    }

    // ---- tables ------------------------------------------------------------------------------

    private void viewtb(Map<String, String> p, Reply r) {
        // DEPT may name a department in column 1 of tr_dept; then that row's column 0 is what
        // tables are matched on. Otherwise the raw value is used. An empty DEPT lists every table
        // that is not fast.
        String dept = arg(p, "DEPT");
        List<String> d = s.row("tr_dept", 1, dept);
        String name = d != null ? d.get(0) : dept;
        r.rows = new ArrayList<>();
        for (Table t : s.tables.values())
            if (!t.fast && (name.isEmpty() || name.equals(t.dept)))
                r.rows.add(List.of(t.name, t.status(), t.bill == null ? "" : t.bill.ino));
    }

    private void open(Map<String, String> p, Reply r, boolean fix) {
        Table t = table(p, r);
        // OPEN reads NUM first and falls back to GNUM; FIXGNUM does the reverse. num(n, 0) makes a
        // missing count 0, which is refused, and the int cast truncates, so "4.7" gives 4 guests.
        String n = arg(p, fix ? "GNUM" : "NUM");
        if (n.isEmpty()) n = arg(p, fix ? "NUM" : "GNUM");
        int guests = (int) num(n, 0);
        if (guests < 1 || guests > 99) throw no("人数必须在1到99之间");
        Bill b;
        if (fix) {
            b = bill(t);
            b.guests = t.guests = guests;
        } else {
            // An open bill is reported before the status 'C' refusal ("clear the table first"), so
            // a table with both conditions gets the first message.
            if (t.bill != null) throw no("台号" + t.name + "已开台");
            if (t.status == 'C') throw no("台号" + t.name + "待清台，请先清台");
            b = s.newBill(t, guests, arg(p, "CL"));
        }
        // Opening overwrites these fields even with "". FIXGNUM changes only the fields that were
        // actually sent. CARDIN, in either mode, is stored as "CARDTYPE:CARDIN".
        if (!fix || !arg(p, "GNAME").isEmpty()) b.guestName = arg(p, "GNAME");
        if (!fix || !arg(p, "GTYPE").isEmpty()) b.guestType = arg(p, "GTYPE");
        if (!fix || !arg(p, "SAL").isEmpty()) b.seller = arg(p, "SAL");
        if (!fix || !arg(p, "SERV").isEmpty()) b.waiter = arg(p, "SERV");
        if (!arg(p, "CARDIN").isEmpty()) b.card = arg(p, "CARDTYPE") + ":" + arg(p, "CARDIN");
        r.kv.put("INO", b.ino);
        r.kv.put("GNUM", String.valueOf(guests));
        r.kv.put("STATUS", t.status());
    }

    private void keeptb(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        // Only a table in status 'E' can be reserved. After the checks below, the reservation is
        // linked to the table and the table moves to 'R'.
        if (t.status != 'E') throw no("台号" + t.name + "不是空闲状态，不能预定");
        if (arg(p, "GNAME").isEmpty()) throw no("顾客姓名不能为空");
        if (arg(p, "TM").isEmpty()) throw no("就餐时间不能为空");
        Reservation v = new Reservation();
        // resSeq is raised only after every check has passed, so ids run R0001, R0002 and so on
        // without gaps left by refusals.
        v.id = String.format("R%04d", ++s.resSeq);
        v.table = t.name; v.name = arg(p, "GNAME"); v.tel = arg(p, "TEL"); v.time = arg(p, "TM");
        // Any VIP value other than exactly "1" is stored as "0".
        v.vip = arg(p, "VIP").equals("1") ? "1" : "0"; v.seller = arg(p, "SAL"); v.clerk = arg(p, "CL");
        v.created = State.now().substring(0, 19);
        s.reservations.add(v);
        t.reservation = v; t.status = 'R';
        r.kv.put("RESNO", v.id);
        r.kv.put("STATUS", t.status());
    }

    private void cancelrese(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        if (t.status != 'R' || t.reservation == null) throw no("台号" + t.name + "没有预定");
        // The reservation stays in s.reservations with a changed status text, so VIEWRESE still
        // lists it. Only the table link is dropped.
        t.reservation.status = "已取消";
        t.reservation = null; t.status = 'E';
        r.kv.put("STATUS", t.status());
    }

    private void canceltb(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        Bill b = bill(t);
        // Cancelling is allowed only while no line has a positive net quantity and the bill has no
        // payments or coupon deductions. A bill whose lines have all been returned can therefore
        // still be cancelled.
        if (b.lines.stream().anyMatch(l -> l.net() > 0)) throw no("台号" + t.name + "已点菜，不能取消开台");
        if (!b.payments.isEmpty() || !b.deductions.isEmpty()) throw no("台号" + t.name + "已有付款，不能取消开台");
        t.bill = null; t.guests = 0; t.status = 'E';
        // Fast tables are taken out of s.tables once their bill goes. The same happens when a fast
        // table's bill moves away in switchtb.
        if (t.fast) s.tables.remove(t.name);
        r.kv.put("INO", b.ino);
        r.kv.put("STATUS", t.status());
    }

    private void cleantb(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        // Needs both no open bill and status 'C'. The table then returns to 'E'.
        if (t.bill != null) throw no("台号" + t.name + "还有未结账单，不能清台");
        if (t.status != 'C') throw no("台号" + t.name + "不需要清台");
        t.status = 'E';
        r.kv.put("STATUS", t.status());
    }

    private void switchtb(Map<String, String> p, Reply r) {
        Table from = table(p, r);
        Bill b = bill(from);
        Table to = s.table(arg(p, "TBNEW"));
        // The target must be a known table that is not fast and is in status 'E'. Bill, guest
        // count and status all move across, and the source is reset to 'E'.
        if (to == null || to.fast) throw no("目标台号不存在: " + arg(p, "TBNEW"));
        if (to.status != 'E') throw no("目标台号" + to.name + "不是空闲状态");
        to.bill = b; to.guests = from.guests; to.status = from.status; b.table = to.name;
        from.bill = null; from.guests = 0; from.status = 'E';
        if (from.fast) s.tables.remove(from.name);
        // A kitchen print job announces the move with both table names and the bill number.
        s.printed.add(new Job("KITCHEN", to.name, "转台通知\n" + from.name + " -> " + to.name + "  单号 " + b.ino));
        r.kv.put("TBNEW", to.name);
        r.kv.put("INO", b.ino);
        r.kv.put("STATUS", from.status());
        r.kv.put("STATUSNEW", to.status());
    }

    private void hurry(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        Bill b = bill(t);
        String desc = arg(p, "DESC");
        // With DESC empty, every line that still has a positive net quantity is hurried. Otherwise
        // only lines whose desc equals DESC exactly are hurried.
        List<Line> ls = b.lines.stream().filter(l -> l.net() > 0 && (desc.isEmpty() || desc.equals(l.desc))).collect(Collectors.toList());
        if (ls.isEmpty()) throw no(desc.isEmpty() ? "台号" + t.name + "还没有点菜" : "没有找到菜品: " + desc);
        // The per-line counter is what item() later shows as the number of times the dish was
        // hurried.
        ls.forEach(l -> l.hurried++);
        s.notices.add(new Job("HURRY", t.name, desc.isEmpty() ? "整桌催菜" : "催菜: " + desc));
        // The confirmation goes in ERR while RT stays 1.
        r.err = desc.isEmpty() ? "已催菜(整桌)" : "已催菜: " + desc;
    }

    private void billprn(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        Bill b = bill(t);
        s.printed.add(new Job("BILLPRN", t.name, receipt(b, "预结账单")));
        // Printing the bill moves 'U' to 'P'. add() moves 'P' back to 'U' when more dishes are
        // ordered, and a part payment in cashpay also moves 'U' to 'P'.
        if (t.status == 'U') t.status = 'P';
        r.err = "账单已在收银台打印机打印 (台号" + t.name + ", 单号" + b.ino + ")";
        r.kv.put("INO", b.ino);
    }

    private void cashprn(Map<String, String> p, Reply r) {
        String tb = arg(p, "TB");
        Table t = s.table(tb);
        // TB may be a table name or a bill number. Open bills are tried first; after that, closed
        // bills are searched from newest to oldest for a matching number or table name.
        Bill b = t != null ? t.bill : s.openBillByIno(tb);
        boolean closed = false;
        if (b == null) {
            for (int i = s.closedBills.size() - 1; i >= 0 && b == null; i--) {
                Bill c = s.closedBills.get(i);
                if (c.ino.equals(tb) || c.table.equals(tb)) b = c;
            }
            // Receipts of closed bills get a reprint title. r.tb is set to the bill's own table,
            // so a bill-number request still echoes a table.
            closed = b != null;
        }
        if (b == null) throw no("没有可打印的账单: " + tb);
        r.tb = b.table;
        r.kv.put("INO", b.ino);
        r.kv.put("PRNDATA", receipt(b, closed ? "结账单(补打)" : "预结账单"));
        // The four QR keys are always sent, empty.
        for (String k : List.of("QRMF", "QRMFCMT", "QRTG", "QRTGCMT")) r.kv.put(k, "");
    }

    private void kvssend(Map<String, String> p, Reply r) {
        // Refused unless the system switch for kitchen KVS notices is on. A message of type
        // kvssendmsg must carry text.
        if (!s.sysOn("启用发送厨房KVS通知功能")) throw no("未启用厨房KVS通知功能");
        String type = arg(p, "KVSTYPE"), name = arg(p, "KVSTYPENAME"), msg = arg(p, "MSG");
        if (type.isEmpty()) throw no("缺少KVS通知类型");
        if (type.equals("kvssendmsg") && msg.isEmpty()) throw no("消息内容不能为空");
        String tb = arg(p, "TB");
        // TB is optional. When it is given, the table must exist and have an open bill, which is
        // checked only through these calls.
        if (!tb.isEmpty()) bill(table(p, r));
        // The notice reads "KVSTYPENAME: MSG", with KVSTYPE in place of a missing name and no
        // colon when MSG is empty.
        String text = (name.isEmpty() ? type : name) + (msg.isEmpty() ? "" : ": " + msg);
        s.notices.add(new Job("KVS", tb, type + " " + text));
        r.err = "已通知厨房: " + text;
    }

    // ---- ordering ----------------------------------------------------------------------------

    private void orderdc(Map<String, String> p, Reply r) {
        String tb = arg(p, "TB"), clerk = arg(p, "CL"), data = p.getOrDefault("DCDATA", "");
        boolean fast = yes(arg(p, "FAST")), auto = yes(arg(p, "AUTO"));
        Table t = s.table(tb);
        // With FAST set, an unknown non-empty table name becomes a new fast table instead of a
        // refusal.
        if (t == null && fast && !tb.isEmpty()) t = new Table(tb, "快餐", true);
        if (t == null) throw no("台号不存在: " + tb);
        r.tb = t.name;
        // A resend is recognised by SNO plus the hash of the raw DCDATA. The same pair already on
        // this table's open bill gets the current totals back without adding any lines.
        String key = arg(p, "SNO") + "|" + data.hashCode();
        if (t.bill != null && t.bill.orders.contains(key)) { // the same order sent again (retry)
            r.kv.put("INO", t.bill.ino); r.kv.put("AMT", money(t.bill.gross()));
            return;
        }
        if (t.bill == null && t.status == 'C') throw no("台号" + t.name + "待清台，请先清台");
        // A table with no bill accepts an order only when AUTO or FAST is set. A table in status
        // 'C' is refused first.
        if (t.bill == null && !auto && !fast) throw no("台号" + t.name + "未开台");
        // Every row is parsed and checked, and sold-out stock is checked and taken, before any
        // bill is created or any line is added.
        List<Line> lines = lines(rows(data), false);
        if (lines.isEmpty()) throw no("没有点菜数据");
        takeStock(lines);
        Bill b = t.bill;
        if (b == null) {
            // The guest count is clamped to 1..99 and defaults to 1. For example, NUM "0" gives 1
            // and "150" gives 99.
            b = s.newBill(t, Math.max(1, Math.min(99, (int) num(arg(p, "NUM"), 1))), clerk);
            b.fastType = arg(p, "FASTTYPE");
        }
        add(t, b, lines, arg(p, "SNO"), clerk, arg(p, "CMTHEAD"), "点菜单");
        b.orders.add(key);
        r.kv.put("INO", b.ino);
        r.kv.put("AMT", money(b.gross()));
        // NUM here is the number of lines added, not the guest count.
        r.kv.put("NUM", String.valueOf(lines.size()));
    }

    private void tempdc(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        Bill b = bill(t);
        // Price defaults to -1 and quantity to 0, so a missing value of either is refused.
        double price = num(arg(p, "PRICE"), -1), q = num(arg(p, "QNT"), 0);
        if (arg(p, "DESC").isEmpty()) throw no("临时菜名称不能为空");
        if (price < 0) throw no("临时菜价格不正确");
        if (q <= 0) throw no("临时菜数量不正确");
        // A resend with the same SNO and dish name on this bill is answered with INO only and adds
        // nothing.
        String key = "TEMP|" + arg(p, "SNO") + "|" + arg(p, "DESC");
        if (b.orders.contains(key)) { r.kv.put("INO", b.ino); return; }
        Line l = new Line();
        // Temporary dishes get ids T001, T002 and so on, from the same counter that lines() uses
        // for std 3 rows, and are marked std "3".
        l.id = String.format("T%03d", ++s.tempSeq); l.std = "3"; l.desc = arg(p, "DESC"); l.unit = arg(p, "UNIT");
        l.cls = arg(p, "CLASS").isEmpty() ? "临时菜" : arg(p, "CLASS"); l.kitchen = arg(p, "KIT");
        l.price = l.listPrice = round2(price); l.qty = q; l.comment = arg(p, "CMT");
        add(t, b, List.of(l), arg(p, "SNO"), arg(p, "CL"), "", "点菜单(临时菜)");
        b.orders.add(key);
        r.kv.put("INO", b.ino);
        r.kv.put("AMT", money(b.gross()));
    }

    /**
     * Returns are sent as rows with a negative f_quant. q negates it, so f_quant -2 means
     * returning 2, and a positive or zero f_quant is refused. Nothing changes on the bill until
     * every row has been planned.
     */
    private void backdc(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        Bill b = bill(t);
        List<Map<String, String>> rows = rows(p.getOrDefault("DCDATA", ""));
        if (rows.isEmpty()) throw no("没有退菜数据");
        // plan collects the amount to return from each line across all rows. A second row for the
        // same dish therefore sees what earlier rows already took.
        Map<Line, Double> plan = new LinkedHashMap<>();
        boolean afterHead = false;
        String reason = "";
        for (Map<String, String> row : rows) {
            String id = row.getOrDefault("c_id", ""), std = row.getOrDefault("i_std", "0");
            // Child rows right after a set head are skipped, because the head's return already
            // covers its children. afterHead is not updated on a skip, so a whole run of children
            // is skipped.
            if (std.equals("2") && afterHead) continue; // set items go back with their head
            afterHead = std.equals("1");
            double q = -num(row.get("f_quant"), 0);
            if (q <= 0) throw no("退菜数量必须大于0");
            // The reason is the first non-empty c_comment of any row. Failing that, DESC is used
            // after the loop.
            if (reason.isEmpty()) reason = row.getOrDefault("c_comment", "");
            int inum = (int) num(row.get("i_num"), 0);
            List<Line> cand = new ArrayList<>();
            // The candidates are lines with this id that still have something left after the plan.
            // Newest comes first, but the line whose number equals i_num is put at the front. For
            // example, with #1 (net 2) and #3 (net 1), i_num 1 and q 2, cand is [#1, #3], and #1
            // gives both.
            for (int i = b.lines.size() - 1; i >= 0; i--) {
                Line l = b.lines.get(i);
                if (l.id.equals(id) && l.net() - plan.getOrDefault(l, 0d) > 0) { if (l.no == inum) cand.add(0, l); else cand.add(l); }
            }
            double have = cand.stream().mapToDouble(l -> l.net() - plan.getOrDefault(l, 0d)).sum();
            if (cand.isEmpty()) throw no("没有可退的菜品: " + (id.isEmpty() ? row.getOrDefault("c_desc", "") : id));
            // The 1e-9 slack absorbs rounding in sums of fractional quantities.
            if (q > have + 1e-9) throw no(cand.get(0).desc + "退菜数量(" + qty(q) + ")超过可退数量(" + qty(have) + ")");
            for (Line l : cand) {
                double take = Math.min(q, l.net() - plan.getOrDefault(l, 0d));
                if (take <= 0) continue;
                plan.merge(l, take, Double::sum);
                if (l.std.equals("1")) for (Line c : b.lines)
                    if (c.parent == l && c.net() > 0) plan.merge(c, c.net() * take / l.net(), Double::sum);
                if ((q -= take) <= 1e-9) break;
            }
        }
        if (reason.isEmpty()) reason = arg(p, "DESC");
        StringBuilder k = new StringBuilder("退菜单  台号 " + t.name + "  单号 " + b.ino + "\n");
        for (Map.Entry<Line, Double> e : plan.entrySet()) {
            Line l = e.getKey();
            // Only here is the bill changed: returned is rounded to two places, and every planned
            // line gets the same reason. The kitchen slip lists each line with its returned
            // amount.
            l.returned = round2(l.returned + e.getValue());
            l.returnReason = reason;
            k.append(l.desc).append(" x-").append(qty(e.getValue())).append(reason.isEmpty() ? "" : "  " + reason).append('\n');
        }
        s.printed.add(new Job("KITCHEN", t.name, k.toString()));
        r.kv.put("INO", b.ino);
        r.kv.put("AMT", money(b.gross()));
    }

    /** Bill lines from DCDATA rows; validates every row before anything is changed. */
    private List<Line> lines(List<Map<String, String>> rows, boolean voucher) {
        List<Line> out = new ArrayList<>();
        Line head = null;
        for (Map<String, String> row : rows) {
            Line l = new Line();
            l.id = row.getOrDefault("c_id", "");
            String std = row.getOrDefault("i_std", "");
            // A row with no i_std is treated as "0". Std "3" rows are temporary dishes named by
            // the row. All other rows must name a catalogue item, from which desc, unit, list
            // price, class and kitchen are taken (columns 2, 3, 4, 6 and 7).
            l.std = std.isEmpty() ? "0" : std;
            l.qty = num(row.get("f_quant"), 0);
            l.comment = row.getOrDefault("c_comment", ""); l.add = row.getOrDefault("c_add", "");
            l.give = row.getOrDefault("c_givecomment", "");
            String cellPrice = row.getOrDefault("f_price", ""), desc = row.getOrDefault("c_desc", "");
            double add = num(row.get("f_priceadd"), 0);
            if (l.std.equals("3")) {
                if (desc.isEmpty()) throw no("临时菜名称不能为空");
                l.id = String.format("T%03d", ++s.tempSeq); l.desc = desc; l.unit = row.getOrDefault("c_unit", "");
                l.cls = row.getOrDefault("c_class", "").isEmpty() ? "临时菜" : row.get("c_class");
                l.kitchen = row.getOrDefault("i_kitchen", "");
                l.price = l.listPrice = num(cellPrice, -1);
                if (l.price < 0) throw no("临时菜价格不正确: " + desc);
            } else {
                List<String> c = s.cata(l.id);
                if (c == null) throw no("品项不存在: " + (l.id.isEmpty() ? desc : l.id));
                l.desc = c.get(2); l.unit = c.get(3); l.listPrice = num(c.get(4), 0); l.cls = c.get(6); l.kitchen = c.get(7);
                if (l.std.equals("2")) {
                    // A set child (std "2") needs a set head earlier in the same request, with
                    // only other children between them, and the head's set must contain it.
                    if (head == null) throw no("套餐子项前没有套餐: " + l.desc);
                    if (!s.setItems(head.id).contains(l.id)) throw no("套餐" + head.desc + "不含" + l.desc);
                    l.parent = head;
                } else if (l.std.equals("1") && !"1".equals(c.get(1))) {
                    throw no(l.desc + "不是套餐");
                }
                // Voucher lines always take the list price. Otherwise a non-blank f_price wins.
                // Failing that, the price is the list price plus f_priceadd, except that set
                // children start from 0. For example, list 28 plus add 3 gives 31, while a child
                // with add 3 gives 3.
                l.price = voucher ? l.listPrice : !cellPrice.isBlank() ? num(cellPrice, 0) : (l.std.equals("2") ? 0 : l.listPrice) + add;
                if (l.price < 0) throw no("价格不正确: " + l.desc);
            }
            // Written as !(qty > 0), so a NaN quantity is refused as well as zero or a negative
            // one.
            if (!(l.qty > 0)) throw no("数量不正确: " + l.desc);
            // Any row that is neither a head nor a child ends the current set. A later child row
            // is then refused.
            if (l.std.equals("1")) head = l; else if (!l.std.equals("2")) head = null;
            l.price = round2(l.price); l.voucher = voucher;
            out.add(l);
        }
        return out;
    }

    /** Refuses more than a sold-out dish has left (tr_cataend), then takes the quantities off. */
    private void takeStock(List<Line> lines) {
        Map<String, Double> want = new LinkedHashMap<>();
        // soldOut maps a dish description to the quantity left. Dishes not in it are unlimited.
        // Quantities are first summed per dish, so two lines of the same dish are checked
        // together.
        for (Line l : lines) if (s.soldOut.containsKey(l.desc)) want.merge(l.desc, l.qty, Double::sum);
        for (Map.Entry<String, Double> e : want.entrySet()) {
            double left = s.soldOut.get(e.getKey());
            // For example, with 3 left, lines of 2 and 2 want 4, and the order is refused with
            // "only 3 left". With 0 or less left, the message just says the dish is sold out.
            if (e.getValue() > left + 1e-9)
                throw no(left <= 0 ? e.getKey() + "已沽清" : e.getKey() + "已沽清，仅剩" + qty(left));
        }
        // Stock is taken only after every dish has passed its check, and then s.bump is called for
        // tr_cataend.
        want.forEach((d, q) -> s.soldOut.put(d, round2(s.soldOut.get(d) - q)));
        if (!want.isEmpty()) s.bump("tr_cataend");
    }

    private void add(Table t, Bill b, List<Line> lines, String sno, String clerk, String cmtHead, String title) {
        StringBuilder k = new StringBuilder(title + "  台号 " + t.name + "  单号 " + b.ino + "\n");
        if (!cmtHead.isEmpty()) k.append("整单备注: ").append(cmtHead).append('\n');
        for (Line l : lines) {
            // Line numbers continue from the bill's current size (1-based), which is what i_num
            // refers to in backdc. The Line objects are changed and kept by the bill.
            l.no = b.lines.size() + 1; l.sno = sno; l.clerk = clerk; l.time = State.now();
            b.lines.add(l);
            // Set children are indented on the kitchen slip. Comments and additions follow on the
            // same line.
            k.append(l.std.equals("2") ? "  " : "").append(l.desc).append(" x").append(qty(l.qty)).append(l.unit)
                    .append(l.comment.isEmpty() ? "" : "  " + l.comment).append(l.add.isEmpty() ? "" : "  +" + l.add).append('\n');
        }
        s.printed.add(new Job("KITCHEN", t.name, k.toString()));
        if (t.status == 'P') t.status = 'U';
    }

    private void viewbill(Map<String, String> p, Reply r) {
        Bill b = bill(table(p, r));
        // Every line is listed, including those fully returned, which item() marks with status
        // "2".
        r.rows = b.lines.stream().map(this::item).collect(Collectors.toList());
        r.kv.put("INO", b.ino);
        r.kv.put("AMT", money(b.gross()));
    }

    /** One OrderItem row: id, desc, unit, quantity, name, price, unitPrice, orderedPrice, amount, num, comment, status, std, category. */
    private List<String> item(Line l) {
        // The name gains markers for addition, gift, voucher and returned quantity. The comment
        // cell joins the comment, gift note, return note and hurry count with "; ".
        String name = l.desc + (l.add.isEmpty() ? "" : "(+" + l.add + ")") + (l.give.isEmpty() ? "" : "[赠]")
                + (l.voucher ? "[券]" : "") + (l.returned > 0 ? "[退" + qty(l.returned) + "]" : "");
        List<String> cmt = new ArrayList<>();
        if (!l.comment.isEmpty()) cmt.add(l.comment);
        if (!l.give.isEmpty()) cmt.add("赠送:" + l.give);
        if (l.returned > 0) cmt.add("退菜" + qty(l.returned) + (l.returnReason.isEmpty() ? "" : ":" + l.returnReason));
        if (l.hurried > 0) cmt.add("催菜" + l.hurried + "次");
        // Status is "2" for a line with nothing left or for a set child, and "1" otherwise.
        String status = l.net() <= 0 || l.std.equals("2") ? "2" : "1";
        // Both the quantity and num cells show the net quantity, while orderedPrice uses the
        // original qty times price.
        return List.of(l.id, l.desc, l.unit, qty(l.net()), name, money(l.price), money(l.listPrice),
                money(l.qty * l.price), money(l.amount()), qty(l.net()), String.join("; ", cmt), status, l.std, l.cls);
    }

    private void cataend(Reply r) {
        r.rows = new ArrayList<>();
        s.soldOut.forEach((d, q) -> {
            // Looks up the catalogue row by description (column 2) to add the id and unit. An
            // unknown description leaves both blank.
            List<String> c = s.row("tr_cata", 2, d);
            r.rows.add(List.of(c == null ? "" : c.get(0), d, c == null ? "" : c.get(3), qty(q)));
        });
    }

    private void cataprom(Reply r) {
        r.rows = new ArrayList<>();
        for (List<String> x : s.master.get("tr_cataprom")) {
            List<String> c = s.cata(x.get(0));
            // Cells 0 to 3 of each tr_cataprom row are kept in this order, with the catalogue
            // price after cell 1 and the unit after cell 2. Both are blank for an unknown id.
            r.rows.add(List.of(x.get(0), x.get(1), c == null ? "" : c.get(4), x.get(2), c == null ? "" : c.get(3), x.get(3)));
        }
    }

    /** Rows for ArrangeItemModel: id, table, name, tel, time, vip, seller, status, clerk, created. */
    private void viewrese(Map<String, String> p, Reply r) {
        String key = arg(p, "KEY");
        r.rows = new ArrayList<>();
        // Newest first. An empty KEY lists every reservation, including cancelled ones. Otherwise
        // KEY must be a substring of id, table, name or phone.
        for (int i = s.reservations.size() - 1; i >= 0; i--) {
            Reservation v = s.reservations.get(i);
            if (key.isEmpty() || v.id.contains(key) || v.table.contains(key) || v.name.contains(key) || v.tel.contains(key))
                r.rows.add(List.of(v.id, v.table, v.name, v.tel, v.time, v.vip, v.seller, v.status, v.clerk, v.created));
        }
    }

    // ---- coupons -----------------------------------------------------------------------------

    private Voucher voucher(String code) {
        // A code may be the voucher's own key or any of its page ids. The key lookup comes before
        // the scan.
        if (s.vouchers.containsKey(code)) return s.vouchers.get(code);
        for (Voucher v : s.vouchers.values()) if (v.ids.contains(code)) return v;
        return null;
    }

    private void couyqdc(Map<String, String> p, Reply r) {
        String code = arg(p, "PAGE");
        Voucher v = voucher(code);
        if (v == null) throw no("团购券号无效: " + code);
        // If the voucher's own code was given, all of its unused page ids are offered. If a single
        // id was given, only that id is offered, and only while it is unused.
        List<String> free = v.ids.stream().filter(i -> !v.used.containsKey(i) && (code.equals(v.code) || code.equals(i)))
                .collect(Collectors.toList());
        if (free.isEmpty()) throw no("团购券已使用: " + code);
        List<List<String>> dishes = new ArrayList<>();
        for (String id : v.dishes) {
            List<String> c = s.cata(id);
            // Catalogue items that are missing are left out. c_ord numbers the remaining dishes
            // from 1, and f_quant is sent as "0".
            if (c != null) dishes.add(List.of(id, c.get(1), c.get(2), c.get(3), money(num(c.get(4), 0)), String.valueOf(dishes.size() + 1), "0"));
        }
        r.kv.put("SRC", v.code);
        r.kv.put("SRCNAME", v.srcName);
        r.kv.put("PAGEID", String.join(",", free));
        r.kv.put("TICKET", v.ticket);
        r.kv.put("RULERID", v.rulerId);
        r.kv.put("TOTNUMS", String.valueOf(free.size()));
        r.kv.put("DESCDATA", table(List.of("c_id", "i_std", "c_desc", "c_unit", "f_price", "c_ord", "f_quant"), dishes));
    }

    private void couadddc(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        // PAGEID may separate ids with commas or bars. They are trimmed, and blanks are dropped.
        List<String> ids = Arrays.stream(arg(p, "PAGEID").split("[,|]")).filter(x -> !x.isBlank()).map(String::trim).collect(Collectors.toList());
        // SRC is tried first. When it finds no voucher, the first page id is used to find one.
        Voucher v = voucher(arg(p, "SRC"));
        if (v == null && !ids.isEmpty()) v = voucher(ids.get(0));
        if (v == null) throw no("团购券无效: " + arg(p, "SRC"));
        if (ids.isEmpty()) throw no("没有选择团购券");
        for (String id : ids) {
            if (!v.ids.contains(id)) throw no("券" + id + "不属于" + v.ticket);
            if (v.used.containsKey(id)) throw no("团购券已使用: " + id);
        }
        List<Map<String, String>> rows = rows(p.getOrDefault("DCDATA", ""));
        for (Map<String, String> row : rows) {
            if (!v.dishes.contains(row.getOrDefault("c_id", ""))) throw no("菜品" + row.getOrDefault("c_id", "") + "不能用" + v.ticket + "兑换");
            // Rows are forced to plain items and tagged with the voucher's ticket. lines(rows,
            // true) then prices them at list price.
            row.put("i_std", "0");
            row.put("c_comment", v.ticket);
        }
        List<Line> lines = lines(rows, true);
        double total = lines.stream().mapToDouble(l -> l.qty).sum();
        if (lines.isEmpty() || total <= 0) throw no("请选择要兑换的菜品");
        // The total dish quantity may not exceed the number of ids. For example, 3 ids with
        // quantities 1 and 1.5 give 2.5, which passes.
        if (total > ids.size() + 1e-9) throw no("所选菜品数量(" + qty(total) + ")超过券数量(" + ids.size() + ")");
        if (t.bill == null && t.status == 'C') throw no("台号" + t.name + "待清台，请先清台");
        takeStock(lines);
        Bill b = t.bill != null ? t.bill : s.newBill(t, Math.max(1, Math.min(99, (int) num(arg(p, "PEOPLE"), 1))), arg(p, "CL"));
        add(t, b, lines, "", arg(p, "CL"), "", "点菜单(团购券)");
        // The first ceil(total) ids, in the order given, are marked used by this bill; 2.5 uses
        // all 3. With a total of 2, the third id stays free.
        for (String id : ids.subList(0, (int) Math.ceil(total - 1e-9))) v.used.put(id, b.ino);
        r.kv.put("INO", b.ino);
        r.kv.put("AMT", money(b.gross()));
    }

    /** QUANDATA rows for CouponModel; deduction and availability computed against bill b. */
    private String coupons(List<Coupon> list, Bill b) {
        List<List<String>> rows = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (Coupon c : list) {
            // The reasons are checked in this order: used, expired, not yet valid, then minimum
            // spend. Minimum spend is checked only when a bill is given. Dates compare as strings
            // against LocalDate's yyyy-MM-dd form, so start and end must use that form.
            String reason = c.usedBy != null ? "已使用" : today.compareTo(c.end) > 0 ? "已过期"
                    : today.compareTo(c.start) < 0 ? "未到使用时间"
                    : b != null && b.gross() < c.min ? "消费未满" + money(c.min) + "元" : "";
            String ok = reason.isEmpty() ? "Y" : "N";
            // Without a bill the full value is offered. With a bill it is capped at what is left
            // to pay.
            double deduct = b == null ? c.amount : Math.min(c.amount, b.left());
            rows.add(List.of(c.ticket, c.page, c.pageId, money(c.amount), money(deduct), c.rulerType, c.rulerId, c.type,
                    c.kind.equals("P") ? c.srcName : c.ticket, money(c.amount), c.desc,
                    c.min > 0 ? "满" + money(c.min) + "元可用" : "无门槛", reason, c.start, c.end, ok, ok));
        }
        return table(COUPON_HEADER, rows);
    }

    private void couyq(Map<String, String> p, Reply r) {
        String code = arg(p, "PAGE");
        // Only coupons of kind "P" are looked up, matched by code or page. If every match is
        // already used, a different refusal is given.
        List<Coupon> list = s.coupons.values().stream().filter(c -> c.kind.equals("P") && (c.code.equals(code) || c.page.equals(code)))
                .collect(Collectors.toList());
        if (list.isEmpty()) throw no("券号非法: " + code);
        list.removeIf(c -> c.usedBy != null);
        if (list.isEmpty()) throw no("券已使用: " + code);
        Table t = s.table(arg(p, "TB"));
        // TB is optional. With no open bill, no minimum-spend check is made and AMTNOPAY is 0. NO,
        // SRC and SRCNAME come from the first unused match.
        Bill b = t == null ? null : t.bill;
        r.kv.put("NO", list.get(0).no);
        r.kv.put("SRC", list.get(0).code);
        r.kv.put("SRCNAME", list.get(0).srcName);
        r.kv.put("QUANDATA", coupons(list, b));
        r.kv.put("AMTNOPAY", money(b == null ? 0 : b.left()));
    }

    /** Coupons named by a QUANDATA table (c_page, or c_pageid), all unused and usable on bill b. */
    private List<Coupon> pickCoupons(String quandata, Bill b) {
        List<Coupon> out = new ArrayList<>();
        for (Map<String, String> row : rows(quandata)) {
            String page = row.getOrDefault("c_page", ""), id = row.getOrDefault("c_pageid", "");
            // Each row is looked up by c_page as a key first. Failing that, the first coupon whose
            // pageId equals c_pageid is used. check() refuses the whole request on the first bad
            // row.
            Coupon c = s.coupons.get(page);
            if (c == null) c = s.coupons.values().stream().filter(x -> x.pageId.equals(id)).findFirst().orElse(null);
            out.add(check(c, page.isEmpty() ? id : page, b));
        }
        return out;
    }

    private Coupon check(Coupon c, String name, Bill b) {
        // The checks run in this order: exists, unused, today within start..end, bill gross at
        // least the minimum. b must not be null, and the callers pass bill(...) or a table's bill.
        if (c == null) throw no("券不存在: " + name);
        if (c.usedBy != null) throw no("券已使用: " + name);
        String today = LocalDate.now().toString();
        if (today.compareTo(c.end) > 0 || today.compareTo(c.start) < 0) throw no("券不在有效期内: " + name);
        if (b.gross() < c.min) throw no("消费未满" + money(c.min) + "元，不能使用" + c.ticket);
        return c;
    }

    /** Applies coupons worth at most amount (all of their value when amount < 0), never more than is left. */
    private double apply(Bill b, List<Coupon> list, double amount) {
        // The deduction is min(requested, or the face total when amount < 0; face total; left),
        // rounded. It is spread over the coupons in list order. For example, coupons of 50 and 30
        // with 60 left give 50 and 10. A coupon reached when nothing remains is still marked used,
        // with a 0 deduction.
        double face = list.stream().mapToDouble(c -> c.amount).sum();
        double d = round2(Math.min(Math.min(amount >= 0 ? amount : face, face), b.left()));
        double rest = d;
        for (Coupon c : list) {
            double x = round2(Math.min(c.amount, rest));
            rest = round2(rest - x);
            c.usedBy = b.ino;
            b.deductions.add(new Deduction(c.page, c.ticket, x));
        }
        return d;
    }

    private void couxq(Map<String, String> p, Reply r) {
        Bill b = bill(table(p, r));
        List<Coupon> list = pickCoupons(p.getOrDefault("QUANDATA", ""), b);
        if (list.isEmpty()) throw no("没有选择要核销的券");
        // A bill with nothing left to pay is refused before any coupon is used. The full face
        // value is then applied, capped at what is left.
        if (b.left() <= 0) throw no("账单已无需支付");
        double d = apply(b, list, -1);
        r.kv.put("NO", arg(p, "NO"));
        r.kv.put("INO", b.ino);
        r.kv.put("AMT", money(d));
    }

    // ---- bill and payment --------------------------------------------------------------------

    private void cashask(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        Bill b = bill(t);
        String dis = arg(p, "DISTYPEID");
        // An empty DISTYPEID or "100" clears the discount. Any other id must exist in tr_distype.
        // The row is stored on the bill, and receipt() prints its column 1 beside the discount, so
        // this query also changes the bill.
        List<String> d = dis.isEmpty() || dis.equals("100") ? null : s.row("tr_distype", 0, dis);
        if (!dis.isEmpty() && !dis.equals("100") && d == null) throw no("折扣方案不存在: " + dis);
        b.distype = d;
        List<List<String>> items = b.lines.stream().filter(l -> l.net() > 0).map(this::item).collect(Collectors.toList());
        List<List<String>> pays = b.payments.stream().map(x -> List.of(String.valueOf(x.no), x.method, money(x.amount),
                x.time, x.comment, x.clerk)).collect(Collectors.toList());
        r.kv.put("INO", b.ino);
        r.kv.put("AMTYS", money(b.gross()));
        r.kv.put("AMTDIS", money(b.discount()));
        r.kv.put("AMTDYJ", money(b.voucher()));
        r.kv.put("AMTALL", money(b.due()));
        r.kv.put("AMTPAY", money(b.paid()));
        r.kv.put("PRNDATA", receipt(b, "预结账单"));
        r.kv.put("BILLDATA", table(ITEM_HEADER, items));
        // Offers every unused coupon of kind "S", with availability worked out against this bill.
        r.kv.put("QUANDATA", coupons(s.coupons.values().stream().filter(c -> c.kind.equals("S") && c.usedBy == null).collect(Collectors.toList()), b));
        r.kv.put("PAYTYPES", s.payTypes);
        r.kv.put("PAYINFO", table(PAY_HEADER, pays));
        r.kv.put("TIPINFO", d == null ? "" : "已使用折扣方案: " + d.get(1));
        for (String k : List.of("QRMF", "QRMFCMT", "QRTG", "QRTGCMT")) r.kv.put(k, "");
    }

    private void cashpay(Map<String, String> p, Reply r) {
        String ino = arg(p, "INO");
        Table t = s.table(arg(p, "TB"));
        // If TB gives no table with an open bill, the table is found through the open bill
        // numbered INO. A non-empty INO must still match the bill actually found.
        if (t == null || t.bill == null) {
            Bill byIno = s.openBillByIno(ino);
            if (byIno != null) t = s.table(byIno.table);
        }
        if (t == null) throw no("台号不存在: " + arg(p, "TB"));
        r.tb = t.name;
        Bill b = bill(t);
        if (!ino.isEmpty() && !ino.equals(b.ino)) throw no("账单号不符，请重新请求账单");
        List<String[]> pays = new ArrayList<>();
        // Up to three method/amount pairs are accepted. Each method must exist in tr_paymethod and
        // each amount must be positive. Amounts pass through money() and are parsed back, so they
        // are rounded to two places.
        for (String[] k : new String[][] {{"PAYTYPE", "AMTPAY"}, {"PAYTYPE1", "AMT1"}, {"PAYTYPE2", "AMT2"}}) {
            String m = arg(p, k[0]);
            if (m.isEmpty()) continue;
            if (s.row("tr_paymethod", 0, m) == null) throw no("未知的支付方式: " + m);
            if (!(num(arg(p, k[1]), 0) > 0)) throw no("请输入" + m + "支付金额");
            pays.add(new String[] {m, money(num(arg(p, k[1]), 0))});
        }
        List<Coupon> list = new ArrayList<>();
        // QUANPAGE holds bar-separated entries, and only the first comma field of each is used as
        // the coupon key. Each coupon is checked against this bill.
        for (String c : arg(p, "QUANPAGE").split("\\|")) {
            String no = c.split(",")[0].trim();
            if (!no.isEmpty()) list.add(check(s.coupons.get(no), no, b));
        }
        Trade trade = null;
        if (!arg(p, "TRADENO").isEmpty()) {
            // A quoted TRADENO must come from MICROPAY for this same bill and must not have been
            // booked yet.
            trade = s.trades.stream().filter(x -> x.tradeNo.equals(arg(p, "TRADENO"))).findFirst().orElse(null);
            if (trade == null) throw no("支付流水不存在: " + arg(p, "TRADENO"));
            if (trade.usedBy != null) throw no("支付流水已入账: " + trade.tradeNo);
            if (!trade.ino.equals(b.ino)) throw no("支付流水不属于账单" + b.ino);
        }
        String code = arg(p, "PAYCODE");
        // The pay code is checked only when the first method is a wallet. codeKind's result is not
        // needed; it only refuses a code of the wrong kind.
        if (!code.isEmpty() && !pays.isEmpty() && wallet(pays.get(0)[0]) != 0) codeKind(code, wallet(pays.get(0)[0]));
        double couponMax = list.stream().mapToDouble(c -> c.amount).sum();
        // The coupon deduction is min(QUANAMT, defaulting to face; face; left). For example, with
        // 100 left and a 30 coupon, rest is 70: payments of 50+20 pass, 80 is refused, and paying
        // nothing is refused while anything remains.
        double deduct = list.isEmpty() ? 0 : Math.min(Math.min(num(arg(p, "QUANAMT"), couponMax), couponMax), b.left());
        double total = pays.stream().mapToDouble(x -> num(x[1], 0)).sum(), rest = round2(b.left() - deduct);
        if (total > rest + 0.005) throw no("支付金额" + money(total) + "超过应付金额" + money(rest));
        if (total <= 0 && rest > 0.005) throw no("请输入支付金额");
        // Coupons and payments are booked only after every check above has passed.
        if (!list.isEmpty()) apply(b, list, deduct);
        // Each payment's comment joins whichever of JSNO, TRADENO, PAYCODE, CODETYPE and USERACC
        // were sent. Without any, it is the method name.
        String note = List.of("JSNO", "TRADENO", "PAYCODE", "CODETYPE", "USERACC").stream().filter(k -> !arg(p, k).isEmpty())
                .map(k -> k + ":" + arg(p, k)).collect(Collectors.joining(" "));
        for (String[] x : pays) {
            Payment pay = new Payment();
            pay.no = b.payments.size() + 1; pay.method = x[0]; pay.amount = num(x[1], 0); pay.time = State.now();
            pay.comment = note.isEmpty() ? x[0] : note; pay.clerk = arg(p, "CL").isEmpty() ? "-" : arg(p, "CL");
            b.payments.add(pay);
        }
        if (trade != null) trade.usedBy = b.ino;
        r.kv.put("INO", b.ino);
        r.kv.put("AMTPAY", money(b.paid()));
        r.kv.put("AMTLEFT", money(b.left()));
        // A balance within half a cent counts as settled. The receipt text is built before
        // s.close(t, b), and TBCLOSE=Y tells the client the table is closed.
        if (b.left() <= 0.005) {
            String prn = receipt(b, "结账单");
            s.close(t, b);
            r.err = "结账成功";
            r.kv.put("TBCLOSE", "Y");
            r.kv.put("PRNDATA", prn);
        } else {
            // A part payment moves 'U' to 'P'. The message gives this request's payments plus
            // deduction, and what is still owed.
            if (t.status == 'U') t.status = 'P';
            r.err = "已付款" + money(total + deduct) + "，还需支付" + money(b.left());
            r.kv.put("TBCLOSE", "N");
            r.kv.put("PRNDATA", "");
        }
    }

    /** 1 WeChat, 2 Alipay, 0 other, from a pay type name or code. */
    private static int wallet(String type) {
        // The name is upper-cased before the checks, and WeChat is tested first. For example, "WX"
        // gives 1, "ALIPAY" or "AW" gives 2, and "CASH" gives 0.
        String u = type.toUpperCase();
        if (u.contains("微信") || u.startsWith("W")) return 1;
        if (u.contains("支付宝") || u.startsWith("A") || u.contains("ALI")) return 2;
        return 0;
    }

    /** Checks a customer pay code: 18 digits, WeChat 10-15..., Alipay 25-30...; returns 1 or 2. */
    private static int codeKind(String code, int want) {
        // The first two digits decide the kind: 10–15 gives 1 and 25–30 gives 2. A want of 0
        // accepts either kind, while 1 or 2 must match. For example, a code starting "13" passes
        // only for want 0 or 1.
        if (!code.matches("\\d{18}")) throw no("付款码格式不正确");
        int head = Integer.parseInt(code.substring(0, 2));
        int kind = head >= 10 && head <= 15 ? 1 : head >= 25 && head <= 30 ? 2 : 0;
        if (kind == 0) throw no("无法识别的付款码");
        if (want != 0 && kind != want) throw no(want == 1 ? "不是微信付款码" : "不是支付宝付款码");
        return kind;
    }

    private void micropay(Map<String, String> p, Reply r) {
        String ino = arg(p, "INO");
        // The bill is found by INO only, and it must still be open. The amount must be positive
        // and at most left plus half a cent.
        Bill b = s.openBillByIno(ino);
        if (b == null) throw no("账单不存在或已结账: " + ino);
        r.tb = b.table;
        double amt = num(arg(p, "AMT"), 0);
        if (!(amt > 0)) throw no("支付金额必须大于0");
        if (amt > b.left() + 0.005) throw no("支付金额" + money(amt) + "超过应付金额" + money(b.left()));
        String code = arg(p, "PAYCODE");
        int kind = codeKind(code, wallet(arg(p, "PAYTYPE")));
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        // Records a Trade but no Payment, so the bill's paid amount does not change until CASHPAY
        // quotes this TRADENO.
        Trade x = new Trade();
        int n = ++s.tradeSeq;
        x.ino = ino; x.code = code; x.amount = round2(amt); x.time = State.now(); x.type = kind == 1 ? "微信支付" : "支付宝";
        // The trade number is a kind-specific prefix, a 14-digit timestamp and the 6-digit
        // sequence. payNo and jsNo reuse the sequence with 4 digits.
        x.tradeNo = (kind == 1 ? "4200" : "2088") + stamp + String.format("%06d", n);
        x.payNo = "P" + ino + String.format("%04d", n);
        // The openId is derived from the md5 of the pay code: 27 hex characters after "o", or, for
        // the other kind, non-digits turned to 0 and 12 characters kept after the prefix.
        x.openId = kind == 1 ? "o" + State.md5(code).substring(0, 27) : "2088" + State.md5(code).replaceAll("\\D", "0").substring(0, 12);
        // Only the first and last four digits of the 18-digit code are shown; the ten between are
        // masked.
        x.userAcc = code.substring(0, 4) + "**********" + code.substring(14);
        x.jsNo = "JS" + stamp + String.format("%04d", n);
        s.trades.add(x);
        r.kv.put("INO", ino);
        r.kv.put("PAYTYPE", x.type);
        r.kv.put("AMT", money(x.amount));
        r.kv.put("TRADENO", x.tradeNo);
        r.kv.put("PAYNO", x.payNo);
        r.kv.put("OPENID", x.openId);
        r.kv.put("USERACC", x.userAcc);
        r.kv.put("JSNO", x.jsNo);
    }

    private void closetb(Map<String, String> p, Reply r) {
        Table t = table(p, r);
        Bill b = bill(t);
        List<Coupon> list = pickCoupons(p.getOrDefault("QUANDATA", ""), b);
        double face = list.stream().mapToDouble(c -> c.amount).sum();
        // QUANAMT defaults to the coupons' face total and cannot exceed it. The table closes only
        // if what is left minus that deduction is within half a cent. apply() then caps the
        // deduction at what is left.
        double deduct = list.isEmpty() ? 0 : Math.min(num(arg(p, "QUANAMT"), face), face);
        if (b.left() - deduct > 0.005) throw no("还有未付金额" + money(b.left() - deduct) + "，不能关台");
        if (!list.isEmpty()) apply(b, list, deduct);
        String prn = receipt(b, "结账单");
        s.close(t, b);
        r.kv.put("INO", b.ino);
        r.kv.put("TBCLOSE", "Y");
        r.kv.put("PRNDATA", prn);
    }

    // ---- texts -------------------------------------------------------------------------------

    private String receipt(Bill b, String title) {
        StringBuilder t = new StringBuilder();
        // The restaurant name comes from the system settings, with a default. The opening time is
        // cut to its first 19 characters, so State must store at least that many.
        t.append(s.sys("餐厅名称", "演示餐厅")).append('\n').append(title).append('\n');
        t.append("台号: ").append(b.table).append("  人数: ").append(b.guests).append('\n');
        t.append("单号: ").append(b.ino).append('\n').append("开台: ").append(b.opened, 0, 19).append('\n');
        if (b.closed != null) t.append("结账: ").append(b.closed, 0, 19).append('\n');
        t.append("--------------------------------\n");
        for (Line l : b.lines) {
            // Lines with nothing left are left off, and set children are indented.
            if (l.net() <= 0) continue;
            t.append(l.std.equals("2") ? "  " : "").append(l.desc).append(l.voucher ? "[券]" : "")
                    .append("  ").append(qty(l.net())).append(l.unit).append(" x ").append(money(l.price))
                    .append(" = ").append(money(l.amount())).append('\n');
        }
        t.append("--------------------------------\n");
        t.append("合计: ").append(money(b.gross())).append('\n');
        // Discount, voucher, payment and paid lines appear only when their amounts are positive.
        // The last line shows either what is still owed or a thank-you text.
        if (b.discount() > 0) t.append("折扣(").append(b.distype.get(1)).append("): -").append(money(b.discount())).append('\n');
        if (b.voucher() > 0) t.append("抵用券: -").append(money(b.voucher())).append('\n');
        t.append("应付: ").append(money(b.due())).append('\n');
        for (Payment x : b.payments) t.append(x.method).append(": ").append(money(x.amount)).append('\n');
        if (b.paid() > 0) t.append("已付: ").append(money(b.paid())).append('\n');
        t.append(b.left() > 0 ? "待付: " + money(b.left()) : "谢谢惠顾，欢迎再次光临").append('\n');
        return t.toString();
    }

    // ---- argument and table helpers ----------------------------------------------------------

    static String arg(Map<String, String> p, String k) {
        String v = p.get(k);
        // Trims the value and turns the literal text "null" into "", so a client sending "null" is
        // treated as sending nothing.
        return v == null || v.trim().equals("null") ? "" : v.trim();
    }

    private static boolean yes(String v) {
        // Only these exact spellings count as yes. arg has already trimmed the value.
        return Set.of("1", "Y", "y", "T", "true", "TRUE", "True", "是").contains(v);
    }

    private Table table(Map<String, String> p, Reply r) {
        String tb = arg(p, "TB");
        Table t = s.table(tb);
        // The exact name is tried first, then the upper-cased one, so "a1" finds "A1". r.tb
        // becomes the table's real name.
        if (t == null) t = s.table(tb.toUpperCase());
        if (t == null) throw no("台号不存在: " + tb);
        r.tb = t.name;
        return t;
    }

    private static Bill bill(Table t) {
        // Refuses when the table has no open bill; the returned bill is never null.
        if (t.bill == null) throw no("台号" + t.name + "没有未结账单");
        return t.bill;
    }

    /** Rows of a table argument (TAB columns, CRLF rows), keyed by its header row, or by DC_HEADER when there is none. */
    static List<Map<String, String>> rows(String text) {
        List<Map<String, String>> out = new ArrayList<>();
        List<String> header = DC_HEADER;
        boolean first = true;
        // Rows are split on LF or CRLF, and blank lines are skipped. Splitting on tabs with -1
        // keeps trailing empty cells.
        for (String line : text.split("\r?\n")) {
            if (line.isBlank()) continue;
            List<String> cells = Arrays.asList(line.split("\t", -1));
            // Only the first non-blank line can be a header, and only if it contains c_id or
            // c_page. && binds tighter than ||, so both tests need first.
            if (first && cells.contains("c_id") || first && cells.contains("c_page")) { header = cells; first = false; continue; }
            first = false;
            Map<String, String> m = new LinkedHashMap<>();
            // Extra cells beyond the header are dropped, and missing cells leave their keys
            // absent, so getOrDefault defaults apply. For example, "1001\tX\t2" gives c_id 1001,
            // c_desc X and f_quant 2.
            for (int i = 0; i < header.size() && i < cells.size(); i++) m.put(header.get(i).trim(), cells.get(i).trim());
            out.add(m);
        }
        return out;
    }

    /** A table embedded in a key/value reply: header row, then rows, each ending in CRLF. */
    static String table(List<String> header, List<List<String>> rows) {
        // The header row comes first. Every row, the last one included, ends in CRLF.
        StringBuilder b = new StringBuilder(row(header)).append("\r\n");
        rows.forEach(r -> b.append(row(r)).append("\r\n"));
        return b.toString();
    }

    /** One row; never ends in two empty cells, which DataUtils.parseTable would drop. */
    static String row(List<String> cells) {
        List<String> c = cells.stream().map(Commands::cell).collect(Collectors.toCollection(ArrayList::new));
        int n = c.size();
        // Only the last cell is changed. For example, ["a", "", ""] becomes "a\t\t-".
        if (n >= 2 && c.get(n - 1).isEmpty() && c.get(n - 2).isEmpty()) c.set(n - 1, "-");
        return String.join("\t", c);
    }

    static String cell(String v) {
        // Tabs, CR, LF, STX and ETX each become a space, so a cell cannot split a row, a table
        // line or a reply field.
        return v == null ? "" : v.replaceAll("[\\t\\r\\n\\x02\\x03]", " ");
    }
}
