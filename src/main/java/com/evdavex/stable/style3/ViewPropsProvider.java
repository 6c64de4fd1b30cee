/*
 * Holds fixed lists of camelCase size, margin and padding property names, filled once in the
 * static block, and gets a View's flex layout data by passing the View to
 * FlexContainer.asFlexItem.
 */
package com.evdavex.stable.style3;

import android.view.View;

import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.layout.FlexContainer;

import java.util.ArrayList;
import java.util.List;

public class ViewPropsProvider {

    /**
     * Six size names: width and height plus their min and max bounds.
     */
    static final List<String> sizeProperties = new ArrayList<>();
    /**
     * These two lists are final yet assigned in the static block, which the language allows
     * exactly once.
     */
    static final List<String> marginProperties;
    static final List<String> paddingProperties;

    static {
        sizeProperties.add("width");
        sizeProperties.add("height");
        sizeProperties.add("maxHeight");
        sizeProperties.add("maxWidth");
        sizeProperties.add("minHeight");
        sizeProperties.add("minWidth");

        marginProperties = new ArrayList<>();
        marginProperties.add("margin");
        marginProperties.add("marginBottom");
        marginProperties.add("marginLeft");
        marginProperties.add("marginRight");
        marginProperties.add("marginTop");

        paddingProperties = new ArrayList<>();
        paddingProperties.add("padding");
        paddingProperties.add("paddingBottom");
        paddingProperties.add("paddingLeft");
        paddingProperties.add("paddingRight");
        paddingProperties.add("paddingTop");
    }



    public static FlexItem getLayoutInfo(View view) {
        return FlexContainer.asFlexItem(view);
    }

}
