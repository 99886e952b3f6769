// Stand-in for the phone's ad SDK (com.xiaomi.ad.mediation), which no registry here serves: a plain
// replacement that serves the ads of stubs/ads.json. Only the members that the app calls.
package com.xiaomi.ad.mediation;

import java.io.File;

/** An ad image: here a path of a PNG in stubs/, made absolute so that Glide can load it. */
public class MMAdImage {
    private final String url;

    public MMAdImage(String path) {
        this.url = new File(path).getAbsolutePath();
    }

    public String getUrl() {
        return url;
    }
}
