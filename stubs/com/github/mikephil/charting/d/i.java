package com.github.mikephil.charting.d;

/**
 * Stand-in for the chart library's obfuscated class d.i (com.github.mikephil.charting, served
 * under this name by no registry): the bound of ChartEntryProvider's type. No caller names a member.
 */
public class i {
}
