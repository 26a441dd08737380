/*
 * Runs Toaster.start as a command-line tool and checks the text it writes. Each test works in a
 * JUnit temporary folder. setUp writes LOG into logs/app.log and writes a properties file whose
 * app group reads that folder; tests needing other input rewrite app.log or call configure again.
 * run captures both streams and leaves the error text in err, and app puts -c and -g app ahead of
 * the caller's options.
 */
package oracle.rat.tfa.tnt;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.rat.tfa.tnt.processors.TypedMessageProcessor;
import oracle.rat.tfa.tnt.recorders.Recordable;
import oracle.rat.tfa.tnt.recorders.Recorder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToasterTest
{
   /**
    * Eight timestamped messages over eleven lines; the indented "at" lines belong to the message
    * above them. For a -d of the later day, 7 messages fall in the period, 5 of those are ERROR,
    * and heartbeat is ignored, so 4 are reported. The digit replacement merges the three
    * Connection lines into one message counted 3.
    */
   private static final String LOG = "2024-05-26 08:00:01 INFO Service started\n"
         + "2024-05-26 08:05:12 ERROR Connection 1234 refused by host db1\n    at app.Db.connect\n    at app.Main.run\n"
         + "2024-05-26 08:06:40 WARN Slow response 2300 ms\n"
         + "2024-05-26 08:10:02 ERROR Disk /u01 full\n"
         + "2024-05-26 08:15:30 ERROR Connection 1240 refused by host db2\n    at app.Db.connect\n"
         + "2024-05-26 08:20:00 ERROR heartbeat missed\n"
         + "2024-05-26 09:30:00 ERROR Connection 1301 refused by host db1\n"
         + "2024-05-25 23:59:59 ERROR Disk /u09 full\n";
   /**
    * Rule 1 ignores heartbeat, turns digits into N and explains refusals, and rule 2 explains full
    * disks. The quadruple backslashes reach the file as \\d+, the properties escape for one
    * backslash. quiet holds only rules, for use through -r.
    */
   private static final String CONFIG = "default.title=Default title\n"
         + "app.title=App errors\napp.description=Errors of the app\napp.note=see runbook\n"
         + "app.1.ignorepattern=heartbeat\napp.1.replacepattern=\\\\d+\napp.1.replacetext=N\n"
         + "app.1.explainpattern=refused\napp.1.explaintext=Listener down.\n"
         + "app.2.explainpattern=full\napp.2.explaintext=Out of space.\n"
         + "app.fileset.filename=.*\\\\.log\n"
         + "quiet.1.ignorepattern=Disk\n";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   /**
    * Tests that call configure reassign this; app reads it on every call.
    */
   private File config;
   private File logs;
   private String err;

   @Before
   public void setUp() throws Exception
   {
      // Month names such as MAY in -f and -t depend on the default locale, so it is fixed here.
      Locale.setDefault( Locale.US );
      logs = tmp.newFolder( "logs" );
      write( new File( logs, "app.log" ), LOG );
      config = configure( "" );
   }

   private static void write( File file, String text ) throws Exception
   {
      Files.write( file.toPath(), text.getBytes() );
   }

   private File configure( String extra ) throws Exception
   {
      File file = new File( tmp.getRoot(), "toaster.properties" );
      // A backslash would read as an escape in a properties file. extra goes last, so a key it
      // repeats follows the CONFIG value.
      write( file, CONFIG + "app.1.fileset.dir=" + logs.getPath().replace( "\\", "/" ) + "\n" + extra );
      return file;
   }

   private String run( String... args ) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ByteArrayOutputStream error = new ByteArrayOutputStream();
      try
      {
         new Toaster().start( args, new PrintStream( out ), new PrintStream( error ) );
      }
      finally
      {
         // Set in finally so err belongs to this run even when start throws.
         err = error.toString();
      }
      return out.toString();
   }

   private String app( String... more ) throws Exception
   {
      String[] args = new String[ more.length + 4 ];
      args[ 0 ] = "-c";
      args[ 1 ] = config.getPath();
      args[ 2 ] = "-g";
      args[ 3 ] = "app";
      System.arraycopy( more, 0, args, 4, more.length );
      return run( args );
   }

   private static String stamp( long millisAgo )
   {
      // Local time in the log's timestamp format; stamp(20 * 60000L) is twenty minutes ago.
      return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date( System.currentTimeMillis() - millisAgo ) );
   }

   @Test
   public void groupReport() throws Exception
   {
      String out = app( "-d", "2024-05-26" );
      // Info lines come first by default. The processor is TypedMessageProcessor when neither -o
      // nor a processor property names another.
      assertTrue( out, out.startsWith( "Info, processor " + TypedMessageProcessor.class.getName() + "\nInfo, read file " ) );
      assertTrue( out, out.contains( "App errors\nErrors of the app\nNote: see runbook\nConfiguration: " + config.getPath() + "  group: app  ruleset: -\n"
            + "Period: timestamp match 2024-05-26  type: ERROR\n" ) );
      // The read range includes the earlier 23:59:59 line. Matching date starts at the day's first
      // line, and Matching type starts at its first ERROR, 08:05:12.
      assertTrue( out, out.contains( "Timestamps read: 2024-05-25 23:59:59 to 2024-05-26 09:30:00\n"
            + "Matching date:   2024-05-26 08:00:01 to 2024-05-26 09:30:00\nMatching type:   2024-05-26 08:05:12 to 2024-05-26 09:30:00\n"
            + "Messages: 8 read, 7 in period, 4 reported, 1 ignored; 0 unreadable files, 0 unparseable dates\n"
            + "Top 2 of 2 distinct messages:\n     3  ERROR Connection N refused by host dbN\n        explanation: Listener down.\n"
            + "     1  ERROR Disk /uN full\n        explanation: Out of space.\n" ) );
      assertTrue( out.contains( "Analysis started " ) );
      assertEquals( "", err );
   }

   @Test
   public void namedFilesAreAnalysed() throws Exception
   {
      File named = tmp.newFile( "named.txt" );
      write( named, "2024-05-26 10:00:00 ERROR Named file\n" );
      // Without -c or -g, the named file is the only input.
      String out = run( "-d", "2024-05-26", named.getPath() );
      assertTrue( out, out.contains( "Info, read file " + named.getPath() + ", 1 lines" ) && out.contains( "     1  ERROR Named file\n" ) );
   }

   @Test
   public void rulesetReplacesTheGroupRulesOnly() throws Exception
   {
      // The quiet rules replace every app rule, while the title and fileset still come from app.
      // Disk is now ignored instead of heartbeat, so the counts are again 4 and 1, and with no
      // replace or explain rule nothing is merged or explained.
      String out = app( "-d", "2024-05-26", "-r", "quiet" );
      assertTrue( out, out.contains( "App errors\n" ) && out.contains( "ruleset: quiet" ) );
      assertTrue( out, out.contains( "4 reported, 1 ignored" ) && out.contains( "     1  ERROR heartbeat missed\n" ) );
      assertFalse( out, out.contains( "Disk" ) || out.contains( "explanation" ) );
   }

   @Test
   public void dateSelection() throws Exception
   {
      // Written 0 minutes, 20 minutes, 2 hours and 49 hours ago; the last is never today.
      write( new File( logs, "app.log" ), stamp( 0 ) + " ERROR now\n" + stamp( 20 * 60000L ) + " ERROR twenty\n"
            + stamp( 2 * 3600000L ) + " ERROR two hours\n" + stamp( 49 * 3600000L ) + " ERROR two days\n" );
      // today by default, with -d empty as well
      String out = app();
      assertTrue( out, out.contains( "Period: today " ) && out.contains( "ERROR now" ) && !out.contains( "two days" ) );
      assertTrue( app( "-d" ).contains( "ERROR now" ) );
      out = app( "-a", "60" );
      // -a 60 covers the last 60 minutes, shown as about one hour, so the twenty-minute line is in
      // and the two-hour line is out.
      assertTrue( out, out.contains( "Period: last ~1 hour " ) && out.contains( "ERROR twenty" ) && !out.contains( "two hours" ) );
      assertTrue( app( "-a", "90", "-l", "lately" ).contains( "Period: lately " ) );
      // a file last written before the window is passed over, unless -s
      new File( logs, "app.log" ).setLastModified( System.currentTimeMillis() - 3 * 3600000L );
      out = app( "-a", "60" );
      // Files are judged by modification time before reading, so even the in-window line goes
      // unread.
      assertTrue( out, out.contains( "Info, passed over file " ) && !out.contains( "ERROR twenty" ) );
      assertTrue( app( "-a", "60", "-s" ).contains( "ERROR twenty" ) );
      write( new File( logs, "app.log" ), LOG );
      // Months match in any case, and the period echoes -f and -t as typed, ignoring -l. -x keeps
      // 08:06:40, 08:10:02 and 08:15:30, so its end minute counts, and drops 08:05:12 and
      // 08:20:00.
      out = app( "-f", "26/MAY/2024", "-t", "26/may/2024", "-x", "08:06-08:15", "-l", "ignored" );
      assertTrue( out, out.contains( "Period: 26/MAY/2024 to 26/may/2024 " ) && out.contains( "Matching date:   2024-05-26 08:06:40 to 2024-05-26 08:15:30" ) );
      // The two-day range adds the 23:59:59 line, giving 8.
      assertTrue( app( "-f", "25/MAY/2024", "-t", "26/MAY/2024" ).contains( "Messages: 8 read, 8 in period" ) );
   }

   @Test
   public void typeAndMessageOptions() throws Exception
   {
      // -d 2024 matches every timestamp, and -y swaps the type, leaving the one WARN line.
      assertTrue( app( "-d", "2024", "-y", "WARN" ).contains( "Top 1 of 1 distinct messages:\n     1  WARN Slow response N ms\n" ) );
      String out = app( "-d", "2024", "-n", "1", "-e", "-z", "opt" );
      assertTrue( out, out.contains( "Info, processor " + TypedMessageProcessor.class.getName() + ", optional parameter opt\n" ) );
      // -e tells messages apart by all their lines and shows where they were seen
      assertTrue( out, out.contains( "Top 1 of 4 distinct messages:\n     2  ERROR Disk /uN full\n        first 2024-05-25 23:59:59, last 2024-05-26 08:10:02, files: "
            + new File( logs, "app.log" ).getPath() + "\n" ) );
      String pattern = "oracle.rat.tfa.tnt.processors.PatternMatchingMessageProcessor";
      // Here -y acts as a pattern: Main occurs only in the first stack and u01 only in one Disk
      // line, so two messages match.
      assertTrue( app( "-d", "2024", "-o", pattern, "-y", "Main|u01", "-m", "0" ).contains( "Top 2 of 2" ) );
      // the processor property, the generic parameter, and -m 0 keeping every line for the pattern processor
      write( new File( logs, "app.log" ), "2024-05-26 08:00:00 INFO start\n" + "  x\n".repeat( 12 ) + "  ERROR deep\n" );
      write( new File( tmp.getRoot(), "p.properties" ), "processor=" + pattern + "\nparameter=generic\np.1.fileset.dir=" + logs.getPath() + "\n" );
      String p = new File( tmp.getRoot(), "p.properties" ).getPath();
      out = run( "-c", p, "-g", "p", "-d", "2024", "-m", "0" );
      assertTrue( out, out.contains( "Info, processor " + pattern + "\n" ) && out.contains( "Parameter: generic\n" ) && out.contains( " 1 reported" ) );
      // -m 13 keeps 13 of the 14 lines and drops the ERROR line, so nothing is reported.
      assertTrue( run( "-c", p, "-g", "p", "-d", "2024", "-m", "13" ).contains( " 0 reported" ) );
   }

   @Test
   public void infoPositions() throws Exception
   {
      String top = app( "-d", "2024", "-i", " TOP " );
      assertTrue( top.startsWith( "Info, processor" ) );
      // The value is trimmed and matched in any case, and an unknown value acts as top. Analysis
      // lines carry the time, so they are cut before comparing.
      assertEquals( top.replaceAll( "Analysis.*", "" ), app( "-d", "2024", "-i", "other" ).replaceAll( "Analysis.*", "" ) );
      String none = app( "-d", "2024", "-i", "none" );
      assertTrue( none.startsWith( "App errors" ) && !none.contains( "Info," ) );
      String bottom = app( "-d", "2024", "-i", "bottom" );
      // bottom puts the Info lines after the report, with the read-file line last; 11 is LOG's
      // line count.
      assertTrue( bottom.startsWith( "App errors" ) && bottom.endsWith( "app.log, 11 lines\n" ) );
      assertEquals( "", app( "-d", "2024", "-i", "message" ) );
      // -h stops before the missing configuration is checked. out and err are joined, so which
      // stream carries which part is left open.
      assertEquals( Toaster.BANNER + "\nusage: " + Toaster.SYNTAX + " [options]\n", run( "-h", "-c", "missing" ) + err );
   }

   @Test
   public void optionErrorsReachTheUser() throws Exception
   {
      String c = config.getPath();
      // Each row matches the expected entry at the same index. "1/JAN/2024" is one character
      // short, and 31/FEB is reported as unparseable rather than rolled into March.
      String[][] cases = {
            { "-c", "missing.properties" }, { "-g", "app" }, { "-c", c, "-o", "no.Such" }, { "-a", "0" }, { "-a", "-5" }, { "-a", "x" },
            { "-a", "5", "-d", "x" }, { "-a", "5", "-f", "01/JAN/2024", "-t", "02/JAN/2024" }, { "-d", "x", "-f", "01/JAN/2024", "-t", "02/JAN/2024" },
            { "-t", "01/JAN/2024" }, { "-f", "1/JAN/2024", "-t", "02/JAN/2024" }, { "-f", "31/FEB/2024", "-t", "02/MAR/2024" },
            { "-f", "03/JAN/2024", "-t", "02/JAN/2024" } };
      String[] expected = {
            MessageFormat.format( Toaster.ARGUMENT_NONEXISTENT_FILE, "missing.properties" ), MessageFormat.format( Toaster.ARGUMENT_NO_FILE_SPECIFIED, "app" ),
            MessageFormat.format( Toaster.PROCESSOR_PROPERTY_INVALID, "no.Such", "java.lang.ClassNotFoundException: no.Such" ),
            MessageFormat.format( Toaster.ARGUMENT_INVALID_AGO, "0" ), MessageFormat.format( Toaster.ARGUMENT_INVALID_AGO, "-5" ),
            MessageFormat.format( Toaster.ARGUMENT_INVALID_AGO, "x" ), Toaster.ARGUMENT_AGO_DATE_CLASH, Toaster.ARGUMENT_AGO_RANGE_CLASH,
            Toaster.ARGUMENT_DATE_RANGE_CLASH, Toaster.ARGUMENT_ONLY_ONE_SIDE_OF_RANGE, Toaster.ARGUMENT_RANGE_WRONG_SIZE,
            MessageFormat.format( Toaster.ARGUMENT_UNPARSEABLE_DATE, "31/FEB/2024", "-f" ),
            MessageFormat.format( Toaster.ARGUMENT_RANGE_FROM_AFTER_TO, "03/JAN/2024", "02/JAN/2024" ) };
      for ( int i = 0; i < cases.length; i++ )
      {
         // Every option error leaves the output empty and writes exactly one error line.
         assertEquals( "", run( cases[ i ] ) );
         assertEquals( expected[ i ] + System.lineSeparator(), err );
      }
      try
      {
         // A bad -d pattern is not reported as a message: PatternSyntaxException, an
         // IllegalArgumentException, leaves start.
         run( "-d", "[" );
         fail();
      }
      catch ( IllegalArgumentException ex )
      {
         assertTrue( ex.getMessage().startsWith( "Unclosed character class" ) );
      }
   }

   @Test
   public void configurationWarnings() throws Exception
   {
      // an invalid explain rule keeps its place, so rule 3 still shows its own text
      config = configure( "app.title=Second title\napp.2.explainpattern=(\napp.3.explainpattern=Disk\napp.3.explaintext=Disk text.\n"
            + "app.2.fileset.dir=" + new File( logs, "none" ).getPath() + "\napp.3.fileset.dir=" + logs.getPath() + "\napp.3.fileset.timezone=Not/AZone\n"
            + "app.4.fileset.dir=" + logs.getPath() + "\napp.4.fileset.type=tar\n" );
      String out = app( "-d", "2024-05-26" );
      String path = config.getAbsolutePath();
      assertTrue( out, out.contains( MessageFormat.format( Toaster.WARNING_DUPLICATE_PROP, "app.title", path, "App errors", "Second title" ) ) );
      assertTrue( out, out.contains( "Warning, explain rule not used, the regular expression ( is not valid, see property app.2.explainpattern in file " + path ) );
      assertTrue( out, out.contains( "Second title\n" ) && out.contains( "ERROR Disk /uN full\n        explanation: Disk text.\n" ) && !out.contains( "Out of space" ) );
      for ( int i = 2; i <= 4; i++ )
      {
         assertTrue( out, out.contains( "Warning, fileset app." + i + ".fileset in file " + path + " will be ignored, it could not be created, exception: java.lang.IllegalArgumentException: " ) );
      }
   }

   @Test
   public void fileTypesAndReadErrors() throws Exception
   {
      try ( OutputStream gz = new GZIPOutputStream( new FileOutputStream( new File( logs, "old.log.gz" ) ) ) )
      {
         // The date in the message text stays text and becomes N-N-N.
         gz.write( "2024-05-26 07:00:00 ERROR from gzip\n2024-05-26 07:00:01 ERROR bad 2024-02-30\n".getBytes() );
      }
      try ( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( new File( logs, "all.zip" ) ) ) )
      {
         // Only .trc entries under trace are read; b.txt has the wrong name and c.trc sits in the
         // wrong folder.
         zip.putNextEntry( new ZipEntry( "trace/a.trc" ) );
         zip.write( "2024-05-26 07:30:00 ERROR from zip\n".getBytes() );
         zip.putNextEntry( new ZipEntry( "trace/b.txt" ) );
         zip.write( "2024-05-26 07:30:00 ERROR skipped entry\n".getBytes() );
         zip.putNextEntry( new ZipEntry( "c.trc" ) );
         zip.write( "2024-05-26 07:30:00 ERROR skipped dir\n".getBytes() );
      }
      // A day February lacks, counted as one unparseable date.
      write( new File( logs, "2024-02-30.log" ), "2024-02-30 10:00:00 ERROR bad date\n" );
      // Rule 4 reads the plain app.log as gzip, which gives the one unreadable file; rule 1 still
      // reads app.log as text.
      config = configure( "app.2.fileset.dir=" + logs.getPath() + "\napp.2.fileset.type=gzip\napp.2.fileset.filename=.*\\\\.gz\n"
            + "app.3.fileset.dir=" + logs.getPath() + "\napp.3.fileset.type=zip\napp.3.fileset.filename=.*\\\\.zip\n"
            + "app.3.fileset.nestedfilename=.*\\\\.trc\napp.3.fileset.nesteddir=trace\n"
            + "app.4.fileset.dir=" + logs.getPath() + "\napp.4.fileset.type=gzip\napp.4.fileset.filename=app.log\n" );
      String out = app( "-d", "2024-0" );
      assertTrue( out, out.contains( "ERROR from gzip" ) && out.contains( "ERROR from zip" ) && out.contains( "ERROR bad N-N-N\n" ) );
      assertFalse( out, out.contains( "skipped" ) );
      assertTrue( out, out.contains( "Error, could not read file " + new File( logs, "app.log" ).getPath() ) );
      assertTrue( out, out.contains( "1 unreadable files, 1 unparseable dates" ) );
   }

   /**
    * A recording processor whose recorder met one database error.
    */
   public static class FailingRecorderProcessor extends TypedMessageProcessor implements Recordable
   {
      /**
       * Recorder takes a lambda, so it has one abstract method, and this one always answers 1. The
       * class is public and static so that -o can create it from its name.
       */
      public Recorder getRecorder()
      {
         return () -> 1;
      }
   }

   @Test
   public void recorderErrorsFailTheRunAfterTheReport() throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      String[] args = { "-c", config.getPath(), "-g", "app", "-d", "2024", "-i", "bottom", "-o", FailingRecorderProcessor.class.getName() };
      try
      {
         new Toaster().start( args, new PrintStream( out ), System.err );
         fail();
      }
      catch ( DatabaseException ex )
      {
         assertEquals( "Check output for details of database errors.", ex.getMessage() );
      }
      // Under -i bottom, the missing Info lines show the exception leaves start between the report
      // and them.
      assertTrue( out.toString().contains( "     3  ERROR Connection N refused" ) && !out.toString().contains( "Info," ) );
   }
}
