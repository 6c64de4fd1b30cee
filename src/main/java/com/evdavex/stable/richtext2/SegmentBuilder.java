/*
 * Records appended text pieces as consecutive typed ranges. Example: "ab" then "cde" gives [0, 2)
 * and [2, 5), with offset 5.
 */
package com.evdavex.stable.richtext2;

import java.util.ArrayList;
import java.util.List;

class SegmentBuilder {

    class Segment {
        int type;
        int start;
        int end;
        final String text;

        Segment(String text) {
            this.text = text;
        }
    }

    private int offset;
    private int length;

    private List<Segment> segments = new ArrayList<>();

    final void appendSegment(int type, String text) {
        // Null or empty text adds nothing and leaves the offsets unchanged.
        if (text == null || text.length() == 0) {
            return;
        }
        int len = text.length();
        int start = offset;
        Segment segment = new Segment(text);
        segment.start = start;
        segment.end = start + len;
        segment.type = type;
        segments.add(segment);
        // offset and length advance together, so each new segment starts where the previous one
        // ended.
        offset = length = length + len;
    }


}
