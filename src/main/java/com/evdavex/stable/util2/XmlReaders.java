package com.evdavex.stable.util2;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

public final class XmlReaders {

    private static final Class tagSoupClass = loadTagSoupClass("org.ccil.cowan.tagsoup.Parser");
    private static final boolean hasTagSoup = tagSoupClass != null;

    private static Class loadTagSoupClass(String className)  {
        return ReflectUtil.loadClass(className);
    }

    public static boolean isTagSoupAvailable() {
        return hasTagSoup;
    }

    private static class SchemaHolder {
        private static final Object schema = instantiate("org.ccil.cowan.tagsoup.HTMLSchema");
    }

    /**
     * Creates a new XMLReader.
     *
     * @return A new XMLReader.
     */
    public static XMLReader createXmlReader() {
        Object o = null;

        try {
            o = tagSoupClass != null ? tagSoupClass.newInstance() : instantiate("org.ccil.cowan.tagsoup.Parser");

            XMLReader retval = null;

            if (o != null) {
                retval = (XMLReader) o;
                retval.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", SchemaHolder.schema);
            } else {
                retval = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            }

            return retval;
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object instantiate(String className) {
        try {
            Class<?> clazz = loadTagSoupClass(className);
            if (clazz != null) {
                return clazz.newInstance();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
