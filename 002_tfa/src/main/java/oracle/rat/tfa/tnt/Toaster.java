package oracle.rat.tfa.tnt;

import framework.Task;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import oracle.rat.tfa.tnt.processors.BaseMessageProcessor;
import oracle.rat.tfa.tnt.processors.PatternMatchingMessageProcessor;
import oracle.rat.tfa.tnt.processors.TypedMessageProcessor;
import oracle.rat.tfa.tnt.recorders.Recordable;
import oracle.rat.tfa.tnt.util.MiscUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * The main class of the Toaster application.
 */
public class Toaster extends Application
{
   public static final String BANNER = "toaster - log file analyzer.";
   public static final String SYNTAX = "java [-DentityExpansionLimit=1000000] [-cp oracle.rat.tfa.tnt.jar] toaster";
   /**
    * Used when -n is missing, not a number, or below 1.
    */
   public static final int DEFAULT_SUMMARIZE_NUMBER = 20;

   public static final String ARGUMENT_NONEXISTENT_FILE = "Error: configuration filename argument specified by command line option -c refers to file that does not exist. Filename: {0}";
   public static final String ARGUMENT_INVALID_AGO = "Error: minutes ago value of {0} specified by command line option -a is not valid, you must specify a positive integer value greater than zero, for example -a 60";
   public static final String ARGUMENT_AGO_DATE_CLASH = "Error: you have specified a minutes ago value using the -a parameter as well as a date value using the -d parameter.  You cannot use -a along with -d.";
   public static final String ARGUMENT_AGO_RANGE_CLASH = "Error: you have specified a minutes ago value using the -a parameter as well as a date range using one or both of the -f and -t parameters.  You cannot use -a along with -t or -f.";
   public static final String ARGUMENT_DATE_RANGE_CLASH = "Error: you have specified a date value using the -d parameter as well as a date range using one or both of the -f and -t parameters.  You cannot use -d along with -t or -f.";
   public static final String ARGUMENT_ONLY_ONE_SIDE_OF_RANGE = "Error: you have specified a date range using only one of the two required parameters.  You must supply both -f and -t parameters, not just one of them.";
   public static final String ARGUMENT_RANGE_WRONG_SIZE = "Error: when you specify a date range using the -t or -f parameters, the size of the date must be exactly 11 characters, the format is DD/MON/YYYY (26/MAY/1958)";
   public static final String ARGUMENT_UNPARSEABLE_DATE = "Error: you have specified a value of {0} for the {1} parameter that is not recognizable as a date, the format required is DD/MON/YYYY (26/MAY/1958)";
   public static final String ARGUMENT_RANGE_FROM_AFTER_TO = "Error: you have specified an invalid date range, the from date value of {0} specified with the -f parameter is after the to date value of {1} specified with the -t parameter.  The from date must be before the to date in a date range.";
   public static final String PROCESSOR_PROPERTY_INVALID = "Error: The value of {0} specified for the \"processor\" property is not a valid processor, exception: {1}";
   public static final String ARGUMENT_NO_FILE_SPECIFIED = "Error: group {0} specified has no matching configuration filename, you must also specify configuration filename with -c command line option.";

   public static final String WARNING_INVALID_REGEX = "Warning, {0} rule not used, the regular expression {1} is not valid, see property {2} in file {3}, Error: {4}";
   public static final String WARNING_DUPLICATE_PROP = "Warning, property {0} duplicated in file {1}, value {2} replaced with {3}";
   public static final String WARNING_INVALID_FILESET = "Warning, fileset {0} in file {1} will be ignored, it could not be created, exception: {2}";

   /**
    * Values of infoLevel chosen by -i; any other -i value falls back to INFO_TOP.
    */
   public static final int INFO_TOP = 0;
   public static final int INFO_NONE = 1;
   public static final int INFO_BOTTOM = 2;
   public static final int INFO_MESSAGE = 3;

   /**
    * Only set by -a; it stays null otherwise.
    */
   private Date agoDate;

   private Pattern[] ignoreRules = new Pattern[ 0 ];
   private Pattern[] explainRules = new Pattern[ 0 ];
   private Pattern[] replaceRules = new Pattern[ 0 ];
   private String[] explainText = new String[ 0 ];
   private String[] replaceText = new String[ 0 ];
   /**
    * Collects warnings and info from config loading, the processor and every fileset, in the order
    * they occur.
    */
   private ArrayList infoMessages = new ArrayList();
   private ArrayList headerMessages;
   private int summarizeNumber = DEFAULT_SUMMARIZE_NUMBER;
   /**
    * Also the fallback restored by loadOptionM; keep the two values in step.
    */
   private int maximumMessageLines = 10;
   private Properties configProperties = new Properties();
   private Formatter formatter = new Formatter();
   private FileSet[] filesets = new FileSet[ 0 ];
   private FileSet commandLineFileset;
   private String timestampMatch;
   private File configFile;
   private String timestampLabel;
   private String typeMatch;
   private String extraInfo;
   private int infoLevel;
   /**
    * Decided by establishTimestampIgnoreBoolean and copied into each group fileset when it is
    * built.
    */
   private boolean ignoreFileTimestamps = true;

