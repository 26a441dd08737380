/*
 * Lets a processor hand out the Recorder that stores its messages.
 */
package oracle.rat.tfa.tnt.recorders;

/**
 * A message processor that records the messages it reads through a Recorder.
 */
public interface Recordable
{
   Recorder getRecorder();
}
