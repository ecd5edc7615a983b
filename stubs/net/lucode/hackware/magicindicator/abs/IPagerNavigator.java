// Stand-in for MagicIndicator 1.5 (net.lucode.hackware.magicindicator, not served): what a MagicIndicator shows and tells about page changes.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageSelected(int position);

    void notifyDataSetChanged();
}
