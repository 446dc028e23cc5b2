/*
 * Stand-in for the ad SDK's request, which no registry here serves: AdView.loadAd takes it and
 * fetches nothing.
 */
package com.google.ads;

public class AdRequest {
}
