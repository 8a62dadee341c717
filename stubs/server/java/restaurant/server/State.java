// Stand-in of the restaurant's back-end server, for running and testing the POS app (not the real
// server): the restaurant kept in memory. Master data are seeded from the tab-separated files of
// stubs/server/data; tables, bills, reservations, coupons, print jobs and uploaded logs live here.
package restaurant.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The restaurant: master data, tables and their bills, and what the server has done. */
public final class State {

    /** The 20 master tables of protocol.md B §3.3, in download order. */
    public static final List<String> MASTER = List.of("tr_dept", "tr_table", "tr_user", "tr_bclass",
            "tr_class", "tr_cata", "tr_cataadd", "tr_cataprom", "tr_cook", "tr_stddetail", "tr_stdmn_class",
            "tr_paymethod", "tr_givecomment", "tr_custype", "tr_descback", "tr_distype", "tr_kitroom",
            "tr_serv", "tr_sysdata", "tr_cataend");

    /** A table of the floor plan (or a fast-food number, which is not in tr_table). */
    public static final class Table {
        public final String name, dept;
        public final boolean fast;
        /** E empty, R reserved, U in use, P settling (bill printed or part paid), C to be cleaned. */
        public char status = 'E';
        public int guests;
        public Bill bill;
        public Reservation reservation;

        Table(String name, String dept, boolean fast) { this.name = name; this.dept = dept; this.fast = fast; }

        /** c_status as VIEWTB sends it, e.g. "UNFN04": status, three flag letters, diner count. */
        public String status() {
            boolean seated = status == 'U' || status == 'P';
            return (status == 'R' ? "RVFN" : status + "NFN") + String.format("%02d", seated ? Math.min(guests, 99) : 0);
        }
    }

    /** A bill line. std: "0" dish, "1" set-meal head, "2" set-meal item, "3" off-menu dish. */
    public static final class Line {
        public int no;
        public String id, desc, unit, cls, kitchen, std = "0", comment = "", add = "", give = "", sno = "",
                clerk = "", time = "", returnReason = "";
        public double price, listPrice, qty, returned;
        public Line parent;
        /** Ordered with a group-buy voucher: its amount is covered by the voucher. */
        public boolean voucher;
        public int hurried;

        public double net() { return round2(qty - returned); }
        public double amount() { return round2(net() * price); }
    }

    public static final class Payment {
        public int no;
        public String method, time, comment, clerk;
        public double amount;
    }

    /** A coupon deduction applied to a bill (platform coupon, store coupon). */
    public static final class Deduction {
        public final String code, title;
        public final double amount;
        Deduction(String code, String title, double amount) { this.code = code; this.title = title; this.amount = amount; }
    }

    public static final class Bill {
        public String ino, table, opened, closed, clerk, guestName = "", guestType = "", seller = "", waiter = "",
                card = "", fastType = "";
        public int guests;
        /** tr_distype row chosen with the last CASHASK, or null. */
        public List<String> distype;
        public final List<Line> lines = new ArrayList<>();
        public final List<Payment> payments = new ArrayList<>();
        public final List<Deduction> deductions = new ArrayList<>();
        final Set<String> orders = new HashSet<>();

        public double gross() { return round2(lines.stream().mapToDouble(Line::amount).sum()); }
        public double discount() {
            if (distype == null) return 0;
            double base = lines.stream().filter(l -> !l.voucher).mapToDouble(Line::amount).sum();
            return round2(base * (100 - num(distype.get(2), 100)) / 100);
        }
        /** Vouchers: group-buy voucher dishes plus applied coupons, never more than the bill. */
        public double voucher() {
            double v = lines.stream().filter(l -> l.voucher).mapToDouble(Line::amount).sum()
                    + deductions.stream().mapToDouble(d -> d.amount).sum();
            return round2(Math.max(0, Math.min(v, gross() - discount())));
        }
        /** AMTALL: the amount due. */
        public double due() { return round2(Math.max(0, gross() - discount() - voucher())); }
        public double paid() { return round2(payments.stream().mapToDouble(p -> p.amount).sum()); }
        public double left() { return round2(Math.max(0, due() - paid())); }
    }

    public static final class Reservation {
        public String id, table, name, tel, time, vip, seller, clerk, created;
        /** 预定中 (booked), 已到店 (arrived), 已取消 (cancelled). */
        public String status = "预定中";
    }

    /** Platform coupon (kind P) or store coupon (kind S), one row of coupons.tsv. */
    public static final class Coupon {
        public String kind, code, no, src, srcName, page, pageId, ticket, rulerType, rulerId, type, start, end, desc;
        public double amount, min;
        /** Bill number it was used on, or null. */
        public String usedBy;
    }

