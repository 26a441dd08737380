/*
 * Gathers the files to read, either by walking a directory filtered by name patterns or from an
 * explicit list, and feeds each one, line by line, to the message processor between startFile and
 * endFile calls. The setters validate their values and must be called before parse, which also
 * needs the message processor to be set. Files may be plain text, gzip or zip; zip entries are
 * filtered by their own name and folder patterns and read as the nested type. parse checks for
 * interruption between files and turns each file's read failure into a ReadError while it goes on
 * with the rest.
 */
package oracle.rat.tfa.tnt;

import framework.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.rat.tfa.tnt.processors.BaseMessageProcessor;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * The log files of a directory whose names match a regular expression, or files named one by
 * one, read line by line into a message processor. A value that is not valid throws
 * IllegalArgumentException.
 */
public class FileSet
{
   /**
    * A file that could not be read.
    */
   public static class ReadError extends PlainText
   {
      public ReadError( String text )
      {
         super( text );
      }
   }

   /**
    * Empty by default, so in directory mode parse finds no extra files to add.
    */
   private String[] filenames = new String[ 0 ];
   private File dir;
   private Pattern filename;
   private String hostname;
   private Task task;
   private Properties configuration;
   private File configurationFile;
   private String type = "text";
   private String nestedType = "text";
   /**
    * How deep collect descends below dir; 0 reads only dir itself.
    */
   private int recursionLevel;
   private Pattern nestedFilename;
   private Pattern nestedDir;
   private Pattern directoryPattern;
   private TimeZone timezone = TimeZone.getDefault();
   /**
    * Takes effect only when ignoreFilestamps is false and a compare start time has been set.
    */
   private boolean oldFilesIgnored = true;
   /**
    * True by default, which turns the last-written check in parse off.
    */
   private boolean ignoreFilestamps = true;
   private Date timestampCompareStartTime;
   private BaseMessageProcessor messageProcessor;

   /**
    * @param filenames files to read; blank names are passed over.
    */
   public FileSet( String[] filenames )
   {
      this.filenames = filenames;
   }

   /**
    * @param filename regular expression for the names of the files to read, null for all.
    * @param hostname host the files come from, shown before their names; may be null.
    */
   public FileSet( File dir, String filename, String hostname )
   {
      // Checked at once, so a wrong path fails when the object is built rather than when it is
      // parsed.
      if ( !dir.isDirectory() )
      {
         throw new IllegalArgumentException( "not a directory: " + dir.getAbsolutePath() );
      }
      this.dir = dir;
      this.filename = pattern( filename );
      this.hostname = hostname;
   }

   private static Pattern pattern( String regex )
   {
      // A null expression means no filter; an invalid one throws PatternSyntaxException, which is
      // itself an IllegalArgumentException.
      return regex == null ? null : Pattern.compile( regex );
   }

   private static String checkType( String value, boolean zipAllowed )
   {
      // Trimmed and lower-cased, so " GZIP " is accepted as "gzip"; zip is allowed only for the
      // outer type, so entries are never opened as archives.
      String t = value == null ? "text" : value.trim().toLowerCase();
      if ( !t.equals( "text" ) && !t.equals( "gzip" ) && !( zipAllowed && t.equals( "zip" ) ) )
      {
         throw new IllegalArgumentException( "unknown type: " + value );
      }
      return t;
   }

   public void setTask( Task task )
   {
      this.task = task;
   }

   public void setConfiguration( Properties configuration, File configurationFile )
   {
      this.configuration = configuration;
      this.configurationFile = configurationFile;
   }

   /**
    * @param type text (also for null), gzip, or zip, whose entries are read as the nested type.
    */
   public void setType( String type )
   {
      this.type = checkType( type, true );
   }

   /**
    * @param nestedType text or gzip, the type of the entries read from zip files.
    */
   public void setNestedType( String nestedType )
   {
      this.nestedType = checkType( nestedType, false );
   }

   /**
    * @param level how many levels of subdirectories are read, 0 for null.
    */
   public void setRecursionLevel( String level )
   {
      try
      {
         // Surrounding blanks are trimmed; "2" reads two levels of subdirectories.
         recursionLevel = level == null ? 0 : Integer.parseInt( level.trim() );
      }
      catch ( NumberFormatException ex )
      {
         // A value that is not a number becomes -1, so it fails the same check as a negative one.
         recursionLevel = -1;
      }
      if ( recursionLevel < 0 )
      {
         throw new IllegalArgumentException( "subdirectory level is not a number of 0 or more: " + level );
      }
   }

   /**
    * @param nestedFilename regular expression for the names of the zip entries to read, null for all.
    */
   public void setNestedFilename( String nestedFilename )
   {
      this.nestedFilename = pattern( nestedFilename );
   }

   /**
    * @param nestedDir regular expression for the folder of the zip entries to read, null for any.
    */
   public void setNestedDir( String nestedDir )
   {
      this.nestedDir = pattern( nestedDir );
   }

   /**
    * @param timezone time zone id of the timestamps in the files, the default zone for null.
    */
   public void setTimezone( String timezone )
   {
      try
      {
         // ZoneId.of throws DateTimeException for an id it does not know, which is turned into
         // IllegalArgumentException.
         this.timezone = timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone( ZoneId.of( timezone ) );
      }
      catch ( DateTimeException ex )
      {
         throw new IllegalArgumentException( "unknown timezone: " + timezone );
      }
   }