   private BaseMessageProcessor messageProcessor = new TypedMessageProcessor();
   private iParameterGenerator paramGenerator = new ParameterGenerator();
   private String configFilename;
   private String rulesetName;
   private String groupName;
   private int minutesAgo;
   private String[] startArgs;
   private Task task;
   
   public Toaster()
   {
   }

   /**
    * Constructor used where the configuration is supplied directly rather
    * than from the command line.
    * @param configFilename
    * @param rulesetName
    * @param groupName
    * @param minutesAgo
    * @param task
    */
   public Toaster( String configFilename, String rulesetName, String groupName, int minutesAgo, Task task )
   {
      // set the properties
      this.configFilename = configFilename;
      this.rulesetName    = rulesetName;
      this.groupName      = groupName;
      this.minutesAgo     = minutesAgo;
      this.task           = task;
   }
   
   /**
    * The Task associated with this Toaster execution.
    * @return
    */
   public Task getTask()
   {
      return task;
   }

   /**
    * Get the name of the configuration file given to this instance of
    * Toaster.
    * @return Name of configuration file used.
    */
   public String getConfigFilename()
   {
      return configFilename;
   }

   /**
    * Get the name of the ruleset given to this instance of Toaster.
    * @return Name of ruleset.
    */
   public String getRulesetName()
   {
      return rulesetName;
   }

   /**
    * Get the name of the group given to this instance of Toaster.
    * @return Name of group.
    */
   public String getGroupName()
   {
      return groupName;
   }

   /**
    * Get the arguments this instance of Toaster was started with.
    * @return start arguments.
    */
   public String[] getStartArguments()
   {
      return startArgs;
   }

   /**
    * Get the info messages for this report.
    * @return
    */
   public Renderable[] getInfoMessages()
   {
      return convertToRenderable( infoMessages );
   }

   /**
    * Get the header messages of this report.
    * @return
    */
   public Renderable[] getHeaderMessages()
   {
      // headerMessages is only assigned in start, so this must not be called before start has
      // formatted the report.
      return convertToRenderable( headerMessages );
   }

   /**
    * Every element must be a Renderable or the cast throws ClassCastException; a null list throws
    * NullPointerException.
    */
   public static Renderable[] convertToRenderable( ArrayList arrayList )
   {
      Renderable[] elementArray = new Renderable[ arrayList.size() ];
      for ( int i = 0; i < arrayList.size(); i++ )
      {
         elementArray[i] = (Renderable) arrayList.get( i );
      }
      return elementArray;
   }

   /**
    * Get the minutes ago value given to this instance of Toaster.
    * @return minutes ago value.
    */
   public int getMinutesAgo()
   {
      return minutesAgo;
   }

   /**
    * Entry point for Toaster
    * @param args Arguments from the command line
    * @param output Stream where output is written out, cannot be null
    * @param error  Stream for dealing with error messages (not reported lines),
    * cannot be null
    * @throws Exception On any unexpected problem.
    */
   public void start( String[] args, PrintStream output, PrintStream error ) throws Exception
   {
      startArgs = args;

      // When argument parsing returns false, nothing is processed and no report is written.
      if ( parseCommandLineArguments( args, output, error, SYNTAX, BANNER ) )
      {
         // work out time to record for entire run
         long startTime = System.currentTimeMillis();

         // The processor must be ready before any fileset is parsed, because each fileset receives
         // it in handleFileSet. Its init messages are saved ahead of any fileset messages.
         setUpMessageProcessor();

         // set up the fileset for any filenames specified on the command line
         String[] filenameSet = (String[]) commandLineFilenames.toArray( new String[ 0 ] );
         commandLineFileset = new FileSet( filenameSet );

         // process the fileset we created for the command line arguments, as
         // well as all the filesets associated with this group.
         handleFileSet( commandLineFileset );
         FileSet[] fileSets = getFileSets();
         for ( int i = 0; i < fileSets.length; i++ )
         {
            handleFileSet( fileSets[ i ] );
         }

         // set up and run the formatter based on the results of processing all
         // the filesets supplied and the command line arguments.
         setUpFormatter( startTime );
         // Position 0 is used only for INFO_TOP. NONE and BOTTOM still render the info messages
         // here, at position 2. BOTTOM renders them again at position 1 after the header.
         int infoPosition = 0;
         if ( infoLevel != INFO_TOP )
         {
            infoPosition = 2;
         }

         // INFO_MESSAGE writes neither info nor header text, but the header is still built below
         // and kept for getHeaderMessages.
         if ( infoLevel != INFO_MESSAGE )
         {
            Formatter.renderAsText( infoMessages, output, infoPosition );
         }
         headerMessages = formatter.format( messageProcessor, summarizeNumber, explainRules, explainText, configProperties );
         if ( infoLevel != INFO_MESSAGE )
         {
            Formatter.renderAsText( headerMessages, output, 0 );
         }
         // check if the Recorder, if there is one, has problems and if it does,
         // throw a DatabaseException.
         checkIfRecorderFailed( output );

         // Reached only if the recorder check did not throw, so the bottom info is absent when
         // database errors were recorded.
         if ( infoLevel == INFO_BOTTOM )
         {
            Formatter.renderAsText( infoMessages, output, 1 );
         }
      }
   }

   Date getAgoDate()
   {
      return agoDate;
   }

   HashMap getCommandLine()
   {
      return commandLineMap;
   }

