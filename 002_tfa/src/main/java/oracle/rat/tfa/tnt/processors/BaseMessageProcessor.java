/*
 * Groups log lines into timestamped messages and sends each one through a fixed chain. Every
 * message is counted, then those that pass the date test, then those of the type that no ignore
 * rule drops, and only those last ones are folded into per-key summaries. A caller sets the
 * parameters, then calls startFile, processLine for each line and endFile for every file, and
 * reads the counters, the date spans and getSummaries at the end. startFile must come first
 * because it creates the date format that the parsing uses. The source, format, pending timestamp,
 * text and line count belong to the file in progress, while the counters and summaries build up
 * across files. Subclasses decide only what counts as the type.
 */
package oracle.rat.tfa.tnt.processors;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.Renderable;

/**
 * Reads log lines into messages and counts the messages that match the date and the type and
 * that no ignore rule drops. A message starts at a line that begins with a yyyy-MM-dd HH:mm:ss
 * timestamp; the lines that follow without one belong to it.
 */
public abstract class BaseMessageProcessor
{
   /**
    * Anchored at the start of the line, with a space or a T as separator. Only these 19 characters
    * are taken as the stamp, so fractional seconds or a zone that follow them stay in the message
    * text.
    */
   private static final Pattern TIMESTAMP = Pattern.compile( "^\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}:\\d{2}" );

   /**
    * One distinct message of the report.
    */
   public static class Summary
   {
      /**
       * text is the key after the replace rules. first and last stay null when no message of the
       * key had a parseable date. sources keeps each file name once, in first-seen order.
       */
      public String text;
      public int count;
      public Date first;
      public Date last;
      public LinkedHashSet sources = new LinkedHashSet();
   }

   private Object parameter;
   private String optionalParameter;
   private Pattern timestampMatch;
   private Pattern[] ignoreRules = new Pattern[ 0 ];
   private Pattern[] replaceRules = new Pattern[ 0 ];
   private String[] replaceText = new String[ 0 ];
   private String typeMatch;
   /**
    * The limit counts the timestamp line too, so 10 keeps that line plus nine continuations. Below
    * 1 there is no limit.
    */
   private int maximumMessageLines = 10;
   private HashMap commandLine;
   private Properties configuration;
   private File configurationFile;
   private Date dateRangeStart;
   private Date dateRangeEnd;
   private boolean extendedOption;
   private Date agoBaseDate;
   private int minutesAgo;

   /**
    * These are totals across all files. ignoredCount counts messages of the type that an ignore
    * rule dropped, and matchingTypeCount counts only those that were kept.
    */
   private int unparseableDateCount;
   private int messageCount;
   private int matchingDateCount;
   private int matchingTypeCount;
   private int ignoredCount;
   /**
    * Each array holds the earliest and latest parsed date of its stage, as [earliest, latest].
    * Both entries stay null until some date parses.
    */
   private Date[] reportDates = new Date[ 2 ];
   private Date[] matchingDateDates = new Date[ 2 ];
   private Date[] matchingTypeDates = new Date[ 2 ];
   private LinkedHashMap summaries = new LinkedHashMap();

   private String source;
   private SimpleDateFormat dateFormat;
   private String timestamp;
   private StringBuilder text;
   private int lines;

   /**
    * @return true when the message, its lines joined by newlines, is of the type asked for with -y.
    */
   protected abstract boolean matchesType( String message );

   /**
    * Readies the processor once its parameters are set.
    * @return info messages for the report.
    */
   public Renderable[] init()
   {
      String info = "Info, processor " + getClass().getName();
      if ( optionalParameter != null )
      {
         info += ", optional parameter " + optionalParameter;
      }
      return new Renderable[] { new PlainText( info ) };
   }