    /** Group-buy voucher: a code with voucher ids, each good for one of the listed dishes. */
    public static final class Voucher {
        public String code, srcName, ticket, rulerId;
        public List<String> ids = new ArrayList<>(), dishes = new ArrayList<>();
        public final Map<String, String> used = new LinkedHashMap<>(); // voucher id -> bill number
    }

    /** A WeChat/Alipay micropay trade (MICROPAY), consumed by the CASHPAY that carries its TRADENO. */
    public static final class Trade {
        public String tradeNo, payNo, openId, userAcc, jsNo, ino, type, code, time, usedBy;
        public double amount;
    }

    /** A print job of the server's printer (BILLPRN, kitchen tickets) or a notice (KVSSEND, HURRY). */
    public static final class Job {
        public final String kind, table, text, time;
        Job(String kind, String table, String text) { this.kind = kind; this.table = table; this.text = text; this.time = now(); }
        @Override public String toString() { return kind + " " + table + " " + time + "\n" + text; }
    }

    final Map<String, List<List<String>>> master = new LinkedHashMap<>();
    final Map<String, Integer> versions = new LinkedHashMap<>();
    final Map<String, String> passwords = new LinkedHashMap<>();
    /** tr_cataend: dish description -> quantity left. */
    final Map<String, Double> soldOut = new LinkedHashMap<>();
    public final Map<String, Table> tables = new LinkedHashMap<>();
    public final List<Bill> closedBills = new ArrayList<>();
    public final List<Reservation> reservations = new ArrayList<>();
    public final List<Job> printed = new ArrayList<>();
    public final List<Job> notices = new ArrayList<>();
    public final List<Map<String, String>> devices = new ArrayList<>();
    public final List<Trade> trades = new ArrayList<>();
    public final Map<String, Coupon> coupons = new LinkedHashMap<>();
    public final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    public final Map<String, byte[]> logs = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Version code served by /VERSION; null = the client's own, so no update is offered. */
    public volatile String appVersion;
    /** PAYTYPES of CASHASK (letters V C W A Y P); "" = every pay method allowed. */
    public volatile String payTypes = "";
    int billSeq, resSeq, tempSeq, tradeSeq;

    public Table table(String name) { return tables.get(name); }
    public Bill bill(String table) { Table t = tables.get(table); return t == null ? null : t.bill; }
    public synchronized double soldOutLeft(String desc) { return soldOut.getOrDefault(desc, -1d); }
    public synchronized String password(String user) { return passwords.get(user); }

    // ---- seed data -------------------------------------------------------------------------

    interface Source { InputStream open(String file) throws IOException; }

    /** Loads the seed data from dir, or else the class path (/server-data/ or its root), or else stubs/server/data. */
    static State load(Path dir) throws IOException {
        Source src;
        if (dir != null) {
            src = f -> Files.newInputStream(dir.resolve(f));
        } else if (State.class.getResource("/server-data/tr_cata.tsv") != null) {
            src = f -> State.class.getResourceAsStream("/server-data/" + f);
        } else if (State.class.getResource("/tr_cata.tsv") != null) {
            src = f -> State.class.getResourceAsStream("/" + f);
        } else if (Files.exists(Paths.get("stubs/server/data/tr_cata.tsv"))) {
            src = f -> Files.newInputStream(Paths.get("stubs/server/data", f));
        } else {
            throw new IOException("seed data not found (class path /server-data/ or stubs/server/data)");
        }
        State s = new State();
        for (String t : MASTER) {
            if (t.equals("tr_cataend")) continue;
            s.master.put(t, read(src, t + ".tsv"));
        }
        for (List<String> u : s.master.get("tr_user")) {
            s.passwords.put(u.get(0), u.get(7));
            u.set(7, md5(u.get(7) + "tuserpwd"));
        }
        for (List<String> r : read(src, "tr_cataend.tsv")) s.soldOut.put(r.get(0), num(r.get(1), 0));
        for (List<String> r : read(src, "tr_ver.tsv")) s.versions.put(r.get(0), (int) num(r.get(1), 1));
        for (String t : MASTER) s.versions.putIfAbsent(t, 1);
        for (List<String> r : s.master.get("tr_table")) s.tables.put(r.get(0), new Table(r.get(0), r.get(1), false));
        for (List<String> r : read(src, "coupons.tsv")) {
            Coupon c = new Coupon();
            c.kind = r.get(0); c.code = r.get(1); c.no = r.get(2); c.src = r.get(3); c.srcName = r.get(4);
            c.page = r.get(5); c.pageId = r.get(6); c.ticket = r.get(7); c.amount = num(r.get(8), 0);
            c.min = num(r.get(9), 0); c.rulerType = r.get(10); c.rulerId = r.get(11); c.type = r.get(12);
            c.start = r.get(13); c.end = r.get(14); c.desc = r.get(15);
            s.coupons.put(c.page, c);
        }
        for (List<String> r : read(src, "group_vouchers.tsv")) {
            Voucher v = new Voucher();
            v.code = r.get(0); v.srcName = r.get(1); v.ticket = r.get(2); v.rulerId = r.get(3);
            v.ids = Arrays.asList(r.get(4).split(",")); v.dishes = Arrays.asList(r.get(5).split(","));
            s.vouchers.put(v.code, v);
        }
        return s;
    }

