package com.evdavex.stable.util2;

import org.xml.sax.XMLReader;

/**
 * HTML readers: the TagSoup parser that the platform's Html class uses, which reads HTML that is
 * not well-formed XML.
 */
public final class XmlReaderFactory {
    private static final String PARSER = "org.ccil.cowan.tagsoup.Parser";
    private static final String SCHEMA = "org.ccil.cowan.tagsoup.HTMLSchema";

    /**
     * Null when the parser is not on this platform.
     */
    public static XMLReader createReader() {
        Class<?> parser = ReflectUtil.loadClass(PARSER);
        Class<?> schema = ReflectUtil.loadClass(SCHEMA);
        if (parser == null || schema == null) {
            return null;
        }
        try {
            XMLReader reader = (XMLReader) parser.newInstance();
            reader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema.newInstance());
            return reader;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAvailable() {
        return ReflectUtil.loadClass(PARSER) != null;
    }
}