   public void startFile( String source, TimeZone zone )
   {
      this.source = source;
      // A new format is made per file so that each file can use its own zone. Non-lenient parsing
      // makes an impossible date throw, so it is counted as unparseable rather than rolled over.
      dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
      dateFormat.setLenient( false );
      dateFormat.setTimeZone( zone );
      // Drops any message that endFile did not flush, so lines before this file's first timestamp
      // are ignored rather than appended to it.
      text = null;
   }

   public void processLine( String line )
   {
      Matcher m = TIMESTAMP.matcher( line );
      // Because find is used with the anchor, a stamp only counts at the very start of the line.
      // Such a line flushes the previous message before starting its own.
      if ( m.find() )
      {
         endFile();
         timestamp = m.group();
         text = new StringBuilder( line.substring( m.end() ).trim() );
         lines = 1;
      }
      else if ( text != null && ( maximumMessageLines < 1 || lines < maximumMessageLines ) )
      {
         // A line is appended only while a message is open and still under the limit. Lines beyond
         // the limit are consumed and lost.
         text.append( '\n' ).append( line );
         lines++;
      }
   }

   public void endFile()
   {
      // Called both at the end of a file and before each new message. Setting text to null makes a
      // repeated call do nothing.
      if ( text != null )
      {
         processMessage( timestamp, text.toString() );
      }
      text = null;
   }

   private void processMessage( String stamp, String message )
   {
      messageCount++;
      Date date = null;
      try
      {
         // The T becomes a space so that both separators fit the one format. A failed parse leaves
         // date null: the -f/-t and -a tests then reject the message, but a -d pattern can still
         // match the raw stamp.
         date = dateFormat.parse( stamp.replace( 'T', ' ' ) );
         widen( reportDates, date );
      }
      catch ( ParseException ex )
      {
         unparseableDateCount++;
      }
      if ( !matchesDate( stamp, date ) )
      {
         return;
      }
      matchingDateCount++;
      widen( matchingDateDates, date );
      if ( !matchesType( message ) )
      {
         return;
      }
      // The first matching rule drops the message. Such a message counts only in ignoredCount.
      for ( int i = 0; i < ignoreRules.length; i++ )
      {
         if ( ignoreRules[ i ].matcher( message ).find() )
         {
            ignoredCount++;
            return;
         }
      }
      matchingTypeCount++;
      widen( matchingTypeDates, date );
      // Without -e messages are told apart by their first line.
      String key = extendedOption ? message : message.split( "\n" )[ 0 ];
      for ( int i = 0; i < replaceRules.length; i++ )
      {
         // The rules run in order, each on the previous result. For example, 0x[0-9a-f]+ with the
         // text ADDR turns "fault at 0x1f" into "fault at ADDR", so variants merge into one key. A
         // rule with no replaceText entry deletes its matches, and quoteReplacement keeps $ and
         // backslash literal.
         key = replaceRules[ i ].matcher( key ).replaceAll( Matcher.quoteReplacement( i < replaceText.length ? replaceText[ i ] : "" ) );
      }
      Summary summary = (Summary) summaries.get( key );
      if ( summary == null )
      {
         summary = new Summary();
         summary.text = key;
         summaries.put( key, summary );
      }
      summary.count++;
      summary.sources.add( source );
      if ( date != null )
      {
         summary.first = summary.first == null || date.before( summary.first ) ? date : summary.first;
         summary.last = summary.last == null || date.after( summary.last ) ? date : summary.last;
      }
   }

   /**
    * A -f/-t range, else an -a window, else the -d regular expression found in the timestamp.
    */
   private boolean matchesDate( String stamp, Date date )
   {
      if ( dateRangeStart != null )
      {
         // Inclusive at both ends, and dateRangeEnd is expected whenever dateRangeStart is set. A
         // message with no date never matches.
         return date != null && !date.before( dateRangeStart ) && !date.after( dateRangeEnd );
      }
      if ( agoBaseDate != null )
      {
         // The window covers the minutesAgo minutes up to the base, both ends inclusive: a base of
         // 12:00 with 30 accepts 11:30:00 through 12:00:00. The 60000L keeps the product in long.
         return date != null && !date.after( agoBaseDate ) && date.getTime() >= agoBaseDate.getTime() - minutesAgo * 60000L;
      }
      // With neither range set, timestampMatch must have been given.
      return timestampMatch.matcher( stamp ).find();
   }

