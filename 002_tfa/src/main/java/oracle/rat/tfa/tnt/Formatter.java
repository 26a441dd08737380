/*
 * Builds a report as a list of PlainText lines. Settings collected through the setters make up a
 * header of title, configuration, period, dates and counts. The processor's summaries follow, each
 * with its count, optional details and every explanation whose rule matches it. Lines whose value
 * is null are left out, and renderAsText prints the list.
 */
package oracle.rat.tfa.tnt;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.processors.BaseMessageProcessor;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Writes the report of a run: its header, then the most frequent messages with their counts and
 * explanations.
 */
public class Formatter
{
   /**
    * The only field with a default; the rest stay null, zero or false until they are set.
    */
   private String title = "Log file analysis";
   private String description;
   private String note;
   private String timestampLabel;
   private String dateRegex;
   private String configFilename;
   private String configGroup;
   private String configRuleset;
   private long elapsedTime;
   private int fatalReadCount;
   private int unparseableDateCount;
   private Date analysisStartDate;
   private Date reportStartDate;
   private Date reportEndDate;
   private Date matchingDateStartDate;
   private Date matchingDateEndDate;
   private Date matchingTypeStartDate;
   private Date matchingTypeEndDate;
   private Object genericParameter;
   private boolean extendedOption;

   /**
    * Prints each element's text for the position; elements with none are passed over.
    */
   public static void renderAsText( ArrayList elements, PrintStream out, int position )
   {
      for ( int i = 0; i < elements.size(); i++ )
      {
         String text = ( (Renderable) elements.get( i ) ).renderAsText( position );
         if ( text != null )
         {
            out.println( text );
         }
      }
   }

   /**
    * @return the report's lines, each a Renderable.
    */
   public ArrayList format( BaseMessageProcessor processor, int summarizeNumber, Pattern[] explainRules, String[] explainText, Properties configProperties )
   {
      ArrayList lines = new ArrayList();
      add( lines, title );
      add( lines, description );
      // The description, note and parameter lines appear only when set, because add drops null.
      add( lines, note == null ? null : "Note: " + note );
      // Blank values show as "-".
      add( lines, "Configuration: " + text( configFilename ) + "  group: " + text( configGroup ) + "  ruleset: " + text( configRuleset ) );
      // A label takes precedence, then a date expression that has a value, as in "timestamp match
      // \d+:"; with neither, the period is "today".
      String period = timestampLabel != null ? timestampLabel : StringUtils.hasValue( dateRegex ) ? "timestamp match " + dateRegex : "today";
      add( lines, "Period: " + period + "  type: " + processor.getTypeMatch() );
      add( lines, "Analysis started " + date( analysisStartDate ) + ", took " + elapsedTime + " ms" );
      add( lines, "Timestamps read: " + date( reportStartDate ) + " to " + date( reportEndDate ) );
      add( lines, "Matching date:   " + date( matchingDateStartDate ) + " to " + date( matchingDateEndDate ) );
      add( lines, "Matching type:   " + date( matchingTypeStartDate ) + " to " + date( matchingTypeEndDate ) );
      add( lines, "Messages: " + processor.getMessageCount() + " read, " + processor.getMatchingDateCount() + " in period, "
                  + processor.getMatchingTypeCount() + " reported, " + processor.getIgnoredCount() + " ignored; "
                  + fatalReadCount + " unreadable files, " + unparseableDateCount + " unparseable dates" );
      add( lines, genericParameter == null ? null : "Parameter: " + genericParameter );
      List summaries = processor.getSummaries();
      // Shows at most summarizeNumber summaries, in the order getSummaries returns them: asking
      // for 10 with 4 present gives "Top 4 of 4".
      int shown = Math.min( summarizeNumber, summaries.size() );
      add( lines, "Top " + shown + " of " + summaries.size() + " distinct messages:" );
      for ( int i = 0; i < shown; i++ )
      {
         BaseMessageProcessor.Summary summary = (BaseMessageProcessor.Summary) summaries.get( i );
         // Counts are right aligned in six columns; continuation lines of a multi-line message are
         // indented eight spaces, lining up with the text after the count and its two spaces.
         add( lines, String.format( "%6d  %s", summary.count, summary.text.replace( "\n", "\n        " ) ) );
         if ( extendedOption )
         {
            // Extended output adds the first and last dates and the sources of the message.
            add( lines, "        first " + date( summary.first ) + ", last " + date( summary.last ) + ", files: " + String.join( ", ", summary.sources ) );
         }
         // Rules and texts pair up by index; entries beyond the shorter array are ignored.
         for ( int j = 0; j < explainRules.length && j < explainText.length; j++ )
         {
            // find matches anywhere in the text, and every matching rule adds its own explanation
            // line.
            if ( explainRules[ j ].matcher( summary.text ).find() )
            {
               add( lines, "        explanation: " + explainText[ j ] );
            }
         }
      }
      return lines;
   }

   private static void add( ArrayList lines, String line )
   {
      if ( line != null )
      {
         lines.add( new PlainText( line ) );
      }
   }

   private static String text( String value )
   {
      return StringUtils.hasValue( value ) ? value : "-";
   }

   private static String date( Date date )
   {
      // A new format is made on each call, in the default time zone; a missing date reads "none".
      return date == null ? "none" : new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( date );
   }

   public void setTitle( String title )
   {
      this.title = title;
   }

   public void setDescription( String description )
   {
      this.description = description;
   }

   public void setNote( String note )
   {
      this.note = note;
   }

   public void setTimestampLabel( String timestampLabel )
   {
      this.timestampLabel = timestampLabel;
   }

   public void setDateRegex( String dateRegex )
   {
      this.dateRegex = dateRegex;
   }

   public void setConfigFilename( String configFilename )
   {
      this.configFilename = configFilename;
   }

   public void setConfigGroup( String configGroup )
   {
      this.configGroup = configGroup;
   }

   public void setConfigRuleset( String configRuleset )
   {
      this.configRuleset = configRuleset;
   }

   public void setElapsedTime( long elapsedTime )
   {
      this.elapsedTime = elapsedTime;
   }

   public void setFatalReadCount( int fatalReadCount )
   {
      this.fatalReadCount = fatalReadCount;
   }

   public void setUnparseableDateCount( int unparseableDateCount )
   {
      this.unparseableDateCount = unparseableDateCount;
   }

   public void setAnalysisStartDate( Date analysisStartDate )
   {
      this.analysisStartDate = analysisStartDate;
   }

   public void setReportStartDate( Date reportStartDate )
   {
      this.reportStartDate = reportStartDate;
   }

   public void setReportEndDate( Date reportEndDate )
   {
      this.reportEndDate = reportEndDate;
   }

   public void setMatchingDateStartDate( Date matchingDateStartDate )
   {
      this.matchingDateStartDate = matchingDateStartDate;
   }

   public void setMatchingDateEndDate( Date matchingDateEndDate )
   {
      this.matchingDateEndDate = matchingDateEndDate;
   }

   public void setMatchingTypeStartDate( Date matchingTypeStartDate )
   {
      this.matchingTypeStartDate = matchingTypeStartDate;
   }

   public void setMatchingTypeEndDate( Date matchingTypeEndDate )
   {
      this.matchingTypeEndDate = matchingTypeEndDate;
   }

   public void setGenericParameter( Object genericParameter )
   {
      this.genericParameter = genericParameter;
   }

   public void setExtendedOption( boolean extendedOption )
   {
      this.extendedOption = extendedOption;
   }
}
