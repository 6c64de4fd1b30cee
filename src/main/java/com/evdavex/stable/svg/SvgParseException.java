package com.evdavex.stable.svg;

import org.xml.sax.SAXException;

/**
 * Thrown when there is an error while parsing an SVG document.
 *
 */
public class SvgParseException
   extends SAXException
{
   /**
    * Fixed so serialized instances stay compatible while the class shape is unchanged.
    */
   private static final long serialVersionUID = -480551065250793557L;

   public SvgParseException(String message)
   {
      super(message);
   }

   /**
    * Keeps the underlying exception as the cause.
    */
   public SvgParseException(String message, Exception e)
   {
      super(message, e);
   }
}
