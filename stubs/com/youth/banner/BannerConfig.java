// Stand-in for youth banner 1.4 (com.youth.banner, not served): the indicator gravity constant the app sets.
package com.youth.banner;

public class BannerConfig {
    public static final int CENTER = 6;
}