   /**
    * @param ignored true (also for null) to pass over files last written before the compare time.
    */
   public void setOldFilesIgnored( String ignored )
   {
      if ( ignored != null && !ignored.equalsIgnoreCase( "true" ) && !ignored.equalsIgnoreCase( "false" ) )
      {
         throw new IllegalArgumentException( "ignoreoldfiles is neither true nor false: " + ignored );
      }
      // Case does not matter: "TRUE" and "False" are both accepted.
      oldFilesIgnored = ignored == null || ignored.equalsIgnoreCase( "true" );
   }

   /**
    * @param directoryPattern regular expression for the subdirectories to read, null for all.
    */
   public void setDirectoryPattern( String directoryPattern )
   {
      this.directoryPattern = pattern( directoryPattern );
   }

   public void ignoreFilestamps( boolean ignore )
   {
      ignoreFilestamps = ignore;
   }

   public void setTimestampCompareStartTime( Date time )
   {
      timestampCompareStartTime = time;
   }

   public void setMessageProcessor( BaseMessageProcessor messageProcessor )
   {
      this.messageProcessor = messageProcessor;
   }

   /**
    * Reads every file into the message processor.
    * @return a line for each file read or passed over, and a ReadError for each that could not be
    * read.
    */
   public Renderable[] parse() throws IOException, InterruptedException
   {
      ArrayList files = new ArrayList();
      if ( dir != null )
      {
         // Files from the directory come first, then the named ones, in that order.
         collect( dir, 0, files );
      }
      for ( int i = 0; i < filenames.length; i++ )
      {
         if ( StringUtils.hasValue( filenames[ i ] ) )
         {
            files.add( new File( filenames[ i ] ) );
         }
      }
      ArrayList messages = new ArrayList();
      for ( int i = 0; i < files.size(); i++ )
      {
         // Checked between files, so a cancelled run stops after the file being read;
         // Thread.interrupted also clears the flag.
         if ( Thread.interrupted() )
         {
            throw new InterruptedException();
         }
         File file = (File) files.get( i );
         // For example, host "n1" and file /log/a.log give the source "n1:/log/a.log".
         String source = hostname == null ? file.getPath() : hostname + ":" + file.getPath();
         // All four conditions are needed to pass over a file, so with the defaults no file is
         // passed over.
         if ( !ignoreFilestamps && oldFilesIgnored && timestampCompareStartTime != null && file.lastModified() < timestampCompareStartTime.getTime() )
         {
            messages.add( new PlainText( "Info, passed over file " + source + ", last written before " + timestampCompareStartTime ) );
            continue;
         }
         try
         {
            messages.add( new PlainText( "Info, read file " + source + ", " + read( file, source ) + " lines" ) );
         }
         catch ( IOException ex )
         {
            // Only this file fails; the remaining files are still read.
            messages.add( new ReadError( "Error, could not read file " + source + ", " + ex ) );
         }
      }
      return (Renderable[]) messages.toArray( new Renderable[ 0 ] );
   }

   private void collect( File directory, int level, ArrayList files )
   {
      File[] list = directory.listFiles();
      // Sorted by path, so files are read in the same order on every run.
      Arrays.sort( list );
      for ( int i = 0; i < list.length; i++ )
      {
         String name = list[ i ].getName();
         if ( list[ i ].isDirectory() )
         {
            // level starts at 0 for dir, so with recursionLevel 1 only its direct subdirectories
            // are entered; the pattern must match the whole subdirectory name.
            if ( level < recursionLevel && ( directoryPattern == null || directoryPattern.matcher( name ).matches() ) )
            {
               collect( list[ i ], level + 1, files );
            }
         }
         else if ( filename == null || filename.matcher( name ).matches() )
         {
            files.add( list[ i ] );
         }
      }
   }

   private int read( File file, String source ) throws IOException
   {
      if ( !type.equals( "zip" ) )
      {
         return read( new FileInputStream( file ), type, source );
      }
      int lines = 0;
      try ( ZipFile zip = new ZipFile( file ) )
      {
         for ( Enumeration e = zip.entries(); e.hasMoreElements(); )
         {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String name = entry.getName();
            // An entry "logs/a/b.log" is split into the name "b.log" and the folder "logs/a"; an
            // entry at the top has the folder "", which a folder pattern must then match.
            int slash = name.lastIndexOf( '/' );
            if ( !entry.isDirectory()
                 && ( nestedFilename == null || nestedFilename.matcher( name.substring( slash + 1 ) ).matches() )
                 && ( nestedDir == null || nestedDir.matcher( slash < 0 ? "" : name.substring( 0, slash ) ).matches() ) )
            {
               // Each entry becomes its own file for the processor, named for example
               // "x.zip!logs/a/b.log", and the entries' line counts are added up.
               lines += read( zip.getInputStream( entry ), nestedType, source + "!" + name );
            }
         }
      }
      return lines;
   }

   private int read( InputStream in, String streamType, String source ) throws IOException
   {
      // Closing the reader also closes the file or entry stream beneath it; bytes are decoded in
      // the platform's default charset.
      try ( BufferedReader reader = new BufferedReader( new InputStreamReader( streamType.equals( "gzip" ) ? new GZIPInputStream( in ) : in ) ) )
      {
         // startFile comes before any line, and endFile is reached only when every line was read
         // without an exception.
         messageProcessor.startFile( source, timezone );
         int lines = 0;
         for ( String line = reader.readLine(); line != null; line = reader.readLine() )
         {
            messageProcessor.processLine( line );
            lines++;
         }
         messageProcessor.endFile();
         return lines;
      }
   }
}