   private static void widen( Date[] range, Date date )
   {
      // Skipping null dates means that unparseable messages never move the reported spans.
      if ( date != null )
      {
         range[ 0 ] = range[ 0 ] == null || date.before( range[ 0 ] ) ? date : range[ 0 ];
         range[ 1 ] = range[ 1 ] == null || date.after( range[ 1 ] ) ? date : range[ 1 ];
      }
   }

   /**
    * @return the distinct messages, the most frequent first.
    */
   public List getSummaries()
   {
      List list = new ArrayList( summaries.values() );
      // Negating the count sorts in descending order. List.sort is stable, so equal counts keep
      // their first-seen order.
      list.sort( Comparator.comparingInt( s -> -( (Summary) s ).count ) );
      return list;
   }

   public void setConfiguration( Properties configuration, File configurationFile )
   {
      this.configuration = configuration;
      this.configurationFile = configurationFile;
   }

   public void setParameter( Object parameter )
   {
      this.parameter = parameter;
   }

   public Object getParameter()
   {
      return parameter;
   }

   public void setOptionalParameter( String optionalParameter )
   {
      this.optionalParameter = optionalParameter;
   }

   public void setTimestampMatch( Pattern timestampMatch )
   {
      this.timestampMatch = timestampMatch;
   }

   public void setIgnoreRules( Pattern[] ignoreRules )
   {
      this.ignoreRules = ignoreRules;
   }

   public void setReplaceRules( Pattern[] replaceRules )
   {
      this.replaceRules = replaceRules;
   }

   public void setReplaceText( String[] replaceText )
   {
      this.replaceText = replaceText;
   }

   public void setTypeMatch( String typeMatch )
   {
      this.typeMatch = typeMatch;
   }

   public String getTypeMatch()
   {
      return typeMatch;
   }

   public void setMaximumMessageLines( int maximumMessageLines )
   {
      this.maximumMessageLines = maximumMessageLines;
   }

   public void setCommandLine( HashMap commandLine )
   {
      this.commandLine = commandLine;
   }

   public void setDateRangeStart( Date dateRangeStart )
   {
      this.dateRangeStart = dateRangeStart;
   }

   public void setDateRangeEnd( Date dateRangeEnd )
   {
      this.dateRangeEnd = dateRangeEnd;
   }

   public void setExtendedOption( boolean extendedOption )
   {
      this.extendedOption = extendedOption;
   }

   public void setAgoBaseDate( Date agoBaseDate )
   {
      this.agoBaseDate = agoBaseDate;
   }

   public void setMinutesAgo( int minutesAgo )
   {
      this.minutesAgo = minutesAgo;
   }

   public int getMinutesAgo()
   {
      return minutesAgo;
   }

   public int getUnparseableDateCount()
   {
      return unparseableDateCount;
   }

   public int getMessageCount()
   {
      return messageCount;
   }

   public int getMatchingDateCount()
   {
      return matchingDateCount;
   }

   public int getMatchingTypeCount()
   {
      return matchingTypeCount;
   }

   public int getIgnoredCount()
   {
      return ignoredCount;
   }

   public Date getReportStartDate()
   {
      return reportDates[ 0 ];
   }

   public Date getReportEndDate()
   {
      return reportDates[ 1 ];
   }

   public Date getMatchingDateStartDate()
   {
      return matchingDateDates[ 0 ];
   }

   public Date getMatchingDateEndDate()
   {
      return matchingDateDates[ 1 ];
   }

   public Date getMatchingTypeStartDate()
   {
      return matchingTypeDates[ 0 ];
   }

   public Date getMatchingTypeEndDate()
   {
      return matchingTypeDates[ 1 ];
   }
}
