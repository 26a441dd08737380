/*
 * A base for command line tools: parseCommandLineArguments splits the arguments into options with
 * their values and plain file names, and answers a help option itself. It then lets the subclass's
 * validateNonHelpOptions check the rest, and turns an IllegalArgumentException from it into a
 * message on the error stream.
 */
package oracle.rat.tfa.tnt;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A command line application: options are parsed into commandLineMap, help is answered here and
 * every other option is checked by the subclass.
 */
public abstract class Application
{
   /**
    * Each option, dash included, mapped to the text that follows it, or "" when a value is missing.
    */
   protected HashMap commandLineMap = new HashMap();
   /**
    * The arguments that are neither an option nor the value of one: the files named to analyse.
    */
   protected ArrayList commandLineFilenames = new ArrayList();

   /**
    * @return false when nothing more is to be done: help was asked for, or an option is not valid,
    * in which case its message was written to error.
    */
   protected boolean parseCommandLineArguments( String[] args, PrintStream output, PrintStream error, String syntax, String banner ) throws IOException
   {
      // Cleared first, so a second call does not keep the options of the first.
      commandLineMap.clear();
      commandLineFilenames.clear();
      for ( int i = 0; i < args.length; i++ )
      {
         if ( isOption( args[ i ] ) )
         {
            // An option takes the next argument as its value unless that is an option too: "-f
            // x.log -v -n -5 a.log" gives -f=x.log, -v="", -n=-5 and the file a.log.
            boolean hasValue = i + 1 < args.length && !isOption( args[ i + 1 ] );
            // A repeated option keeps its last value.
            commandLineMap.put( args[ i ], hasValue ? args[ i + 1 ] : "" );
            if ( hasValue )
            {
               i++;
            }
         }
         else
         {
            commandLineFilenames.add( args[ i ] );
         }
      }
      // Help takes precedence over everything else, and the other options are then not checked.
      if ( commandLineMap.containsKey( "-h" ) || commandLineMap.containsKey( "-?" ) || commandLineMap.containsKey( "-help" ) )
      {
         output.println( banner );
         output.println( "usage: " + syntax + " [options]" );
         return false;
      }
      try
      {
         validateNonHelpOptions();
      }
      catch ( IllegalArgumentException ex )
      {
         error.println( ex.getMessage() );
         return false;
      }
      return true;
   }

   /**
    * A negative number is a value, not an option.
    */
   private boolean isOption( String arg )
   {
      // A lone "-" counts as a file name.
      return arg.length() > 1 && arg.startsWith( "-" ) && !arg.matches( "-\\d+" );
   }

   /**
    * Checks and loads every option but help; throws IllegalArgumentException with the message for
    * the user when one is not valid.
    */
   protected abstract void validateNonHelpOptions() throws IOException;
}
