/*
 * Stand-in for the AdMob SDK's AdRequest (the ad service is not rebuilt here): a request with no
 * targeting, as the settings screens build it.
 */
package com.google.ads;

public class AdRequest {
}
