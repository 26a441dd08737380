package oracle.rat.tfa.tnt.recorders;

/**
 * Stores messages in a database for a Recordable processor.
 */
public interface Recorder
{
   /**
    * @return the number of distinct database errors met while recording.
    */
   int getErrorHashCounterSize();
}
