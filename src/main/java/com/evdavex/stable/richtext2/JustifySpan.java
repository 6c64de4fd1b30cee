/*
 * Marker span: JustifiedTextView justifies the lines that this span covers.
 */
package com.evdavex.stable.richtext2;

class JustifySpan {

    public JustifySpan() {
    }

    @Override
    public String toString() {
        return "text-align:justify";
    }


}
