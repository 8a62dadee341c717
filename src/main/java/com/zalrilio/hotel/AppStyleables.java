package com.zalrilio.hotel;

/**
 * The styleables that the custom views read, taken from the generated R.styleable.
 */
public final class AppStyleables {

    public static final class DropEditStyleables {
        public static final int[] DropEditText = R.styleable.DropEditText;
        public static final int[] MaxHeightView = R.styleable.MaxHeightView;
    }
}