   /**
    * Each fileset is given the configuration properties and the shared processor before parsing;
    * its messages are appended to infoMessages.
    */
   private void handleFileSet( FileSet fileSet ) throws IOException, InterruptedException
   {
      MiscUtils.setConfigurationAwareProperties( fileSet, configProperties, configFile );
      fileSet.setMessageProcessor( messageProcessor );
      saveMessages( fileSet.parse() );
   }

   void checkIfRecorderFailed( PrintStream output )
   {
      if ( messageProcessor instanceof Recordable )
      {
         // Any recorded database error fails the whole run, after the report has been written.
         if ( ( (Recordable) messageProcessor ).getRecorder().getErrorHashCounterSize() > 0 )
         {
            // Flush so the report written so far is not left buffered when the exception ends the
            // run.
            output.flush();
            throw new DatabaseException( "Check output for details of database errors." );
         }
      }
   }

   void setConfigurationProperties( Properties properties )
   {
      configProperties = properties;
   }

   /**
    * Set up the formatter from the command line options and the results of
    * the message processor.
    */
   private void setUpFormatter( long startTime )
   {
      formatter.setTimestampLabel( timestampLabel );
      // The raw -d value is passed here: null without -d, and empty for -d with no value. The
      // processor instead gets the value substituted in loadOptionD.
      formatter.setDateRegex( (String) commandLineMap.get( "-d" ) );
      formatter.setConfigFilename( (String) commandLineMap.get( "-c" ) );
      formatter.setConfigGroup( (String) commandLineMap.get( "-g" ) );
      formatter.setConfigRuleset( (String) commandLineMap.get( "-r" ) );
      // Elapsed time covers processor setup and parsing of all filesets, not the formatting that
      // follows.
      formatter.setElapsedTime( System.currentTimeMillis() - startTime );
      formatter.setFatalReadCount( MiscUtils.getFatalReadErrorCount( infoMessages ) );
      formatter.setUnparseableDateCount( messageProcessor.getUnparseableDateCount() );

      // give the formatter a few dates so it can create a date range summary
      formatter.setAnalysisStartDate( new Date( startTime ) );
      formatter.setReportStartDate( messageProcessor.getReportStartDate() );
      formatter.setReportEndDate( messageProcessor.getReportEndDate() );
      formatter.setMatchingDateStartDate( messageProcessor.getMatchingDateStartDate() );
      formatter.setMatchingDateEndDate( messageProcessor.getMatchingDateEndDate() );
      formatter.setMatchingTypeStartDate( messageProcessor.getMatchingTypeStartDate() );
      formatter.setMatchingTypeEndDate( messageProcessor.getMatchingTypeEndDate() );
      formatter.setGenericParameter( messageProcessor.getParameter() );
   }

   private void setUpMessageProcessor()
   {
      // Runs after the options are validated, so this is the processor chosen by -c or -o, already
      // holding any -a, -f/-t and -e settings.
      MiscUtils.setConfigurationAwareProperties( messageProcessor, configProperties, configFile );
      messageProcessor.setParameter( paramGenerator.generateParameter( commandLineMap, configProperties ) );
      messageProcessor.setOptionalParameter( (String) commandLineMap.get( "-z" ) );
      saveMessages( messageProcessor.init() );
      // timestampMatch is compiled as a regular expression, so a -d value that is not a valid
      // regex throws PatternSyntaxException here.
      messageProcessor.setTimestampMatch( Pattern.compile( timestampMatch ) );
      messageProcessor.setIgnoreRules( ignoreRules );
      messageProcessor.setReplaceRules( replaceRules );
      messageProcessor.setReplaceText( replaceText );
      messageProcessor.setTypeMatch( typeMatch );
      messageProcessor.setMaximumMessageLines( maximumMessageLines );
      messageProcessor.setCommandLine( commandLineMap );
   }

   private void saveMessages( Renderable[] elements )
   {
      for ( int i = 0; i < elements.length; i++ )
         infoMessages.add( elements[ i ] );
   }

   String getExtraInfo()
   {
      return extraInfo;
   }

   protected void validateNonHelpOptions() throws IOException
   {
      // Order matters. The timestamp flag must be set before -g, because filesets copy it when
      // they are built. -x must come before -f/-t, which read extraInfo. -c must come before -g,
      // which needs configFile, and before -m, which checks the processor class. It must also come
      // before every option that sets values on the processor, because -c may replace it. -g must
      // come before -a and -f/-t, which update the group's filesets. -a must come before -l, which
      // reads the minutes from the processor. -r comes after -g so its rules replace the group's.
      // -f/-t runs after -l, so a date range label replaces any -l label.
      establishTimestampIgnoreBoolean();
      loadOptionX();
      loadOptionN();
      loadOptionD();
      loadOptionC();
      loadOptionG();
      loadOptionY();
      loadOptionM();
      loadOptionA();
      loadOptionL();
      loadOptionI();
      loadOptionR();
      loadOptionTF();
      loadOptionE();
   }
   
