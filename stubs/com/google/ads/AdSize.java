/*
 * Stand-in for the ads SDK's banner size, which no package registry serves.
 */
package com.google.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
