/*
 * Drives TFAMain.run end to end, for each test against a fresh copy of sample/tfahome and a data
 * folder that is not created yet. Settings go in as tfa.* system properties, and each action comes
 * back as its name, status and message. Alerts are captured by a handler on the tfa.alert logger,
 * and TLS stubs that share the test keystore play the node and receiver peers. setUp copies the
 * sample and sets the defaults, a test overrides them with set, and clear removes every tfa.*
 * property so that nothing carries into the next test. Several tests also inspect static state
 * after a run, such as the Global lists and the repository manager.
 */
package oracle.rat.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.singletons.DbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.tfa.NodeDaemonStub;
import stubs.tfa.ReceiverStub;

/**
 * Each job run from the start on a copy of the sample tfa home, then the rules and error paths.
 */
public class TFAMainTest
{
  /**
   * The same store is given to the stubs and to the trustStore setting, so client and server agree
   * on the certificates.
   */
  static final String KS = new File("src/test/resources/tfa.p12").getAbsolutePath();

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File home, data, repo;
  Logger alertLogger = Logger.getLogger("tfa.alert");
  List<String> alerts = new ArrayList<String>();
  /**
   * Keeps the text of every record published to tfa.alert, so tests can assert on the alerts
   * raised.
   */
  Handler alertLog = new Handler() {
    public void publish(LogRecord r) { alerts.add(r.getMessage()); }
    public void flush() {}
    public void close() {}
  };

