// Replacement for MagicIndicator's (net.lucode.hackware.magicindicator, not served) tab title. The navigator
// tells each title when it becomes selected or deselected, and while the pager scrolls, how far it is
// entering the selection or leaving it, as a fraction 0..1.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
