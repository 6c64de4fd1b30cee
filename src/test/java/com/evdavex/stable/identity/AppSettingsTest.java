/*
 * Parses config XML wrapped in a widget root, checking the start page taken from content src and
 * the access rules that shape the white list.
 */
package com.evdavex.stable.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private static AppSettings parse(String body) throws Exception {
        String xml = "<?xml version=\"1.0\"?><widget id=\"X\" version=\"2\">" + body + "</widget>";
        return AppSettings.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "file:///w/", false);
    }

    @Test
    public void configWithoutContentHasNoStartPage() throws Exception {
        assertNull(parse("<name>n</name>").getStartPage());
        assertEquals("file:///w/a.html", parse("<content src=\"a.html\"/>").getStartPage());
    }

    @Test
    public void accessRulesCloseTheApi() throws Exception {
        // With no access element the list stays open. Origin 'local' closes it and marks it http
        // only. A listed origin closes it, admits URLs under that origin and refuses other hosts.
        assertTrue(parse("").getWhiteList().isOpen());
        WhiteList local = parse("<access origin=\"local\"/>").getWhiteList();
        assertFalse(local.isOpen());
        assertTrue(local.isHttpOnly());
        WhiteList listed = parse("<access origin=\"https://a.example/\"/>").getWhiteList();
        assertFalse(listed.isOpen());
        assertTrue(listed.contains("https://a.example/p.html"));
        assertFalse(listed.contains("https://b.example/"));
    }
}