   /**
    * Determine if we will ignore all file timestamp information or not.  It is
    * on by default, but if the program is being run with a relative date or a
    * date range, then it needs to be false and timestamp information must be
    * honored, unless -s is given.
    */
   private void establishTimestampIgnoreBoolean()
   {
      // -f or -a make file timestamps count, and -s turns that off again whichever is given. -t
      // alone needs no check, because loadOptionTF rejects it without -f.
      ignoreFileTimestamps = true;
      if ( commandLineMap.containsKey( "-f" ) ||
           commandLineMap.containsKey( "-a" ) )
      {
         ignoreFileTimestamps = false;
      }
      if ( commandLineMap.containsKey( "-s" ) )
      {
         ignoreFileTimestamps = true;
      }
   }

   private void loadOptionTF()
   {
      if ( commandLineMap.containsKey( "-f" ) && !commandLineMap.containsKey( "-t" ) )
      {
         throw new IllegalArgumentException( ARGUMENT_ONLY_ONE_SIDE_OF_RANGE );
      }

      if ( commandLineMap.containsKey( "-t" ) && !commandLineMap.containsKey( "-f" ) )
      {
         throw new IllegalArgumentException( ARGUMENT_ONLY_ONE_SIDE_OF_RANGE );
      }

      if ( commandLineMap.containsKey( "-t" ) && commandLineMap.containsKey( "-f" ) )
      {
         if ( commandLineMap.containsKey( "-d" ) )
         {
            throw new IllegalArgumentException( ARGUMENT_DATE_RANGE_CLASH );
         }

         String from = (String) commandLineMap.get( "-f" );
         String to = (String) commandLineMap.get( "-t" );
         // Eleven characters fits dd/MMM/yyyy with a three letter month, as in 26/MAY/1958. This
         // check runs before parsing, so a wrong-sized value gets the size message.
         if ( ( from.length() != 11 ) || ( to.length() != 11 ) )
         {
            throw new IllegalArgumentException( ARGUMENT_RANGE_WRONG_SIZE );
         }

         // The time of day appended to each date comes from -x through StringUtils, derived
         // separately for the start and the end of the range.
         Date fromDate = parseDateWithTime( from, StringUtils.deriveFromTimeFormat( extraInfo ), "-f" );
         Date toDate = parseDateWithTime( to, StringUtils.deriveToTimeFormat( extraInfo ), "-t" );

         // the from date must not be after the to date
         if ( fromDate.after( toDate ) )
         {
            MessageFormat form = new MessageFormat( ARGUMENT_RANGE_FROM_AFTER_TO );
            throw new IllegalArgumentException( form.format( new Object[] { from, to } ) );
         }

         // we have valid information, we can use it to set the timestamp comparison
         // values in message processor
         messageProcessor.setDateRangeStart( fromDate );
         messageProcessor.setDateRangeEnd( toDate );

         // set the timestamp label
         timestampLabel = from + " to " + to;

         // the filesets compare file timestamps against the start of the range
         for ( int i = 0; i < filesets.length; i++ )
         {
            // Only the group's filesets get the range start. The command line fileset is created
            // later in start and is not touched here.
            filesets[ i ].setTimestampCompareStartTime( fromDate );
         }
      }
   }

   private Date parseDateWithTime( String date, String time, String dateParam )
   {
      // Month abbreviations are those of the default locale, and matching them ignores case, so
      // MAY and May both parse.
      SimpleDateFormat form = new SimpleDateFormat( "dd/MMM/yyyy HH:mm:ss:SSS" );
      // Non-lenient parsing rejects a day or month out of range instead of rolling it into the
      // next month.
      form.setLenient( false );
      Date parsedDate = null;
      try
      {
         parsedDate = form.parse( date + " " + time );
      }
      catch ( ParseException ex )
      {
         // The message shows the date as typed, without the appended time.
         MessageFormat messageForm = new MessageFormat( ARGUMENT_UNPARSEABLE_DATE );
         throw new IllegalArgumentException( messageForm.format( new Object[] { date, dateParam } ) );
      }
      return parsedDate;
   }

   private void loadOptionE()
   {
      if ( commandLineMap.containsKey( "-e" ) )
      {
         formatter.setExtendedOption( true );
         messageProcessor.setExtendedOption( true );
      }
   }

   private void loadOptionX()
   {
      if ( commandLineMap.containsKey( "-x" ) )
      {
         extraInfo = (String) commandLineMap.get( "-x" );
      }
   }

   private void loadOptionN()
   {
      if ( commandLineMap.containsKey( "-n" ) )
      {
         try
         {
            summarizeNumber = Integer.parseInt( (String) commandLineMap.get( "-n" ) );
            // Values below 1 fall back to the default; a non-number keeps the current value.
            if ( summarizeNumber < 1 )
            {
               summarizeNumber = DEFAULT_SUMMARIZE_NUMBER;
            }
         }
         catch ( NumberFormatException ex )
         {
            // we will just use the default value
         }
      }
   }

