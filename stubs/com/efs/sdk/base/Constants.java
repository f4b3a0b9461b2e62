package com.efs.sdk.base;

/**
 * Stands in for the performance-monitoring SDK's constants interface, which FloatWindowManager
 * implements; it uses none of its constants.
 */
public interface Constants {
}
