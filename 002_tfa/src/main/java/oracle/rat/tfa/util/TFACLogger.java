/*
 * A thin wrapper over java.util.logging. debug maps to FINE (FINER at detail levels above 1), info
 * to INFO and error to SEVERE, with one shared instance per logger name.
 */
package oracle.rat.tfa.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The daemon's logs: logger (main), isalogger (catalogs and schedules), alertlogger (alerts).
 */
public class TFACLogger
{
  public static final TFACLogger logger      = new TFACLogger("tfa");
  public static final TFACLogger isalogger   = new TFACLogger("tfa.isa");
  public static final TFACLogger alertlogger = new TFACLogger("tfa.alert");

  private final Logger log;

  private TFACLogger(String name)
  {
    // Logger.getLogger returns the same Logger for the same name. That is why a handler added to
    // tfa.alert elsewhere receives alertlogger's output.
    log = Logger.getLogger(name);
  }

  public void debug(String msg) { log.fine(msg); }

  /** Debug output at a detail level; levels above 1 are finer. */
  public void debug(String msg, int level) { log.log(level > 1 ? Level.FINER : Level.FINE, msg); }

  public void info(String msg) { log.info(msg); }

  public void error(String msg) { log.severe(msg); }
}