   private void loadOptionA()
   {
      if ( commandLineMap.containsKey( "-a" ) )
      {
         // -a excludes both -d and a date range. loadOptionTF separately rejects -d together with
         // a range.
         if ( commandLineMap.containsKey( "-d" ) )
         {
            throw new IllegalArgumentException( ARGUMENT_AGO_DATE_CLASH );
         }
         if ( commandLineMap.containsKey( "-f" ) || commandLineMap.containsKey( "-t" ) )
         {
            throw new IllegalArgumentException( ARGUMENT_AGO_RANGE_CLASH );
         }

         String value = (String) commandLineMap.get( "-a" );
         try
         {
            int mins = Integer.parseInt( value );
            // Zero and negative values are rejected. The IllegalArgumentException thrown here is
            // not caught below, which only handles NumberFormatException.
            if ( mins < 1 )
            {
               throwErrorForInvalidMinutesAgo( value );
            }
            // One reading of the clock serves both dates, so the window is exactly mins wide. The
            // multiplication is done in long. For example, 60 minutes puts agoDate 3,600,000 ms
            // before now.
            long currentTimestamp = System.currentTimeMillis();
            Date startDate = new Date( currentTimestamp );
            agoDate = new Date( currentTimestamp - ( mins * 60000L ) );

            messageProcessor.setAgoBaseDate( startDate );
            messageProcessor.setMinutesAgo( mins );
            // Filesets compare file timestamps against the start of the window.
            for ( int i = 0; i < filesets.length; i++ )
            {
               filesets[ i ].setTimestampCompareStartTime( agoDate );
            }
         }
         catch ( NumberFormatException ex )
         {
            throwErrorForInvalidMinutesAgo( value );
         }
      }
   }

   private void throwErrorForInvalidMinutesAgo( String value )
   {
      MessageFormat format = new MessageFormat( ARGUMENT_INVALID_AGO );
      throw new IllegalArgumentException( format.format( new Object[] { value } ) );
   }

   private void loadOptionD()
   {
      if ( commandLineMap.containsKey( "-d" ) )
      {
         timestampMatch = (String) commandLineMap.get( "-d" );
         // -d with an empty value means today, the same as omitting -d.
         if ( "".equals( timestampMatch ) )
         {
            timestampMatch = getTodaysDate();
         }
      }
      else
      {
         timestampMatch = getTodaysDate();
      }
   }

   private void loadOptionC() throws IOException
   {
      if ( commandLineMap.containsKey( "-c" ) )
      {
         configFile = new File( (String) commandLineMap.get( "-c" ) );
         if ( configFile.exists() == false )
         {
            MessageFormat form = new MessageFormat( ARGUMENT_NONEXISTENT_FILE );
            throw new IllegalArgumentException( form.format( new Object[] { commandLineMap.get( "-c" ) } ) );
         }

         // we have established there is a file with this filename, we will load
         // the properties and note any issues with duplication if there are any.
         MiscUtils.loadConfigurationProperties( configFile, infoMessages, configProperties, WARNING_DUPLICATE_PROP );

         // processor named in the configuration file, if any
         String processor = configProperties.getProperty( "processor".toLowerCase() );

         // if there is an "o" parameter specified on the command line, it takes
         // priority over both default and the properties file
         String oProcessor = (String) commandLineMap.get( "-o" );
         // -o is only read inside this block, so without -c it has no effect.
         if ( StringUtils.hasValue( oProcessor ) )
         {
            processor = oProcessor;
         }

         // use the processor class named instead of the default one.
         if ( processor != null )
         {
            try
            {
               // The class needs a public no-argument constructor and must extend
               // BaseMessageProcessor. Any failure, including a wrong type, is reported as an
               // invalid processor.
               Class processorClass = Class.forName( processor );
               // Replacing the processor loses nothing, since the options loaded before -c do not
               // touch the processor.
               messageProcessor = (BaseMessageProcessor) processorClass.newInstance();
            }
            catch ( Exception ex )
            {
               MessageFormat format = new MessageFormat( PROCESSOR_PROPERTY_INVALID );
               throw new IllegalArgumentException( format.format( new Object[] { processor, ex.toString() } ) );
            }
         }

         // These defaults can be replaced by the group's own title, description and note, because
         // -g is loaded after -c.
         String title = configProperties.getProperty( "default.title".toLowerCase() );
         if ( title != null )
         {
            formatter.setTitle( title );
         }
         String description = configProperties.getProperty( "default.description".toLowerCase() );
         if ( description != null )
         {
            formatter.setDescription( description );
         }

         String infoText = configProperties.getProperty( "default.note".toLowerCase() );
         if ( infoText != null )
         {
            formatter.setNote( infoText );
         }
      }
   }

   private void loadOptionM()
   {
      if ( commandLineMap.containsKey( "-m" ) )
      {
         try
         {
            maximumMessageLines = Integer.parseInt( (String) commandLineMap.get( "-m" ) );
            // values below one fall back to the default, except for the
            // pattern matching message processor
            if ( maximumMessageLines < 1 && messageProcessor instanceof PatternMatchingMessageProcessor == false )
            {
               maximumMessageLines = 10;
            }
         }
         catch ( NumberFormatException ex )
         {
            // we will just use the default value
         }
      }
   }

