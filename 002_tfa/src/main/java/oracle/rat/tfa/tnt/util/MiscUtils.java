/*
 * Static helpers used while setting up a run. They route the configuration to the targets that
 * accept it, load a properties file with lower-cased keys and duplicate warnings, and count
 * unreadable-file errors among the report messages. None of them keep state between calls.
 */
package oracle.rat.tfa.tnt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import oracle.rat.tfa.tnt.FileSet;
import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.processors.BaseMessageProcessor;

/**
 * Configuration helpers of the log analyzer.
 */
public final class MiscUtils
{
   private MiscUtils()
   {
   }

   /**
    * Hands the configuration to a fileset or a message processor; configFile is null without -c.
    */
   public static void setConfigurationAwareProperties( Object target, Properties properties, File configFile )
   {
      // The two checks are independent, and a target of neither type is left untouched.
      if ( target instanceof FileSet )
      {
         ( (FileSet) target ).setConfiguration( properties, configFile );
      }
      if ( target instanceof BaseMessageProcessor )
      {
         ( (BaseMessageProcessor) target ).setConfiguration( properties, configFile );
      }
   }

   /**
    * Loads file into target with its keys in lower case. A key given twice adds a warning made from
    * warningPattern ({0} key, {1} file, {2} old value, {3} new value) to messages; the later value
    * is kept.
    */
   public static void loadConfigurationProperties( final File file, final ArrayList messages, final Properties target, final String warningPattern ) throws IOException
   {
      // Properties.load hands each pair to put. Overriding put therefore lower-cases every key and
      // stores it straight into target, so the loader itself stays empty.
      Properties loader = new Properties()
      {
         public synchronized Object put( Object key, Object value )
         {
            String name = ( (String) key ).toLowerCase();
            // Keys are lower-cased before the check, so Wait and WAIT in one file count as a
            // duplicate. A key that target already holds from an earlier load also triggers the
            // warning.
            Object old = target.put( name, value );
            if ( old != null )
            {
               messages.add( new PlainText( MessageFormat.format( warningPattern, new Object[] { name, file.getAbsolutePath(), old, value } ) ) );
            }
            return old;
         }
      };
      // The stream is closed even when load fails. The IOException reaches the caller, and the
      // entries read before the failure stay in target.
      try ( InputStream in = new FileInputStream( file ) )
      {
         loader.load( in );
      }
   }

   /**
    * @return the number of files that could not be read, from the messages of the filesets.
    */
   public static int getFatalReadErrorCount( ArrayList messages )
   {
      int count = 0;
      for ( int i = 0; i < messages.size(); i++ )
      {
         // Only FileSet.ReadError entries are counted, and every other message in the list is
         // skipped.
         if ( messages.get( i ) instanceof FileSet.ReadError )
         {
            count++;
         }
      }
      return count;
   }
}
