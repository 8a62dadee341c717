// Stand-in for the Newland cloud-POS device SDK (AIDL), written from the app's calls.
package com.welvovan.cloudpos.aidl.printer;

/** One line of a print job. */
public class PrintItemObj {
    public enum ALIGN { LEFT }

    private final String text;
    private final com.welvovan.cloudpos.a.a.a_2 size;
    private final com.welvovan.cloudpos.a.a.b font;
    private final ALIGN align;
    private final boolean bold;
    private final int lineSpacing;

    public PrintItemObj(String text) { this(text, null, null, ALIGN.LEFT, false, 0); }

    public PrintItemObj(String text, com.welvovan.cloudpos.a.a.a_2 size, com.welvovan.cloudpos.a.a.b font, ALIGN align, boolean bold, int lineSpacing) {
        this.text = text; this.size = size; this.font = font; this.align = align; this.bold = bold; this.lineSpacing = lineSpacing;
    }

    /** The line's text (used by the printer stand-in). */
    public String getText() { return text; }
}
