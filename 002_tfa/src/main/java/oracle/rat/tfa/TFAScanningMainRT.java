/*
 * A thread that keeps a read offset per inventoried file and, once a second, passes the newly
 * written lines through scan, which logs each line that holds an incident type's error text.
 * Stopping sets a flag and interrupts the sleep.
 */
package oracle.rat.tfa;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.util.TFACLogger;

/**
 * The real time scanner: every second it reads the lines added to the inventoried files since it
 * last looked and reports each line holding an error of the incident type catalog to the alert log.
 */
public class TFAScanningMainRT extends Thread
{
  /**
   * Volatile, so the loop sees the flag when another thread sets it.
   */
  private volatile boolean stop = false;

  public TFAScanningMainRT()
  {
    super("RTScanner");
  }

  public void stopRTScanner()
  {
    stop = true;
    interrupt();
  }

  public void run()
  {
    Map<String, Long> offsets = new HashMap<String, Long>();
    try
    {
      for (String f : TFAInventoryManager.load().stringPropertyNames())
      {
        // Starting at each file's current length means lines already present are not reported.
        offsets.put(f, new File(f).length());
      }
      // The flag stops the loop even when the interrupt arrives during a scan instead of during
      // the sleep.
      while (!stop)
      {
        sleep(1000L);
        scan(offsets);
      }
    }
    catch (InterruptedException e)
    {
      TFACLogger.logger.debug("RT scanner stopped");
    }
    catch (IOException e)
    {
      TFACLogger.logger.error("RT scanner failed : " + e);
    }
  }

  /**
   * Scans each inventoried file from its offset to its end and moves the offset there. Returns
   * the number of lines reported.
   */
  static int scan(Map<String, Long> offsets) throws IOException
  {
    int hits = 0;
    for (String f : TFAInventoryManager.load().stringPropertyNames())
    {
      // Missing files and files that are not regular are passed over and keep their offset.
      if (!new File(f).isFile())
      {
        continue;
      }
      try (RandomAccessFile in = new RandomAccessFile(f, "r"))
      {
        // A file that is new to the map is read from offset 0.
        in.seek(offsets.getOrDefault(f, 0L));
        String line;
        while ((line = in.readLine()) != null)
        {
          for (TFADbUtlIncidentTypeList t : Global.dbUtlIncidentTypeList.values())
          {
            // An empty error text would match every line, so it is passed over; the break reports
            // a line once even when several types match.
            if (!t.getError().isEmpty() && line.contains(t.getError()))
            {
              TFACLogger.alertlogger.info(f + " : " + t.getType() + " : " + line);
              hits++;
              break;
            }
          }
        }
        // The next scan resumes after the last line read.
        offsets.put(f, in.getFilePointer());
      }
    }
    return hits;
  }
}
