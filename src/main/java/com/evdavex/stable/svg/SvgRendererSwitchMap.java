/*
 * Builds four lookup tables that turn the ordinal of a constant from Style.LineJoin,
 * Style.LineCap, PreserveAspectRatio.Alignment or Style.BlendMode into a fixed case number
 * starting at 1. Each table is sized by its enum's values().length, so every ordinal is a valid
 * index. Each table is filled once, in the static initializer, when the class is loaded. Reading
 * table[constant.ordinal()] gives a number tied to the constant's name rather than to its position
 * in the enum.
 */
package com.evdavex.stable.svg;

import com.evdavex.stable.svg.PreserveAspectRatio;

/**
 * Maps enum ordinals to the case indices used by the renderer's switch statements.
 */
public class SvgRendererSwitchMap {

    /**
     * Created in its declaration, which runs before the static block, so the block can fill it at
     * once; the other three tables are created inside the block just before their first write.
     */
    public static final int[] $SwitchMap$com$evdavex$stable$svg$Style$LineJoin = new int[Style.LineJoin.values().length];
    public static final int[] $SwitchMap$com$evdavex$stable$svg$Style$LineCap;
    public static final int[] $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment;
    public static final int[] $SwitchMap$com$evdavex$stable$svg$Style$BlendMode;

    static {
        // Each assignment sits in its own try. If the enum present at run time lacks the constant,
        // the reference throws NoSuchFieldError, only that slot stays at 0, and the remaining
        // entries still get filled.
        try {
            $SwitchMap$com$evdavex$stable$svg$Style$LineJoin[Style.LineJoin.Miter.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // Round is 2 here and also 2 in the LineCap table, but each lands at its own enum's
            // Round ordinal, so the two tables are not interchangeable.
            $SwitchMap$com$evdavex$stable$svg$Style$LineJoin[Style.LineJoin.Round.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$LineJoin[Style.LineJoin.Bevel.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // Sized like the LineJoin table, with one slot per constant; every slot holds 0 until it
        // is assigned below.
        $SwitchMap$com$evdavex$stable$svg$Style$LineCap = new int[Style.LineCap.values().length];

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$LineCap[Style.LineCap.Butt.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$LineCap[Style.LineCap.Round.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$LineCap[Style.LineCap.Square.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // Only the eight alignments assigned below get numbers 1 to 8. Any other constant of this
        // enum keeps 0, so its slot yields no case number.
        $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment = new int[PreserveAspectRatio.Alignment.values().length];

        try {
            // xMidYMin gets 1 from this line, whatever its ordinal is, so reordering the enum does
            // not change its number.
            $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.xMidYMin.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.xMidYMid.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.xMidYMax.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.xMaxYMin.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.xMaxYMid.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.xMaxYMax.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.xMinYMid.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svgbase$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.xMinYMax.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        // Sixteen blend modes get numbers 1 to 16 in the order written here, not in enum order.
        $SwitchMap$com$evdavex$stable$svg$Style$BlendMode = new int[Style.BlendMode.values().length];

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.multiply.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.screen.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.overlay.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.darken.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.lighten.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.color_dodge.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.color_burn.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.hard_light.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.soft_light.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.difference.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.exclusion.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.hue.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.saturation.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.color.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.luminosity.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // normal is written last, so it gets 16 wherever its ordinal falls.
            $SwitchMap$com$evdavex$stable$svg$Style$BlendMode[Style.BlendMode.normal.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }
    }

}
