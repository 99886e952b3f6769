/*
 * Takes a position id and offers loadAd; both bodies are empty.
 */
package com.jaltalor.ad;

public class IconAd {
    public IconAd(String posId) {
    }

    public void loadAd() {
    }

}