   private void loadOptionG()
   {
      if ( commandLineMap.containsKey( "-g" ) )
      {
         String group = (String) commandLineMap.get( "-g" );
         // -g needs -c because every rule and fileset is read from the configuration file.
         if ( configFile == null )
         {
            MessageFormat form = new MessageFormat( ARGUMENT_NO_FILE_SPECIFIED );
            throw new IllegalArgumentException( form.format( new Object[] { group } ) );
         }

         // each ruleset has rules of different types for regular expressions but
         // the mechanism for getting this information is exactly the same for the
         // three different rules.
         ignoreRules = getRulePatterns( "ignore", (String) commandLineMap.get( "-g" ) );
         replaceRules = getRulePatterns( "replace", (String) commandLineMap.get( "-g" ) );
         explainRules = getRulePatterns( "explain", (String) commandLineMap.get( "-g" ) );
         replaceText = getRuleText( "replace", (String) commandLineMap.get( "-g" ) );
         explainText = getRuleText( "explain", (String) commandLineMap.get( "-g" ) );
         // Filesets, titles and notes come only from the group; a later -r replaces just the
         // rules.
         filesets = getFileSetDefinitions( (String) commandLineMap.get( "-g" ) );

         // look for title information in the specified group
         String title = configProperties.getProperty( (group + ".title").toLowerCase() );
         if ( title != null )
         {
            formatter.setTitle( title );
         }
         String description = configProperties.getProperty( (group + ".description").toLowerCase() );
         if ( description != null )
         {
            formatter.setDescription( description );
         }

         String infoTextStr = configProperties.getProperty( (group + ".note").toLowerCase() );
         if ( infoTextStr != null )
         {
            formatter.setNote( infoTextStr );
         }
      }
   }

   private void loadOptionR()
   {
      // process the R parameter only if the C parameter was specified on the
      // command line.  It makes no sense to use a particular ruleset if no config
      // file is named in which that set of rules is found.
      if ( commandLineMap.containsKey( "-r" ) )
      {
         if ( configFile != null )
         {
            // Rules loaded here replace any loaded for -g.
            ignoreRules = getRulePatterns( "ignore", (String) commandLineMap.get( "-r" ) );
            replaceRules = getRulePatterns( "replace", (String) commandLineMap.get( "-r" ) );
            explainRules = getRulePatterns( "explain", (String) commandLineMap.get( "-r" ) );
            replaceText = getRuleText( "replace", (String) commandLineMap.get( "-r" ) );
            explainText = getRuleText( "explain", (String) commandLineMap.get( "-r" ) );
         }
      }
   }

   private void loadOptionL()
   {
      if ( commandLineMap.containsKey( "-l" ) )
      {
         timestampLabel = (String) commandLineMap.get( "-l" );
      }
      else
      {
         if ( commandLineMap.containsKey( "-a" ) )
         {
            // This reads the minutes the processor received from -a, so -a must be loaded first.
            timestampLabel = "last ~" + StringUtils.getPrettyMinutes( messageProcessor.getMinutesAgo() );
         }
         else
         {
            timestampLabel = null;
         }
      }
   }

   private void loadOptionY()
   {
      if ( commandLineMap.containsKey( "-y" ) )
      {
         typeMatch = (String) commandLineMap.get( "-y" );
      }
      else
      {
         // the default type to match is ERROR
         typeMatch = "ERROR";
      }
   }

   private void loadOptionI()
   {
      if ( commandLineMap.containsKey( "-i" ) )
      {
         String value = (String) commandLineMap.get( "-i" );
         // Matching ignores case and surrounding blanks; unknown values give INFO_TOP.
         if ( "top".equalsIgnoreCase( value.trim() ) )
         {
            infoLevel = Toaster.INFO_TOP;
         }
         else
         { if ( "none".equalsIgnoreCase( value.trim() ) )
         {
            infoLevel = Toaster.INFO_NONE;
         }
         else
         { if ( "bottom".equalsIgnoreCase( value.trim() ) )
         {
            infoLevel = Toaster.INFO_BOTTOM;
         }
         else
         { if ( "message".equalsIgnoreCase( value.trim() ) )
         {
            infoLevel = Toaster.INFO_MESSAGE;
         }
         else
         {
            infoLevel = Toaster.INFO_TOP;
         }
         }
         }
         }
      }
      else
      {
         infoLevel = Toaster.INFO_TOP;
      }
   }

   private String getTodaysDate()
   {
      // Formatted in the default time zone. The result is used as the timestamp regular expression
      // when -d is absent or empty.
      SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd" );
      Date now = new Date();
      return format.format( now );
   }

   private Pattern[] getRulePatterns( String type, String set )
   {
      // counter to control the count which defines each different regular
      // expression entry.
      int i = 1;
      // rule properties are named [set name].[counter].[rule type]pattern,
      // for example tnt.3.ignorepattern, and hold a java.util.regex.Pattern
      ArrayList patternList = new ArrayList();
      // Numbering starts at 1 and stops at the first missing number, so with rules 1, 2 and 4 only
      // 1 and 2 are read.
      while ( true )
      {
         // properties are always store in lower case.
         String ruleName = ( set.toLowerCase() + "." + i + "." + type.toLowerCase() + "pattern" ).toLowerCase();
         String regexText = configProperties.getProperty( ruleName );
         if ( regexText == null )
         {
            // we have read every property we can find in the configuration that
            // matches the "rule" we are interested in.
            break;
         }
         try
         {
            patternList.add( Pattern.compile( regexText ) );
         }
         catch ( PatternSyntaxException ex )
         {
            // we inform the user that this rule wont be used.
            MessageFormat format = new MessageFormat( WARNING_INVALID_REGEX );
            // configFile is non-null here, because -g and -r only read rules when -c was given.
            infoMessages.add( new PlainText( format.format( new Object[] { type, regexText, ruleName, configFile.getAbsolutePath(), ex } ) ) );
            // A pattern that never matches keeps the rule's place, so each rule stays paired with its text.
            patternList.add( Pattern.compile( "(?!)" ) );
         }
         // The counter also advances past an invalid pattern, so later rules are still read.
         i++;
      }
      Pattern[] regex = new Pattern[ patternList.size() ];
      for ( int j = 0; j < patternList.size(); j++ )
      {
         regex[ j ] = (Pattern) patternList.get( j );
      }
      return regex;
   }

