// Stand-in for the Newland cloud-POS device SDK (AIDL), written from the app's calls.
package com.welvovan.cloudpos.aidl.magcard;

/** Tracks read from a swiped card. */
public class TrackData {
    private final String track2;

    public TrackData(String track2) { this.track2 = track2; }

    /** Track-2 data. */
    public String a() { return track2; }
}
