/*
 * Entry point that runs Toaster on the standard streams. On any exception it prints only the
 * message and exits with status 1.
 */
import oracle.rat.tfa.tnt.Toaster;

/**
 * Command line start of the log analyzer, the class that Toaster.SYNTAX names.
 */
public class toaster
{
   public static void main( String[] args )
   {
      try
      {
         new Toaster().start( args, System.out, System.err );
      }
      catch ( Exception ex )
      {
         System.err.println( ex.getMessage() );
         System.exit( 1 );
      }
   }
}
