/*
 * Builds a Heading1Style with a stub host and reads its default options. It checks that fontSize
 * is stored as CSS text that parses to 32.
 */
package com.evdavex.stable.heading;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style.ValueParser;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeadingStyleTest {

    /** A heading's default font size is a CSS text like every style value: the text styler reads a String. */
    @Test
    public void defaultFontSizeIsCssText() {
        // A dynamic proxy answers every RefererListener call with null, which is all the style
        // needs to build its defaults here.
        RefererListener host = (RefererListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RefererListener.class}, (proxy, method, args) -> null);
        JsonMap options = new Heading1Style(host).getDefaultOptions();
        String fontSize = options.getValue("fontSize");
        // getValue returns a String, which parseSingleValue reads as a number.
        assertEquals(32, ValueParser.parseSingleValue(fontSize).intValue());
    }
}
