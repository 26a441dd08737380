/*
 * An unchecked exception that carries only a message.
 */
package oracle.rat.tfa.tnt;

/**
 * Fails a run whose recorder met database errors.
 */
public class DatabaseException extends RuntimeException
{
   public DatabaseException( String message )
   {
      super( message );
   }
}
