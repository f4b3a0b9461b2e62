package com.garrilix.ydyb.bean;

/**
 * Block type 14 of the tool "my" page. The page decodes it and reads nothing from it.
 */
public class ToolUserData2Bean {
}