   private String[] getRuleText( String type, String set )
   {
      int i = 1;
      ArrayList ruleText = new ArrayList();
      while ( true )
      {
         // Text properties are named like the patterns, with a "text" suffix, for example
         // tnt.2.explaintext.
         String ruleName = set + "." + i + "." + type + "text";
         String ruleTextStr = configProperties.getProperty( ruleName.toLowerCase() );
         if ( ruleTextStr == null )
         {
            // we have read every property we can find in the configuration that
            // matches the "rule" we are interested in.
            break;
         }
         ruleText.add( ruleTextStr );
         i++;
      }
      String[] texts = new String[ ruleText.size() ];
      for ( int j = 0; j < ruleText.size(); j++ )
      {
         texts[ j ] = (String) ruleText.get( j );
      }
      return texts;
   }

   /**
    * Build the filesets declared for a section of the configuration file.
    * Default values are read from properties named
    * {section}.fileset.{property name}, and each fileset is declared with
    * properties named {section}.{sequence}.fileset.{property name}, the
    * sequence starting at 1.  Reading stops at the first sequence number
    * without a dir property.  A value given for a fileset replaces the
    * default value, otherwise the default value is used.  Filesets that
    * cannot be created are reported as info messages and skipped.
    *
    * @param sectionName The name of the section from the properties file
    * @return An array of filesets for use by the message processor.
    */
   FileSet[] getFileSetDefinitions( String sectionName )
   {
      // default the values to null at the start.
      String filename = null, dir = null, filenameStart = null, filenameKey = null;
      String hostname = null, hostnameStart = null, hostnameKey = null;
      String type = null, typeStart = null, typeKey = null;
      String subdirLevel = null, subdirLevelStart = null, subdirLevelKey = null;
      String nestedFilename = null, nestedFilenameStart = null, nestedFilenameKey = null;
      String nestedType = null, nestedTypeStart = null, nestedTypeKey = null;
      String nestedDir = null, nestedDirStart = null, nestedDirKey = null;
      String timezone = null, timezoneStart = null, timezoneKey = null;
      String ignoreOldFiles = null, ignoreOldFilesStart = null, ignoreOldFilesKey = null;
      String dirPattern = null, dirPatternStart = null, dirPatternKey = null;
      filenameKey = sectionName + ".fileset.filename";
      filename = configProperties.getProperty( filenameKey.toLowerCase() );

      hostnameKey = sectionName + ".fileset.hostname";
      hostname = configProperties.getProperty( hostnameKey.toLowerCase() );

      typeKey = sectionName + ".fileset.type";
      type = configProperties.getProperty( typeKey.toLowerCase() );

      subdirLevelKey = sectionName + ".fileset.subdirlevel";
      subdirLevel = configProperties.getProperty( subdirLevelKey.toLowerCase() );

      nestedFilenameKey = sectionName + ".fileset.nestedfilename";
      nestedFilename = configProperties.getProperty( nestedFilenameKey.toLowerCase() );

      nestedDirKey = sectionName + ".fileset.nesteddir";
      nestedDir = configProperties.getProperty( nestedDirKey.toLowerCase() );

      nestedTypeKey = sectionName + ".fileset.nestedtype";
      nestedType = configProperties.getProperty( nestedTypeKey.toLowerCase() );

      timezoneKey = sectionName + ".fileset.timezone";
      timezone = configProperties.getProperty( timezoneKey.toLowerCase() );

      ignoreOldFilesKey = sectionName + ".fileset.ignoreoldfiles";
      ignoreOldFiles = configProperties.getProperty( ignoreOldFilesKey.toLowerCase() );

      dirPatternKey = sectionName + ".fileset.dirpattern";
      dirPattern = configProperties.getProperty( dirPatternKey.toLowerCase() );

      ArrayList fileSetList = new ArrayList();
      // counter to control the count which defines each different fileset entry.
      int i = 1;
      // if you forget the dir property for any fileset, we are done
      while ( true )
      {
         // For example tnt.1.fileset.dir. A gap in the numbering ends the list, even if higher
         // numbers follow.
         String dirKey = sectionName + "." + i + ".fileset.dir";
         dir = configProperties.getProperty( dirKey.toLowerCase() );
         // if we can't find any more starting at 1, we are done
         if ( dir == null )
         {
            break;
         }
         filenameKey = sectionName + "." + i + ".fileset.filename";
         filenameStart = configProperties.getProperty( filenameKey.toLowerCase() );

         hostnameKey = sectionName + "." + i + ".fileset.hostname";
         hostnameStart = configProperties.getProperty( hostnameKey.toLowerCase() );

         typeKey = sectionName + "." + i + ".fileset.type";
         typeStart = configProperties.getProperty( typeKey.toLowerCase() );

         subdirLevelKey = sectionName + "." + i + ".fileset.subdirlevel";
         subdirLevelStart = configProperties.getProperty( subdirLevelKey.toLowerCase() );

         nestedFilenameKey = sectionName + "." + i + ".fileset.nestedfilename";
         nestedFilenameStart = configProperties.getProperty( nestedFilenameKey.toLowerCase() );

         nestedDirKey = sectionName + "." + i + ".fileset.nesteddir";
         nestedDirStart = configProperties.getProperty( nestedDirKey.toLowerCase() );

         nestedTypeKey = sectionName + "." + i + ".fileset.nestedtype";
         nestedTypeStart = configProperties.getProperty( nestedTypeKey.toLowerCase() );

         timezoneKey = sectionName + "." + i + ".fileset.timezone";
         timezoneStart = configProperties.getProperty( timezoneKey.toLowerCase() );

         ignoreOldFilesKey = sectionName + "." + i + ".fileset.ignoreoldfiles";
         ignoreOldFilesStart = configProperties.getProperty( ignoreOldFilesKey.toLowerCase() );

         dirPatternKey = sectionName + "." + i + ".fileset.dirpattern";
         dirPatternStart = configProperties.getProperty( dirPatternKey.toLowerCase() );

         // use the value of this fileset, or the default value if it has none.
         String filenameValue = getDefaultIfNull( filenameStart, filename );
         String hostnameValue = getDefaultIfNull( hostnameStart, hostname );
         String typeValue = getDefaultIfNull( typeStart, type );
         String subdirLevelValue = getDefaultIfNull( subdirLevelStart, subdirLevel );
         String nestedFilenameValue = getDefaultIfNull( nestedFilenameStart, nestedFilename );
         String nestedDirValue = getDefaultIfNull( nestedDirStart, nestedDir );
         String nestedTypeValue = getDefaultIfNull( nestedTypeStart, nestedType );
         String timezoneValue = getDefaultIfNull( timezoneStart, timezone );
         String ignoreOldFilesValue = getDefaultIfNull( ignoreOldFilesStart, ignoreOldFiles );
         String dirPatternValue = getDefaultIfNull( dirPatternStart, dirPattern );

         FileSet fileSet = null;
         try
         {
            // Only an IllegalArgumentException from creating or configuring a fileset becomes a
            // warning; other exceptions propagate.
            fileSet = new FileSet( new File( dir ), filenameValue, hostnameValue );
            fileSet.setTask( task );
            MiscUtils.setConfigurationAwareProperties( fileSet, configProperties, configFile );
            fileSet.setType( typeValue );
            fileSet.setRecursionLevel( subdirLevelValue );
            fileSet.setNestedFilename( nestedFilenameValue );
            fileSet.setNestedDir( nestedDirValue );
            fileSet.setTimezone( timezoneValue );
            fileSet.setOldFilesIgnored( ignoreOldFilesValue );
            fileSet.setDirectoryPattern( dirPatternValue );
            // Unlike the other values, the nested type is only set when one is present.
            if ( nestedTypeValue != null )
            {
               fileSet.setNestedType( nestedTypeValue );
            }
            // Relies on establishTimestampIgnoreBoolean having run before -g was loaded.
            fileSet.ignoreFilestamps( ignoreFileTimestamps );
            fileSetList.add( fileSet );
         }
         catch ( IllegalArgumentException ex )
         {
            MessageFormat format = new MessageFormat( WARNING_INVALID_FILESET );
            // configFile is non-null here, since -g requires -c.
            infoMessages.add( new PlainText( format.format( new Object[] { sectionName + "." + i + ".fileset", configFile.getAbsolutePath(), ex } ) ) );
         }
         i++;
      }
      FileSet[] sets = new FileSet[ fileSetList.size() ];
      for ( int j = 0; j < fileSetList.size(); j++ )
      {
         sets[ j ] = (FileSet) fileSetList.get( j );
      }
      return sets;
   }

