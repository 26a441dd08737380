/*
 * Runs the daemon from the command line: run copies the paths and system properties into the
 * shared settings, opens the entity store under the data directory, stores one Action row per
 * request and starts the ActionHandler. It then polls the Action rows every 200 ms until none of
 * this run is still pending or the wait deadline passes. After that it stops the handler in daemon
 * mode and the real time scanner, closes the store and returns this run's rows, which main prints
 * one per line.
 */
package oracle.rat.tfa;

import com.sleepycat.persist.EntityCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.entity.entitykey.ActionKey;
import oracle.rat.tfa.receiver.RGlobal;
import oracle.rat.tfa.singletons.DbManager;
import oracle.rat.tfa.util.Properties;

/**
 * Starts the daemon: TFAMain <tfaHome> <dataDir> <action>[=<args>] ...
 * The catalogs are read first, then each action is stored as REQUESTED and the ActionHandler
 * handles them in one pass (offline mode), or with tfa.daemon in its own loop until none is left
 * REQUESTED or RUNNING. The final status of each is printed. Settings are system properties (see
 * README.md).
 */
public class TFAMain
{
  public static void main(String[] args) throws Exception
  {
    // The home, the data directory and at least one action are required; exit code 2 marks a usage
    // error.
    if (args.length < 3)
    {
      System.err.println("usage: TFAMain <tfaHome> <dataDir> <action>[=<args>] ...");
      System.exit(2);
    }
    for (Action a : run(args))
    {
      // Prints the name and status, plus " : " and the message when one is set, as in "X FAILED :
      // Exception occurred".
      System.out.println(a.getActionName() + " " + a.getActionStatus() + (a.getActionMessage() == null ? "" : " : " + a.getActionMessage()));
    }
    System.exit(0);
  }

  static List<Action> run(String[] args) throws Exception
  {
    // The first argument serves as both the TFA and the AHF home, the second as both data
    // directories.
    Properties.tfaHome               = args[0];
    Properties.ahfHome               = args[0];
    Properties.dataDir               = args[1];
    Properties.commonDataDir         = args[1];
    Properties.trustStore            = System.getProperty("tfa.trustStore");
    Properties.trustStorePassword    = System.getProperty("tfa.trustStorePassword", "");
    // Without tfa.rconfig the file is rconfig.prop in the home directory.
    Properties.rconfigPropertiesFile = System.getProperty("tfa.rconfig", args[0] + File.separator + "rconfig.prop");
    if (System.getProperty("tfa.collector") != null)
    {
      // Splits at the first colon only, so "c1:k:2" registers collector c1 with key "k:2".
      String[] collector = System.getProperty("tfa.collector").split(":", 2);
      RGlobal.collectorKeys.put(collector[0], collector[1]);
    }
    // Defaults are 15 and 60 for the unreachable node settings and port 5000; the real time and on
    // demand scans are on unless their property is exactly "false".
    Global.kvInt.put("unreachablenodeSleepTime", Integer.getInteger("tfa.unreachablenodeSleepTime", 15));
    Global.kvInt.put("unreachablenodeTimeOut", Integer.getInteger("tfa.unreachablenodeTimeOut", 60));
    Global.kvBool.put("rtscan", !"false".equals(System.getProperty("tfa.rtscan")));
    Global.odScanOn    = !"false".equals(System.getProperty("tfa.odscan"));
    Global.socketPort  = Integer.getInteger("tfa.port", 5000);
    boolean daemon     = Boolean.getBoolean("tfa.daemon");
    // Without tfa.daemon the handler makes a single pass and the run is offline.
    Global.offlineMode = !daemon;

    // The store must be open before any Action below is stored; it lives in <dataDir>/db.
    DbManager.getInstance().open(new File(args[1], "db"));
    ActionHandler handler = new ActionHandler();
    String host = System.getProperty("tfa.host", ActionHandler.myHostName);
    long   now  = System.currentTimeMillis();
    // the catalogs are read before the first request
    new Action(new Date(now), "readtfactldbutlschedule", null, "TFAMain", host).store();
    for (int i = 2; i < args.length; i++)
    {
      String[] a = args[i].split("=", 2);
      // Each request time is now plus the argument's index (2, 3, ...), so keys differ from the
      // catalog read at now and rows keep command line order; "X=a=b" gives name X and arguments
      // "a=b".
      new Action(new Date(now + i), a[0], a.length > 1 ? a[1] : null, "TFAMain", host).store();
    }
    handler.start();
    if (!daemon)
    {
      // In offline mode the single pass must finish before the rows are polled.
      handler.join();
    }

    // Workers started in the pass finish on their own, and a daemon handles what is still
    // REQUESTED; wait for them up to tfa.wait seconds.
    List<Action> actions = new ArrayList<Action>();
    // Deadline in ms: the default of 30 s gives the current time plus 30000.
    long until = System.currentTimeMillis() + 1000L * Integer.getInteger("tfa.wait", 30);
    boolean running = true;
    while (running)
    {
      actions.clear();
      running = false;
      // A new cursor on each pass sees the rows as they are now and is closed before the sleep.
      try (EntityCursor<Action> c = DbManager.getInstance().getEntityStore().getPrimaryIndex(ActionKey.class, Action.class).entities())
      {
        for (Action a : c)
        {
          // Only rows requested after now, which are this run's own requests, are reported; the
          // catalog read stored at now and older rows are left out.
          if (a.getActionRequestTime().getTime() > now)
          {
            actions.add(a);
            // Keeps polling while a row is RUNNING, or in daemon mode still REQUESTED, and the
            // deadline has not passed; once it has, the loop ends after this pass whatever the
            // statuses are.
            running |= (a.getActionStatus().equals("RUNNING") || daemon && a.getActionStatus().equals("REQUESTED"))
                       && System.currentTimeMillis() < until;
          }
        }
      }
      if (running)
      {
        Thread.sleep(200L);
      }
    }
    if (daemon)
    {
      // The daemon handler loops until told to stop, and join waits for it to leave its loop.
      handler.stopThread();
      handler.join();
    }

    // A real time scanner started during the run is stopped and awaited, and the shared slots are
    // cleared so a later run starts without it.
    TFAScanningMainRT rt = Global.getRtScanThread();
    if (rt != null)
    {
      rt.stopRTScanner();
      rt.join();
      Global.setRtScanThread(null);
      Global.setRtScanRunning(false);
    }
    // Closed last, after the handler has been joined.
    DbManager.getInstance().close();
    return actions;
  }
}
