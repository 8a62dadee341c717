/*
 * Mutable holder of three public strings, set through the constructor or directly.
 */
package com.zalrilio.hotel.activity.menu.model;


 public class StringTriple {
   public StringTriple() {}
    public String first, second, third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
