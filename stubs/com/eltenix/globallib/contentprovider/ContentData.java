/*
 * Stand-in for the unit's global settings store (stubs/): the name of its table of factory settings.
 */
package com.eltenix.globallib.contentprovider;

public class ContentData {
    public static final String TAB_FACTORY_SETTINGS = "factory_settings";
}
