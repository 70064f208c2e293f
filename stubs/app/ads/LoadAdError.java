// Stand-in for the ad network's load error. The stand-in ad always loads, so none is made.
package ads;

public class LoadAdError {
}
