/*
 * Wraps an Android XmlPullParser and feeds it from a stream. The bytes are read whole, a UTF-8
 * byte order mark is stripped, the bytes are optionally decoded through Crypto, and the result is
 * parsed as a string. setInput has to run before next, nextText, getName or getAttribute return
 * anything useful.
 */
package com.evdavex.stable.identity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.evdavex.stable.security.Crypto;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;

class XmlReader {
    static XmlReader create() {
        XmlPullParser parser = android.util.Xml.newPullParser();
        return new XmlReader(parser);
    }

    final XmlPullParser parser;

    XmlReader(XmlPullParser parser) {
        this.parser = parser;
    }

    int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    String nextText() throws XmlPullParserException, IOException {
        return parser.nextText();
    }

    String getAttribute(String name) {
        // A null namespace is passed, so attributes are matched by name alone.
        return parser.getAttributeValue(null, name);
    }

    String getName(){
        return parser.getName();
    }
    void setInput(InputStream stream,boolean decodable)throws XmlPullParserException, IOException {
        byte[] buffer = FileUtils.readBytes(stream);
        if (StringUtils.hasUtf8Bom(buffer)) {
            // Drops the three BOM bytes, so a 10-byte buffer becomes 7 bytes.
            byte[] result = new byte[buffer.length - 3];
            System.arraycopy(buffer, 3, result, 0, buffer.length - 3);
            buffer = result;
        }
        //解码内容
        if (decodable && Crypto.hasNegativeHeader(buffer)) {
            buffer = Crypto.decode(buffer);
        }
        // Converts the bytes with the platform default charset.
        String content = new String(buffer);
        StringReader reader = new StringReader(content);
        parser.setInput(reader);
    }
}
