package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/** Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware, served by no registry). */
public interface IPagerIndicator {
    void onPageSelected(int position);

    /** Where the titles are, in the navigator's coordinates. */
    void onPositionDataProvide(List<PositionData> dataList);
}
