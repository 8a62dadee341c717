/*
 * Plain pair of public key and value strings with no behaviour.
 */
package com.zalrilio.hotel.activity.main.model;

public class KeyValue {

    public String key;
    public String value;

}
