package net.lucode.hackware.magicindicator.abs;

/** Stand-in for MagicIndicator's IPagerNavigator (net.lucode.hackware, served by no registry). */
public interface IPagerNavigator {
    void onPageSelected(int position);

    void onAttachToMagicIndicator();
}
