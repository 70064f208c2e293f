// Stand-in for the ad network's load error. The stand-in ad always loads, so none is made.
package com.google.android.gms.ads;

public class LoadAdError {
}
