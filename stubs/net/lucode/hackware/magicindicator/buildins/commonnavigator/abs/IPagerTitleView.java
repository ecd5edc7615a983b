// Stand-in for MagicIndicator 1.5 (net.lucode.hackware.magicindicator, not served): a title of the CommonNavigator, told when its page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
