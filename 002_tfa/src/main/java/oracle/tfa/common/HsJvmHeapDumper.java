/*
 * Installs a handler on one thread that prints any uncaught throwable. For an OutOfMemoryError
 * only, it also dumps the heap through the HotSpot diagnostic MXBean.
 */
package oracle.tfa.common;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * Writes a heap dump to the temp directory when a thread dies of an OutOfMemoryError.
 */
public class HsJvmHeapDumper
{
  public static void installDumper(Thread thread)
  {
    thread.setUncaughtExceptionHandler((t, e) -> {
      e.printStackTrace();
      if (e instanceof OutOfMemoryError)
      {
        try
        {
          // Naming the file after the thread and the current millisecond keeps dumps apart.
          // Passing true to dumpHeap keeps only live objects.
          File dump = new File(System.getProperty("java.io.tmpdir"), t.getName() + "_" + System.currentTimeMillis() + ".hprof");
          ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.getPath(), true);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    });
  }
}
