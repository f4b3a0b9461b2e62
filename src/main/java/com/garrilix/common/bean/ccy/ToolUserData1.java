package com.garrilix.common.bean.ccy;

/**
 * Block type 2 of the tool "my" page. The page decodes it and reads nothing from it.
 */
public class ToolUserData1 {
}
