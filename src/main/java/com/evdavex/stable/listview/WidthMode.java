/*
 * Names three width modes with codes 0 to 2; fromName maps config strings to them, falling back to
 * NONE.
 */
package com.evdavex.stable.listview;

public enum WidthMode
{
    NONE(0),
    COLUMN_WIDTH(1),
    SPACING_WIDTH(2);

    private final int value;

    public static WidthMode fromName(String name)
    {
        // A null name throws NullPointerException here, while unknown names return NONE.
        switch (name)
        {
            case "none":
                return NONE;
            case "spacingWidth":
                return SPACING_WIDTH;
            case "columnWidth":
                return COLUMN_WIDTH;
            default:
                return NONE;
        }
    }

    WidthMode(int value)
    {
        this.value = value;
    }
}
