/*
 * Small string helpers: a blank test, completing partial times of day for the bounds of a range,
 * and showing a number of minutes in a readable unit.
 */
package oracle.rat.tfa.tnt.util;

/**
 * String helpers of the log analyzer.
 */
public final class StringUtils
{
   private static final String START_OF_DAY = "00:00:00:000";
   private static final String END_OF_DAY = "23:59:59:999";

   private StringUtils()
   {
   }

   public static boolean hasValue( String value )
   {
      return value != null && value.trim().length() > 0;
   }

   /**
    * The time of day, HH:mm:ss:SSS, that starts a date range. It is the part of extraInfo before a
    * dash, given as HH[:mm[:ss[:SSS]]] (09:00-17:30), completed from the start of the day.
    */
   public static String deriveFromTimeFormat( String extraInfo )
   {
      return deriveTime( extraInfo, 0, START_OF_DAY );
   }

   /**
    * The time of day that ends a date range: the part of extraInfo after a dash, completed from the
    * end of the day.
    */
   public static String deriveToTimeFormat( String extraInfo )
   {
      return deriveTime( extraInfo, 1, END_OF_DAY );
   }

   private static String deriveTime( String extraInfo, int part, String whole )
   {
      // A null or blank extraInfo gives no parts, so the whole default is returned.
      String[] parts = hasValue( extraInfo ) ? extraInfo.trim().split( "-" ) : new String[ 0 ];
      String time = part < parts.length ? parts[ part ].trim() : "";
      // A short time is padded with the rest of the default. 09:00 becomes 09:00:00:000 against
      // the start of day, and 17:30 becomes 17:30:59:999 against the end of day. A time at least
      // as long as the default is kept as given.
      return time.length() >= whole.length() ? time : time + whole.substring( time.length() );
   }

   /**
    * A number of minutes as minutes, hours or days, for example 90 as "1.5 hours".
    */
   public static String getPrettyMinutes( int minutes )
   {
      if ( minutes < 60 )
      {
         return amount( minutes, "minute" );
      }
      if ( minutes < 1440 )
      {
         return amount( minutes / 60.0, "hour" );
      }
      return amount( minutes / 1440.0, "day" );
   }

   private static String amount( double value, String unit )
   {
      // Rounds to one decimal and drops a trailing .0. For example, 120 gives "2 hours", 1440
      // gives "1 day" and 1439 rounds to "24 hours". The unit is singular only for exactly 1.
      String number = String.valueOf( Math.round( value * 10 ) / 10.0 ).replaceAll( "\\.0$", "" );
      return number + " " + unit + ( number.equals( "1" ) ? "" : "s" );
   }
}
