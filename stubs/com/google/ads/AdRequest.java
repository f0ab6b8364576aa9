/*
 * Stand-in for the ads SDK's ad request, which no package registry serves.
 */
package com.google.ads;

public class AdRequest {
}
