/*
 * Runs one scan with an empty offsets map, so every inventoried file is read from its start, and
 * stores the action as COMPLETE, or as FAILED when the scan throws.
 */
package oracle.rat.tfa;

import java.util.HashMap;

import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.util.TFACLogger;

/**
 * An on demand scan: the real time scanner's scan once over the whole of each inventoried file.
 */
public class TFAScanningMainOD implements Runnable
{
  private final Action action;

  public TFAScanningMainOD(Action action)
  {
    this.action = action;
  }

  public void run()
  {
    try
    {
      TFACLogger.logger.info("On demand scan reported " + TFAScanningMainRT.scan(new HashMap<String, Long>()) + " lines");
      action.setActionComplete();
    }
    catch (Exception e)
    {
      TFACLogger.logger.error("On demand scan failed : " + e);
      action.setActionFailed("Exception occurred");
    }
    // Stored in both cases, so the final status reaches the database.
    action.store();
  }
}
