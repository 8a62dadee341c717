// Stand-in for the Newland cloud-POS device SDK (AIDL), written from the app's calls.
package com.welvovan.cloudpos.a.a;

/** Print font type. */
public enum b { b }
