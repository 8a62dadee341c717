package com.zalrilio.hotel;

/**
 * Base of the plain screens; all of its members are those of TaiUFragmentActivity.
 */
public class TaiUActivity extends TaiUFragmentActivity {
}
