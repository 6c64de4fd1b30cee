/*
 * Parses a stylesheet string with CssParser, turns the result into a JsonMap and wraps it in a
 * StyleSpec, then builds a StyleTree per selector to read back the default style and the
 * pressed-state style. A second test checks that ColorParser turns rgb and rgba text into ARGB
 * integers.
 */
package com.evdavex.stable.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.style.StyleSpec;
import com.evdavex.stable.style.StyleTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CssParserTest {

    /**
     * A style tag's text becomes rules by selector, with camel-case properties, comments dropped,
     * @media rules kept, a value's own colons kept and a :active state style beside the default
     * one.
     */
    @Test
    public void parsesStyleTagIntoRules() {
        // One sheet covers each case: a leading comment, a url value with its own colon, a :active
        // rule nested in @media, and a two-value margin that must stay one string.
        String css = "/* page */ .box { flex-direction: row; background-color: #ff0000; background-image: url(widget://dot.png) }\n"
                + "@media screen { .box:active { background-color: rgb(0, 0, 255) } }\n"
                + "div { margin: 4px 8px; }";
        JsonMap sheet = JsonMap.fromMap(new CssParser(css).parse().toMap());
        StyleSpec spec = new StyleSpec(sheet, true);

        StyleTree box = StyleTree.build(".box", spec);
        assertEquals("row", box.getDefaultStyle().getString("flexDirection"));
        assertEquals("#ff0000", box.getDefaultStyle().getString("backgroundColor"));
        assertEquals("url(widget://dot.png)", box.getDefaultStyle().getString("backgroundImage"));
        // The :active rule is read back under Android's state_pressed attribute, so the pressed
        // style holds the rule's colour while the default style keeps the red one.
        assertEquals("rgb(0, 0, 255)",
                box.getStyle(android.R.attr.state_pressed).getString("backgroundColor"));
        assertEquals("4px 8px", StyleTree.build("div", spec).getDefaultStyle().getString("margin"));
        // No rule names span, so its default style is null, not an empty map.
        assertNull(StyleTree.build("span", spec).getDefaultStyle());
    }

    @Test
    public void parsesColors() throws Exception {
        assertEquals(0xff0000ff, ColorParser.parse("rgb(0, 0, 255)"));
        // The alpha 0.5 of 255 is 127.5, and the expected 0x7f is 127, so the fraction is taken
        // down to a whole number; with no alpha, as in rgb, the top byte is 0xff.
        assertEquals(0x7fff0000, ColorParser.parse("rgba( 255, 0, 0, 0.5 )"));
    }
}
