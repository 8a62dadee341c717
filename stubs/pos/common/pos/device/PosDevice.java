// Stand-in device state shared by the POS-device SDK stand-ins (printers, card readers), for tests.
package pos.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the simulated terminal holds: the print log, the paper flag, the card in front of the
 * reader and the values the system-info services report. All members are static; tests read and
 * set them directly and call {@link #reset()} between runs.
 */
public final class PosDevice {
    /** Error code the printers report when out of paper (the Landi code for "paper-out"). */
    public static final int ERR_OUT_OF_PAPER = 0xF0;
    /** Prefix of print-log entries that are QR-code payloads. */
    public static final String QR = "QR:";

    private static final List<String> LOG = new ArrayList<>();
    private static volatile boolean outOfPaper;
    private static String magTrack2;
    private static byte[] m1Uid;
    private static final Map<Integer, byte[]> M1_BLOCKS = new HashMap<>();

    public static volatile String serialNo = "POS00000001";
    public static volatile String imei = "860000000000001";
    public static volatile String imsi = "460000000000001";

    private PosDevice() {}

    // ---- printer ----
    /** Called by printers: appends a text chunk (blank chunks such as bare line feeds are left out). */
    public static void print(String text) {
        if (text != null && !text.trim().isEmpty()) synchronized (LOG) { LOG.add(text); }
    }
    /** Called by printers: appends a QR payload as "QR:" + payload. */
    public static void printQr(String payload) {
        synchronized (LOG) { LOG.add(QR + payload); }
    }
    /** Every entry printed so far, in order (text chunks and "QR:" entries). */
    public static List<String> printLog() {
        synchronized (LOG) { return new ArrayList<>(LOG); }
    }
    /** The text entries joined by a line feed (QR entries left out). */
    public static String printedText() {
        StringBuilder sb = new StringBuilder();
        for (String s : printLog()) if (!s.startsWith(QR)) sb.append(sb.length() > 0 ? "\n" : "").append(s);
        return sb.toString();
    }
    /** The QR payloads printed so far. */
    public static List<String> printedQrCodes() {
        List<String> out = new ArrayList<>();
        for (String s : printLog()) if (s.startsWith(QR)) out.add(s.substring(QR.length()));
        return out;
    }
    public static void clearPrintLog() { synchronized (LOG) { LOG.clear(); } }
    public static void setOutOfPaper(boolean v) { outOfPaper = v; }
    public static boolean isOutOfPaper() { return outOfPaper; }

    // ---- cards ----
    /** Puts a magnetic-stripe card in front of the reader; the next read takes it (one swipe). */
    public static synchronized void presentMagCard(String track2) { magTrack2 = track2; }
    /** Called by readers: returns the presented track-2 text (null if none) and clears it. */
    public static synchronized String takeMagCard() { String t = magTrack2; magTrack2 = null; return t; }
    /**
     * Puts an M1 (Mifare) card on the RF reader: its UID and its 16-byte blocks by block number.
     * It stays there for any number of reads until {@link #presentNoCard()}.
     */
    public static synchronized void presentM1Card(byte[] uid, Map<Integer, byte[]> blocks) {
        m1Uid = uid == null ? null : uid.clone();
        M1_BLOCKS.clear();
        if (blocks != null) for (Map.Entry<Integer, byte[]> e : blocks.entrySet()) M1_BLOCKS.put(e.getKey(), e.getValue().clone());
    }
    public static synchronized boolean hasM1Card() { return m1Uid != null; }
    public static synchronized byte[] m1Uid() { return m1Uid == null ? null : m1Uid.clone(); }
    /** The block's bytes, or null when there is no card or no such block. */
    public static synchronized byte[] m1Block(int block) {
        byte[] b = m1Uid == null ? null : M1_BLOCKS.get(block);
        return b == null ? null : b.clone();
    }
    public static synchronized boolean m1UidMatches(byte[] uid) { return m1Uid != null && Arrays.equals(m1Uid, uid); }
    /** Removes any presented card (mag-stripe and M1). */
    public static synchronized void presentNoCard() { magTrack2 = null; m1Uid = null; M1_BLOCKS.clear(); }

    /** Back to the start state: empty log, paper in, no card. */
    public static void reset() { clearPrintLog(); outOfPaper = false; presentNoCard(); }
}