   /**
    * Return the first value, or the second one if the first is null.
    * @param value Preferred value, can be null.
    * @param defaultValue  Default value.
    * @return
    */
   private String getDefaultIfNull( String value, String defaultValue )
   {
      if ( value != null )
      {
         return value;
      }
      return defaultValue;
   }

   BaseMessageProcessor getToasterMessageProcessor()
   {
      return messageProcessor;
   }

   Formatter getFormatter()
   {
      return formatter;
   }

   int getSummarizeNumber()
   {
      return summarizeNumber;
   }

   BaseMessageProcessor getMessageProcessor()
   {
      return messageProcessor;
   }

   String getTimestampMatch()
   {
      return timestampMatch;
   }

   Properties getConfigurationProperties()
   {
      return configProperties;
   }

   Pattern[] getIgnoreRules()
   {
      return ignoreRules;
   }

   Pattern[] getReplaceRules()
   {
      return replaceRules;
   }

   Pattern[] getExplainRules()
   {
      return explainRules;
   }

   String[] getReplaceText()
   {
      return replaceText;
   }

   String[] getExplainText()
   {
      return explainText;
   }

   ArrayList getMessages()
   {
      // Returns the live list, so changes to it affect the report.
      return infoMessages;
   }

   FileSet[] getFileSets()
   {
      return filesets;
   }

   File getConfigurationFile()
   {
      return configFile;
   }

   FileSet getCommandLineFileSet()
   {
      return commandLineFileset;
   }
}
