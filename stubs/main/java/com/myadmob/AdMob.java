/*
 * Stand-in for the ad service (com.myadmob.AdMob), which can't be had here: it builds and shows
 * no ad. Only the members that the app calls.
 */
package com.myadmob;

public class AdMob {

    /**
     * Would show a full-screen ad every so many calls; the stand-in shows none.
     */
    public void showAdsFull(int frequency) {
    }

    public static class Builder {
        public AdMob build() {
            return new AdMob();
        }
    }
}