  @Before
  public void setUp() throws Exception
  {
    home = tmp.newFolder("home");
    data = new File(tmp.getRoot(), "data");
    repo = new File(data, "repository");
    Path sample = Paths.get("sample/tfahome");
    // Files.walk visits a directory before its contents, so each directory is created before files
    // are copied into it. relativize keeps the sample's layout under home.
    try (Stream<Path> s = Files.walk(sample))
    {
      for (Path p : (Iterable<Path>) s::iterator)
      {
        Path to = home.toPath().resolve(sample.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
      }
    }
    set("wait", "5");
    set("host", "localhost");
    set("trustStore", KS);
    set("trustStorePassword", "changeit");
    // Removed again in clear, because the logger is shared by every test instance in the JVM.
    alertLogger.addHandler(alertLog);
  }

  @After
  public void clear()
  {
    alertLogger.removeHandler(alertLog);
    // System properties are global to the JVM, so every tfa.* key is dropped, including the ones a
    // test set itself.
    for (String k : System.getProperties().stringPropertyNames()) if (k.startsWith("tfa.")) System.clearProperty(k);
  }

  static void set(String key, String value) { System.setProperty("tfa." + key, value); }

  /** Runs the start with these actions; returns "name STATUS[ : reason]" for each. */
  String run(String... actions) throws Exception
  {
    // The home and data folders always come first, followed by the actions in the order given.
    List<String> args = new ArrayList<String>(Arrays.asList(home.getPath(), data.getPath()));
    args.addAll(Arrays.asList(actions));
    List<String> out = new ArrayList<String>();
    // Each entry looks like "runinventory COMPLETE" or "runodscan FAILED : reason", and toString
    // joins them in brackets with commas.
    for (Action a : TFAMain.run(args.toArray(new String[0])))
      out.add(a.getActionName() + " " + a.getActionStatus() + (a.getActionMessage() == null ? "" : " : " + a.getActionMessage()));
    return out.toString();
  }

  String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath())); }

  @Test
  public void inventory() throws Exception
  {
    // A folder outside home holding one trace file, used to show a directory being added to the
    // inventory and removed again.
    File other = tmp.newFolder("other");
    Files.write(new File(other, "x.trc").toPath(), "trace".getBytes());
    File inv = new File(data, "inventory.txt");
    assertEquals("[runinventory COMPLETE]", run("runinventory"));
    assertTrue(read(inv).contains("alert.log") && !read(inv).contains("x.trc"));
    // A directory argument adds its files to the inventory, and -c then returns it to the home
    // contents alone.
    assertEquals("[runinventory COMPLETE]", run("runinventory=" + other));
    assertTrue(read(inv).contains("alert.log") && read(inv).contains("x.trc"));
    assertEquals("[runinventory COMPLETE]", run("runinventory=-c"));
    assertTrue(!read(inv).contains("x.trc"));
    // A directory that does not exist fails with the generic exception message.
    assertEquals("[runinventory FAILED : Exception occurred]", run("runinventory=" + new File(other, "gone")));
  }

  @Test
  public void rtScan() throws Exception
  {
    // Starting twice completes both times. While the scan runs, an on-demand scan is refused, and
    // stopping leaves no scan thread behind.
    assertEquals("[startrtscan COMPLETE, startrtscan COMPLETE, runodscan FAILED : Real Time scan is running, stoprtscan COMPLETE]",
                 run("startrtscan", "startrtscan", "runodscan", "stoprtscan"));
    assertEquals(null, Global.getRtScanThread());

    // a running scanner reports only the lines added after it started
    Thread writer = new Thread(() -> {
      try
      {
        // once the scanner sleeps it has taken its offsets
        while (Global.getRtScanThread() == null || Global.getRtScanThread().getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
        // Appends exactly one new ORA-00600 line to the log.
        Files.write(new File(home, "log/alert.log").toPath(), "ORA-00600: new\n".getBytes(), StandardOpenOption.APPEND);
      }
      catch (Exception e) {}
    });
    writer.start();
    // Cleared just before the run, so only this run's alerts are counted.
    alerts.clear();
    assertEquals("[readtfactldbutlschedule COMPLETE, runinventory COMPLETE, startrtscan COMPLETE]",
                 run("readtfactldbutlschedule", "runinventory", "startrtscan"));
    // Other alerts may appear, so only ORA-00600 ones are checked. Exactly one must remain, and it
    // must carry the appended text.
    alerts.removeIf(m -> !m.contains("ORA-00600"));
    assertEquals(1, alerts.size());
    assertTrue(alerts.get(0).endsWith("ORA-00600: new"));
  }

  @Test
  public void rtScanOffFailsTheStartAndGoesOn() throws Exception
  {
    set("rtscan", "false");
    // The run goes on after the failed start, and the unknown action fails on its own.
    assertEquals("[startrtscan FAILED : Real Time scan is disabled, nosuchaction FAILED : Unknown action]", run("startrtscan", "nosuchaction"));
  }

  @Test
  public void odScan() throws Exception
  {
    // the start reads the incident types itself
    Global.dbUtlIncidentTypeList.clear();
    // The inventory runs first so the scan has files to read. The alert list is printed if the
    // assertion fails.
    assertEquals("[runinventory COMPLETE, runodscan COMPLETE]", run("runinventory", "runodscan"));
    assertTrue(alerts.toString(), alerts.stream().anyMatch(m -> m.contains("reconfiguration") && m.contains("CRS-1601")));
    assertTrue(alerts.stream().anyMatch(m -> m.contains("internal") && m.contains("ORA-00600")));
    set("odscan", "false");
    assertEquals("[runodscan FAILED : On Demand scan is disabled]", run("runodscan"));
  }

  @Test
  public void diagCollectionAndZipTransfer() throws Exception
  {
    // The text after the colon is the collection id. The zip must appear as
    // repository/c42/<host>.c42.zip and contain alert.log.
    assertEquals("[runinventory COMPLETE, startdiagcollection COMPLETE]", run("runinventory", "startdiagcollection=-since 1h:c42"));
    try (ZipFile z = new ZipFile(new File(repo, "c42/" + ActionHandler.myHostName + ".c42.zip")))
    {
      assertTrue(z.stream().anyMatch(e -> e.getName().endsWith("alert.log")));
    }
    // The collection thread is registered under its id and the key Collection.
    assertTrue(Global.collectThreads.get("c42").get("Collection") instanceof DiagCollection);

    // A zip with one empty entry, named node1.c7.zip.
    File zip = tmp.newFile("node1.c7.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      out.putNextEntry(new ZipEntry("a.log"));
    }
    // An existing zip ends up under repository/c7 with its own name, while a missing path fails
    // the action.
    assertEquals("[donebuildingremotezip COMPLETE, donebuildingremotezip FAILED : Exception occurred]",
                 run("donebuildingremotezip=" + zip + ":c7", "donebuildingremotezip=" + tmp.getRoot() + "/none.zip:c8"));
    assertTrue(new File(repo, "c7/node1.c7.zip").isFile());
  }

  @Test
  public void repository() throws Exception
  {
    File dir = new File(tmp.getRoot(), "repo2");
    // The first action sets a new directory and size 100. CURRENT keeps that directory and sets
    // size 5, which is written to repository.properties.
    assertEquals("[changerepositorydir COMPLETE, changerepositorysize COMPLETE]",
                 run("changerepositorydir=" + dir + " 100", "changerepositorysize=CURRENT 5"));
    assertEquals(dir.getAbsolutePath(), RepositoryManager.getInstance().getDirectory());
    assertTrue(read(new File(data, "repository.properties")).contains("size=5"));
    // bad arguments leave the action RUNNING, drop the rest of the pass and keep the repository
    set("wait", "0");
    // The second action, whose size is 0, is never started.
    assertEquals("[changerepositorysize RUNNING, changerepositorysize REQUESTED]",
                 run("changerepositorysize=CURRENT", "changerepositorysize=CURRENT 0"));
    assertTrue(read(new File(data, "repository.properties")).contains("size=5"));
    // A fresh data folder shows that a negative size writes no repository.properties at all.
    data = new File(tmp.getRoot(), "data2");
    assertEquals("[changerepositorydir RUNNING]", run("changerepositorydir=" + dir + " -3"));
    assertTrue(!new File(data, "repository.properties").exists());
  }

  @Test
  public void unreachableNode() throws Exception
  {
    set("port", "1");
    // With port 1 the action is still REQUESTED when the run returns, and a timeout of -1 fails it
    // outright.
    assertEquals("[unreachablenode REQUESTED]", run("unreachablenode=diagcollect -all:c5"));
    set("unreachablenodeTimeOut", "-1");
    assertEquals("[unreachablenode FAILED : Unable to perform diagcollect for unreachable node]", run("unreachablenode=diagcollect -all:c5"));
    // Cleared by hand so that the default timeout applies to the stub runs below.
    System.clearProperty("tfa.unreachablenodeTimeOut");
    File zips = new File(tmp.getRoot(), "node");
    // Port 0 lets the stub pick a free port, which is then set as the node port. The later
    // donebuildingremotezip reads node.c5.zip from zips.
    try (NodeDaemonStub node = new NodeDaemonStub(0, KS, "changeit", zips))
    {
      set("port", String.valueOf(node.getPort()));
      assertEquals("[unreachablenode COMPLETE]", run("unreachablenode=diagcollect -all:c5"));
      // The stub received the request exactly as given, id included.
      assertEquals(Arrays.asList("diagcollect -all:c5"), node.received);
      // the node's zip comes back; the monitor then asks for the collection to be processed
      assertEquals("[unreachablenode COMPLETE, donebuildingremotezip COMPLETE, processcollection REQUESTED]",
                   run("unreachablenode=diagcollect -all:c6", "donebuildingremotezip=" + zips + "/node.c5.zip:c6"));
    }
  }

  @Test
  public void processCollection() throws Exception
  {
    // Collection c9 with one zip whose entry sits in the subfolder x.
    File c9 = new File(repo, "c9");
    c9.mkdirs();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(c9, "n.c9.zip"))))
    {
      out.putNextEntry(new ZipEntry("x/a.log"));
    }
    // The receiver accepts only collector1 with key k1 and works in repo.
    try (ReceiverStub receiver = new ReceiverStub(0, KS, "changeit", "collector1:k1", repo))
    {
      File rconfig = new File(home, "rconfig.prop");
      // rconfig.prop names the collector and points at the stub's port.
      Files.write(rconfig.toPath(), ("r.cname=collector1\nr.host=localhost\nr.port=" + receiver.getPort() + "\n").getBytes());
      set("wait", "0");
      set("collector", "collector1:bad");
      // With a wrong key the action stays RUNNING and the receiver gets nothing.
      assertEquals("[processcollection RUNNING]", run("processcollection=c9"));
      assertTrue(receiver.received.isEmpty());
      set("collector", "collector1:k1");
      assertEquals("[processcollection RUNNING]", run("processcollection=c9"));
      // With the right key the receiver gets host:processcollection:c9. The entry x/a.log is found
      // as processed/a.log, without its subfolder.
      assertEquals(Arrays.asList(ActionHandler.myHostName + ":processcollection:c9"), receiver.received);
      assertTrue(new File(c9, "processed/a.log").isFile());
    }
  }

  @Test
  public void catalogs() throws Exception
  {
    new File(data, "config").mkdirs();
    // One AUTORUN_ID_ entry and one unrelated key.
    Files.write(new File(data, "config/orachk.daemon.store").toPath(),
                "{\"AUTORUN_ID_1\": \"939 : 1,3 -profile x : rest\", \"OTHER\": \"y\"}".getBytes());
    assertEquals("[readtfactldbutlschedule COMPLETE]", run("readtfactldbutlschedule"));
    // Schedules are held in seconds, so hourly is 3600.
    assertEquals(Integer.valueOf(3600), Global.dbUtlSchedList.get("hourly").getSeconds());
    assertEquals(Arrays.asList("m1"), Global.dbUtlProfilesList.get("c1:p1"));
    assertEquals("[odscan, 0 * * * *, runodscan]", Arrays.toString(Global.cronList.get(0)));
    // The AUTORUN_ID_1 value splits on " : " into id 939, days 1,3 and -profile x, and the command
    // is built from home's bin/orachk plus -autorun_id 939. The trailing part does not appear in
    // the entry.
    assertEquals("[939, 1,3, -profile x, " + home + "/bin/orachk -profile x -autorun_id 939]", Arrays.toString(Global.cronList.get(1)));
    // The schedule database is opened only for this check and closed in finally.
    DbManager.getInstance().open(new File(data, "db"));
    try
    {
      Date lastRun = TFADbUtlScheduleManager.getSchedule("profile", "c1", "p1").getLastRun();
      // The last run must lie about one year before now, within two days either way.
      assertTrue(Math.abs(System.currentTimeMillis() - 365L * 86400000 - lastRun.getTime()) < 2 * 86400000L);
    }
    finally
    {
      DbManager.getInstance().close();
    }

    // the public static calls
    assertEquals("true", ActionHandler.readProfiles(null, "m2", "enable"));
    // Enabling m2 rewrites the on-prem profiles file. Enabling it again reports nochanges, and
    // disabling it reports true.
    assertTrue(read(new File(home, "resources/tfactldbutlprofiles_onprem.xml")).contains("commandid=\"m2\" enabled=\"true\""));
    assertEquals("nochanges", ActionHandler.readProfiles(null, "m2", "enable"));
    assertEquals("true", ActionHandler.readProfiles(null, "m2", "disable"));
    // c1:p1 still lists only m1 after the toggles.
    assertEquals(Arrays.asList("m1"), Global.dbUtlProfilesList.get("c1:p1"));
    // readCronConfig is true while tfactldbutlcron.xml exists and false once it is deleted.
    assertEquals(true, ActionHandler.readCronConfig(null));
    new File(home, "resources/tfactldbutlcron.xml").delete();
    assertEquals(false, ActionHandler.readCronConfig(null));
    Files.write(new File(home, "resources/tfactldbutlprofiles_onprem.xml").toPath(), "<x>".getBytes());
    // Malformed profiles XML makes readProfiles report false.
    assertEquals("false", ActionHandler.readProfiles(null, null, null));

    // a catalog with a DOCTYPE fails the action
    Files.write(new File(home, "resources/tfactldbutlinctypes.xml").toPath(), "<!DOCTYPE x><x/>".getBytes());
    assertEquals("[readtfactldbutlschedule FAILED : Error when reading catalog]", run("readtfactldbutlschedule"));
  }

  @Test
  public void otherNames() throws Exception
  {
    // Each listed name is accepted but stays REQUESTED, tfar_x included, while bogus fails as
    // unknown.
    assertEquals("[updatereceivers REQUESTED, stopproducer REQUESTED, startmonitor REQUESTED, removecollector REQUESTED, tfar_x REQUESTED, bogus FAILED : Unknown action]",
                 run("updatereceivers", "stopproducer", "startmonitor", "removecollector", "tfar_x", "bogus"));
  }

  /** The start as a daemon: an unreachable node fails after its timeout, or is tried again every unreachablenodeSleepTime until it answers. */
  @Test
  public void daemon() throws Exception
  {
    int port;
    // Takes a free port and releases it, so the port number is known but nothing listens until the
    // stub binds it.
    try (java.net.ServerSocket free = new java.net.ServerSocket(0)) { port = free.getLocalPort(); }
    set("daemon", "true");
    set("port", String.valueOf(port));
    set("unreachablenodeSleepTime", "2");
    set("unreachablenodeTimeOut", "1");
    // With a timeout of 1 below a sleep time of 2, the first failure ends the action.
    assertEquals("[unreachablenode FAILED : Unable to perform diagcollect for unreachable node]", run("unreachablenode=diagcollect:c3"));
    set("unreachablenodeSleepTime", "4");
    set("unreachablenodeTimeOut", "100");
    set("wait", "20");
    // A list so that the lambda can hand back the stub for closing.
    List<NodeDaemonStub> node = new ArrayList<NodeDaemonStub>();
    Thread later = new Thread(() -> {
      // The node comes up about one second later on the chosen port.
      try { Thread.sleep(1000); node.add(new NodeDaemonStub(port, KS, "changeit", tmp.getRoot())); } catch (Exception e) {}
    });
    long start = System.currentTimeMillis();
    later.start();
    try
    {
      // A timeout of 100 keeps the action retrying at each sleep of 4 until the node answers.
      assertEquals("[unreachablenode COMPLETE]", run("unreachablenode=diagcollect:c4"));
      // no try at the pass of 2 s, though the node answered by then
      assertTrue(System.currentTimeMillis() - start >= 4000);
    }
    finally
    {
      // Joined before closing, so a stub created late is still closed.
      later.join();
      for (NodeDaemonStub n : node) n.close();
    }
  }

  @Test
  public void repositorySize() throws Exception
  {
    File zip = tmp.newFile("n.zip");
    // A zip of 600 KB of zeros. With size 1 the test expects two of them not to fit together, so
    // c1 is removed once c2 arrives.
    Files.write(zip.toPath(), new byte[600 * 1024]);
    assertEquals("[changerepositorysize COMPLETE, donebuildingremotezip COMPLETE]",
                 run("changerepositorysize=CURRENT 1", "donebuildingremotezip=" + zip + ":c1"));
    assertEquals("[donebuildingremotezip COMPLETE]", run("donebuildingremotezip=" + zip + ":c2"));
    assertTrue(!new File(repo, "c1").exists() && new File(repo, "c2/n.zip").isFile());
    // the newest stays even when it alone is over the size
    Files.write(zip.toPath(), new byte[1200 * 1024]);
    // A 1200 KB zip alone is over the size, yet c3 is kept while c2 is removed.
    assertEquals("[donebuildingremotezip COMPLETE]", run("donebuildingremotezip=" + zip + ":c3"));
    assertTrue(!new File(repo, "c2").exists() && new File(repo, "c3/n.zip").isFile());
  }
}
