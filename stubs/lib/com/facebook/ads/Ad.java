// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (the ad stand-ins use no network).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
