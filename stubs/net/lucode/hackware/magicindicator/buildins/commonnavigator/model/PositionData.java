package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Stand-in for MagicIndicator's PositionData (net.lucode.hackware, served by no registry): a title's bounds and its text's. */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentRight;
}