    private static List<List<String>> read(Source src, String file) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        try (InputStream in = src.open(file)) {
            if (in == null) throw new IOException("missing seed file " + file);
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                rows.add(new ArrayList<>(Arrays.asList(line.split("\t", -1))));
            }
        }
        return rows;
    }

    // ---- master data -----------------------------------------------------------------------

    /** Rows of a master table as DOWNTB sends them; tr_cataend and tr_ver reflect the present state. */
    synchronized List<List<String>> masterRows(String table) {
        List<List<String>> rows = new ArrayList<>();
        if (table.equals("tr_cataend")) {
            soldOut.forEach((d, q) -> rows.add(List.of(d, qty(q))));
        } else if (table.equals("tr_ver")) {
            versions.forEach((t, v) -> rows.add(List.of(t, String.valueOf(v))));
        } else if (master.containsKey(table)) {
            master.get(table).forEach(r -> rows.add(new ArrayList<>(r)));
        }
        return rows;
    }

    void bump(String table) { versions.merge(table, 1, Integer::sum); }

    /** First row of a master table whose column col equals value, or null. */
    List<String> row(String table, int col, String value) {
        for (List<String> r : master.getOrDefault(table, List.of())) if (r.get(col).equals(value)) return r;
        return null;
    }

    List<String> cata(String id) { return id == null ? null : row("tr_cata", 0, id); }

    String sys(String key, String dflt) {
        List<String> r = row("tr_sysdata", 0, key);
        return r == null ? dflt : r.get(1);
    }

    boolean sysOn(String key) { return "是".equals(sys(key, "")); }

    /** Dish ids a set meal may contain: c_id2 and the swaps of c_idalt of its tr_stddetail rows. */
    Set<String> setItems(String setId) {
        Set<String> ids = new LinkedHashSet<>();
        for (List<String> r : master.get("tr_stddetail")) {
            if (!r.get(0).equals(setId)) continue;
            ids.add(r.get(6));
            for (String a : r.get(9).split(",")) if (!a.isBlank()) ids.add(a.trim());
        }
        return ids;
    }

    // ---- bills -------------------------------------------------------------------------------

    Bill newBill(Table t, int guests, String clerk) {
        Bill b = new Bill();
        b.ino = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%04d", ++billSeq);
        b.table = t.name; b.guests = guests; b.clerk = clerk; b.opened = now();
        if (t.reservation != null) { t.reservation.status = "已到店"; t.reservation = null; }
        t.bill = b; t.guests = guests; t.status = 'U';
        if (t.fast) tables.put(t.name, t);
        return b;
    }

    /** Closes a fully paid bill: the table goes to C (sysdata 买单后启用台号打扫状态 = 是) or E. */
    void close(Table t, Bill b) {
        b.closed = now();
        closedBills.add(b);
        t.bill = null; t.guests = 0;
        t.status = sysOn("买单后启用台号打扫状态") ? 'C' : 'E';
        if (t.fast) tables.remove(t.name);
    }

    Bill openBillByIno(String ino) {
        for (Table t : tables.values()) if (t.bill != null && t.bill.ino.equals(ino)) return t.bill;
        return null;
    }

    // ---- helpers -----------------------------------------------------------------------------

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static double round2(double d) { return Math.round(d * 100) / 100.0; }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", round2(d)); }

    /** A quantity without trailing zeros: 2.0 -> "2", 1.5 -> "1.5". */
    static String qty(double d) {
        String s = String.format(Locale.ROOT, "%.3f", d).replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    static double num(String s, double dflt) {
        try { return s == null || s.isBlank() ? dflt : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")); }
}
