/*
 * Only logs, on isalogger at debug level, the host it was given; it reads and changes no state.
 */
package oracle.rat.tfa;

import oracle.rat.tfa.util.TFACLogger;

/**
 * Helpers of the tfactldbutl schedules.
 */
public class TFADbUtlHelper
{
  /**
   * Purges the current score entries of a host that were already handled. No part of this
   * program records score entries yet, so there is nothing to purge.
   */
  public static void purgeCurrScore(String hostname)
  {
    TFACLogger.isalogger.debug("No current score entries to purge for " + hostname);
  }
}
