/*
 * Immutable value for the SVG preserveAspectRatio attribute, holding an alignment and an optional
 * meet-or-slice scale. parse scans tokens: a leading "defer" is skipped, and the next token is
 * looked up in a name table. An optional last token must be "meet" or "slice". An unrecognized
 * alignment token yields a null alignment rather than an error, while a bad scale token throws.
 * Predefined constants cover common combinations, and equals compares both fields.
 */
package com.evdavex.stable.svg;

import com.evdavex.stable.render.ValueScanner;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to represent the contents of the 'preserveAspectRatio' attribute.
 */
public class PreserveAspectRatio
{
   /**
    * Both parts are null, which toString renders as "null null".
    */
   public static final PreserveAspectRatio      DEFAULT = new PreserveAspectRatio(null, null);
   public static final PreserveAspectRatio      NONE = new PreserveAspectRatio(Alignment.none, null);
   public static final PreserveAspectRatio      MID_MEET = new PreserveAspectRatio(Alignment.xMidYMid, Scale.meet);
   public static final PreserveAspectRatio      MIN_MEET = new PreserveAspectRatio(Alignment.xMinYMin, Scale.meet);
   public static final PreserveAspectRatio      MAX_MEET = new PreserveAspectRatio(Alignment.xMaxYMax, Scale.meet);
   public static final PreserveAspectRatio      MID_MIN_MEET = new PreserveAspectRatio(Alignment.xMidYMin, Scale.meet);
   public static final PreserveAspectRatio      MID_MAX_MEET = new PreserveAspectRatio(Alignment.xMidYMax, Scale.meet);
   public static final PreserveAspectRatio      MID_SLICE = new PreserveAspectRatio(Alignment.xMidYMid, Scale.slice);
   public static final PreserveAspectRatio      MIN_SLICE = new PreserveAspectRatio(Alignment.xMinYMin, Scale.slice);

   public enum Alignment
   {
      none, xMinYMin, xMidYMin, xMaxYMin, xMinYMid, xMidYMid, xMaxYMid, xMinYMax, xMidYMax, xMaxYMax
   }

   public enum Scale
   {
      meet, slice
   }

   /**
    * Keys match the Alignment constant names exactly, so lookups are case-sensitive.
    */
   private static final Map<String,Alignment> alignmentByName = new HashMap<>(10);
   static {
      alignmentByName.put("none", Alignment.none);
      alignmentByName.put("xMinYMin", Alignment.xMinYMin);
      alignmentByName.put("xMidYMin", Alignment.xMidYMin);
      alignmentByName.put("xMaxYMin", Alignment.xMaxYMin);
      alignmentByName.put("xMinYMid", Alignment.xMinYMid);
      alignmentByName.put("xMidYMid", Alignment.xMidYMid);
      alignmentByName.put("xMaxYMid", Alignment.xMaxYMid);
      alignmentByName.put("xMinYMax", Alignment.xMinYMax);
      alignmentByName.put("xMidYMax", Alignment.xMidYMax);
      alignmentByName.put("xMaxYMax", Alignment.xMaxYMax);
   }

   private final Alignment      alignment;
   private final Scale          scale;


   /**
    * The checked SvgParseException is rethrown as IllegalArgumentException with the same message,
    * so callers need no throws clause.
    */
   public static PreserveAspectRatio parse(String aspectRatio)
   {
      try
      {
         return parseInternal(aspectRatio);
      }
      catch(SvgParseException e)
      {
         throw new IllegalArgumentException(e.getMessage());
      }
   }


   private static PreserveAspectRatio parseInternal(String value) throws SvgParseException
   {
      ValueScanner scan = new ValueScanner(value);

      // Optional (default): 'defer'
      scan.skipWhitespace();
      String token = scan.readToken();
      // The defer keyword is read and skipped; it is not stored.
      if ("defer".equals(token)) {
         scan.skipWhitespace();
         token = scan.readToken();
      }
      // Align
      Alignment alignment = alignmentByName.get(token);

      // Optional: meetOrSlice
      Scale scale = null;
      scan.skipWhitespace();
      // With nothing after the alignment, the scale stays null. Example: "xMidYMid slice" gives
      // xMidYMid and slice, while "defer xMinYMax" gives xMinYMax and null.
      if (!scan.isAtEnd()) {
         token = scan.readToken();
         switch (token) {
            case "meet":
               scale = Scale.meet;
               break;
            case "slice":
               scale = Scale.slice;
               break;
            default:
               // Any third token other than meet or slice, such as "stretch", throws with the
               // whole input in the message.
               throw new SvgParseException("Invalid preserveAspectRatio definition: " + value);
         }
      }
      return new PreserveAspectRatio(alignment, scale);
   }


   PreserveAspectRatio(Alignment alignment, Scale scale)
   {
      this.alignment = alignment;
      this.scale = scale;
   }


   public Alignment getAlignment()
   {
      return alignment;
   }


   public Scale getScale()
   {
      return scale;
   }


   @Override
   public boolean equals(Object obj)
   {
      if (this == obj) {
         return true;
      }

      if (obj == null) {
         return false;
      }

      if (getClass() != obj.getClass()) {
         return false;
      }

      PreserveAspectRatio other = (PreserveAspectRatio) obj;
      // Enum fields are compared by identity, which also matches two nulls.
      if ((alignment != other.alignment) || (scale != other.scale)) {
         return false;
      }

      return true;
   }


   @Override
   public String toString()
   {
      return alignment + " " + scale;
   }
}
