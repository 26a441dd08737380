/*
 * Holds static settings, catalogs and thread handles shared by the daemon's threads through the
 * nested Global class. TFAMain fills the settings before it starts the handler and clears the real
 * time scanner slots at the end of a run.
 */
package oracle.rat.tfa.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.rat.tfa.TFADbUtlIncidentTypeList;
import oracle.rat.tfa.TFADbUtlResourceList;
import oracle.rat.tfa.TFADbUtlTimeList;
import oracle.rat.tfa.TFAInventoryManager;
import oracle.rat.tfa.TFAScanningMainRT;

/**
 * State shared by the daemon's threads.
 */
public class Globals
{
  public static class Global
  {
    /**
     * Set by TFAMain to the opposite of tfa.daemon.
     */
    public static boolean             offlineMode;
    /**
     * Concurrent maps, so several threads may read and write them at once; TFAMain puts "rtscan"
     * here, and "unreachablenodeSleepTime" and "unreachablenodeTimeOut" in kvInt.
     */
    public static Map<String,Boolean> kvBool = new ConcurrentHashMap<String,Boolean>();
    public static Map<String,Integer> kvInt  = new ConcurrentHashMap<String,Integer>();
    /**
     * Taken from tfa.port, 5000 by default.
     */
    public static int                 socketPort;
    /**
     * On unless tfa.odscan is "false".
     */
    public static boolean             odScanOn;
    public static String              master_node;

    public static TFAInventoryManager inventoryManagerThread;
    public static Thread              inventoryThread;

    /**
     * Private and volatile: it is reached only through the accessors, and a thread sees the latest
     * handle set by another.
     */
    private static volatile TFAScanningMainRT rtScanThread;
    /**
     * Volatile, so a change made by one thread is seen by the others.
     */
    public static volatile boolean            rtScanRunning;

    /**
     * A concurrent map, but its values are plain HashMaps with no synchronization of their own.
     */
    public static Map<String, HashMap<String,Object>> collectThreads = new ConcurrentHashMap<String, HashMap<String,Object>>();

    /**
     * The lists and maps from here on, unlike the concurrent ones, have no synchronization of
     * their own.
     */
    public static List<String> dbUtlProfileOrderList      = new ArrayList<String>();
    public static List<String> tfaDbUtlDataTypesList      = new ArrayList<String>();
    public static List<String> tfaDbUtlCrsDataTypesList   = new ArrayList<String>();
    public static List<String> tfaDbUtlScoreDataTypesList = new ArrayList<String>();
    public static List<String> dbUtlResourcesList         = new ArrayList<String>();
    public static List<String[]> cronList                 = new ArrayList<String[]>();

    public static Map<String,String>       dbUtlProfTimeCatHash         = new HashMap<String,String>();
    public static Map<String,String>       dbUtlProfPurgeTimeCatHash    = new HashMap<String,String>();
    public static Map<String,String>       dbUtlDataTypeQryHash         = new HashMap<String,String>();
    public static Map<String,List<String>> dbUtlDataTypeDependencies    = new HashMap<String,List<String>>();
    public static Map<String,List<String>> dbUtlCrsDataTypeDependencies = new HashMap<String,List<String>>();
    public static Map<String,List<String>> dbUtlCacheKeys               = new HashMap<String,List<String>>();
    public static Map<String,List<String>> dbUtlProfilesList            = new HashMap<String,List<String>>();
    public static Map<String,HashMap<String,String>> dbUtlAttribsMapHash    = new HashMap<String,HashMap<String,String>>();
    public static Map<String,HashMap<String,Object>> dbUtlProfAllMembersHash = new HashMap<String,HashMap<String,Object>>();
    public static Map<String,HashMap<String,Object>> dbUtlProfMembersHash    = new HashMap<String,HashMap<String,Object>>();
    /**
     * Concurrent, because the real time scanner iterates its values for every line it reads, and
     * such an iteration does not throw when the map changes meanwhile.
     */
    public static Map<String,TFADbUtlIncidentTypeList> dbUtlIncidentTypeList = new ConcurrentHashMap<String,TFADbUtlIncidentTypeList>();
    public static Map<String,TFADbUtlTimeList>         dbUtlSchedList        = new HashMap<String,TFADbUtlTimeList>();
    public static Map<String,TFADbUtlResourceList>     dbUtlResTimeCatHash   = new HashMap<String,TFADbUtlResourceList>();

    /**
     * Null until a thread is set, and again after TFAMain clears it at the end of a run.
     */
    public static TFAScanningMainRT getRtScanThread() { return rtScanThread; }
    public static void setRtScanThread(TFAScanningMainRT thread) { rtScanThread = thread; }
    public static void setRtScanRunning(boolean running) { rtScanRunning = running; }
    public static boolean isRtScanRunning() { return rtScanRunning; }
    public static boolean isOdScanOn() { return odScanOn; }
    public static int getSocketPort() { return socketPort; }
  }
}
