// Replacement for MagicIndicator's (net.lucode.hackware.magicindicator) badge rule: an anchor edge and an
// offset in pixels from it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public class BadgeRule {
    public final BadgeAnchor anchor;
    public final int offset;

    public BadgeRule(BadgeAnchor anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }
}
