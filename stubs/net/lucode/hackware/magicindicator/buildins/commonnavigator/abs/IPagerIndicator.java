// Stand-in for MagicIndicator 1.5 (net.lucode.hackware.magicindicator, not served): the indicator type a CommonNavigatorAdapter may return (the app returns none).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
