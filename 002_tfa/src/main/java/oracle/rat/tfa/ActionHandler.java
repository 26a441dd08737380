/*
 * Runs a background thread that polls the Berkeley DB Action table about every two seconds, copies
 * all Action entities, and handles each one whose status is REQUESTED according to its name. Some
 * actions are handled inline, some start worker threads, and three of them (inventory, diag
 * collection and OD scan) take one of ten slots in ActionThreads. One action reloads a chain of
 * XML catalogs from the resources directory into static lists and maps in Global. Handlers mark
 * their action RUNNING and then complete or failed, and store it so later polls skip it.
 * stopThread() ends the loop, wakes any waits on this object's monitor and interrupts the slotted
 * workers.
 */
package oracle.rat.tfa;

import com.sleepycat.je.CursorConfig;
import com.sleepycat.je.Transaction;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.PrimaryIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.entity.TFADbUtlSchedule;
import oracle.rat.tfa.entity.entitykey.ActionKey;
import oracle.rat.tfa.receiver.RGlobal;
import oracle.rat.tfa.singletons.DbManager;
import oracle.rat.tfa.util.JSONUtil;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;
import oracle.rat.tfa.util.TFACLogger;
import oracle.tfa.common.HsJvmHeapDumper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles actions requested through driver call from other threads
 */
public class ActionHandler extends Thread
{
  /*
   * main thread variable for stopping the action handler
   */
  private boolean   stopThread    = false;
  /**
   * Number of worker slots. It sizes ActionThreads once when the object is built, so changing this
   * field later does not resize the array.
   */
  private Integer   numthreads    = 10;
  /**
   * Holds the threads started for runinventory, startdiagcollection and runodscan. getThreadSlot
   * reuses a slot whose entry is null or TERMINATED, and interruptAllThreads interrupts only the
   * live threads held here.
   */
  private Thread[]  ActionThreads = new Thread[numthreads];
  /**
   * Host name of this node, resolved once when the class loads and trimmed. It prefixes the
   * processcollection message, is compared with Global.master_node in readCronConfig and is passed
   * to the score purge.
   */
  static String     myHostName    = new Host().getHostname().trim();
  
  /*
   * This holds the value of total number of times thread has to wait for a particular Action ex: unreachablenode 
   */
  private Integer waitCounter; 
  
  /*
   * This map holds how many time Thread to wait foe different actionRequest time
   */
  private HashMap<Date,Integer> waitCountPerActionMap = new HashMap<Date,Integer>(); 
  
  public ActionHandler()
  {
    // Registers this thread with HsJvmHeapDumper, as is also done for the inventory, diag
    // collection, zip transfer and OD scan threads started below.
    HsJvmHeapDumper.installDumper(this);
    
    setName("ActionHandler");
  }

  /**
   * Flags this thread to stop and wakes it up is it is waiting
   */
  synchronized public void stopThread()
  {
    // The flag is read by the run loop before each action and after each pass, and by
    // getThreadSlot. This method is synchronized, so it already holds the monitor that notifyAll
    // needs. notifyAll cuts short the current wait on this object, whether that is the 2-second
    // poll pause, the 5-second slot wait or one step of an RT scanner stop wait.
    stopThread = true;
    notifyAll();
    // Only threads kept in ActionThreads are interrupted. The zip transfer, RT scanner and remote
    // collection monitor threads are never stored there, so they are not interrupted.
    interruptAllThreads();
  }

  /**
   * This is the main run command for the thread. It loops throug the Berkeley Db Action table and starts the processing
   * of any actions that are flagged as REQUESTED. Between checks of the Berkeley Db it waits two seconds.
   */
  @SuppressWarnings("unchecked")
  public void run()
  {
    CursorConfig   cursorConfig = new CursorConfig();
    
    // With read-uncommitted the scan does not wait on locks held by other threads and can see
    // entities they have stored but not yet committed.
    cursorConfig.setReadUncommitted(true);
    // The primary index is fetched once and reused on every pass of the loop.
    PrimaryIndex<ActionKey, Action> actionPKIdx = DbManager.getInstance().getEntityStore().getPrimaryIndex(ActionKey.class, Action.class);
                                    
    TFACLogger.logger.debug("ActionHandler Thread Started");    

    /*
     * If the DB environment is not valid we will stop this thread
     */
    boolean isEnvValid = DbManager.getInstance().isEnvironmentValid();

    // When the environment is invalid the flag is set before the loop starts, so run() logs
    // completion and returns without polling even once.
    if (isEnvValid == false)
    {
      stopThread = true;
    }

    /*
     * Loop until flagged to stop
     */
    while (stopThread == false)
    {    
      // A new transaction and cursor are opened on each pass. The whole table is copied into
      // actionList, and both are released before any action is handled, so the store() calls below
      // run outside this scan.
      Transaction txn = DbManager.getInstance().getEnvironment().beginTransaction(null, null);
      EntityCursor <Action> actionCursor = actionPKIdx.entities(txn, cursorConfig);
      
      
      List<Action> actionList = new ArrayList<Action>();
      
      try
      {
        for(Action actionEnt : actionCursor) {
          actionList.add(actionEnt);
        }
        // The cursor is closed before the commit because Berkeley DB JE does not commit a
        // transaction that still has open cursors. Both references are set to null so the finally
        // block skips them on success.
        actionCursor.close();
        actionCursor = null;
        txn.commit();
        txn = null;
      }
      catch (Exception ex)
      {
        // A read failure is logged, and the pass goes on with whatever entities were copied before
        // the error. The finally block then closes the cursor and aborts the transaction.
        TFACLogger.logger.info("Exception while reading Action entities in ActionHandler : "+ex.getMessage());
        ex.printStackTrace();
      }
      finally
      {
        if ( actionCursor != null)
        {
          actionCursor.close();
          actionCursor = null;
        }
        if ( txn != null)
        {
          txn.abort();
          txn = null;
        }
      }
  
      // An exception that a branch does not catch jumps to the catch blocks at the end of the loop
      // body. The remaining actions of this pass are left for later and the 2-second pause is
      // skipped. Those actions are picked up on the next pass if they are still REQUESTED.
      try
      {
        /*
         * Go through each of the records and see if any have a status of requested
         */
        for(Action actionEnt : actionList) {
          
          // Checked before each action, so a stop request ends the pass without starting any new
          // work.
          if(stopThread == true)
          {
            break;
          }
          
          /*
           * If it is a request for action, start processing it
           */
          if (actionEnt.getActionStatus().equalsIgnoreCase("REQUESTED"))
          {
            TFACLogger.logger.debug("Action to process - " + actionEnt.getActionName());

            // Only the runinventory name is trimmed before it is compared. All other action names
            // must match exactly, apart from letter case.
            if (actionEnt.getActionName().trim().equalsIgnoreCase("runinventory"))
            {
              // getThreadSlot blocks and rechecks every 5 seconds until a slot frees up. While all
              // ten slots are busy, no other action is handled. It returns -1 only when the
              // handler is stopping.
              int newThreadNumber = getThreadSlot();
              
              TFACLogger.logger.debug("Return from getThread for new Inventory Run " + newThreadNumber);

              /*
               * If we get a thread number, create the inventory object and start it
               */
              if (newThreadNumber != -1)
              {
                try
                {
                  /*
                   * Mark the action as running before launching the thread
                   */
                  actionEnt.setActionStatus("RUNNING");
                  // RUNNING is stored before the thread starts, so the next poll two seconds later
                  // does not launch the same request again.
                  actionEnt.store();

                  /*
                   * Create and start the inventory thread
                   */
                  TFACLogger.logger.debug("ActionClient : " + actionEnt.getActionRequestClient());
                  TFACLogger.logger.debug("ActionArgs :" + actionEnt.getActionRequestArgs());
                  // The worker receives the action entity. This loop never sets a final status for
                  // the action after this point.
                  TFAInventoryManager tim = new TFAInventoryManager(actionEnt);
                  Thread tThread = new Thread(tim, "InventoryThread");
                  HsJvmHeapDumper.installDumper(tThread);

                  /* 
                   * A run without args or with -c is recorded as the inventory thread in Global
                   */ 
                  if (actionEnt.getActionRequestArgs() == null || actionEnt.getActionRequestArgs().trim().equals("-c")) { 
                    // A run with any other arguments still starts a thread, but it leaves Global's
                    // inventory references unchanged.
                    Global.inventoryManagerThread = tim;
                    Global.inventoryThread = tThread;
                    TFACLogger.logger.debug("Setting InventoryThread in Global");
                  }
                  

                  // The slot is filled only after start() returns. If anything fails before that,
                  // the slot stays free and the catch below marks the action failed.
                  tThread.start();

                  ActionThreads[newThreadNumber] = tThread;
                  TFACLogger.logger.debug("Started Thread for new Inventory Run");
                  
                  // In offline mode the handler waits for the inventory to finish before it moves
                  // on. The offline check at the end of the pass then stops the loop.
                  if(Global.offlineMode) {
                    tThread.join();
                  }
                }
                catch (Exception ex)
                {
                  ex.printStackTrace();
                  actionEnt.setActionFailed("Exception occurred");
                  actionEnt.store();
                }
              }
            }
            
            
            
            else if (actionEnt.getActionName().equalsIgnoreCase("startrtscan"))
            {
              //For Start of RT scanner
              if (!Global.kvBool.get("rtscan"))
              {
                // With the rtscan switch off, the request fails at once and the existing scanner
                // is not touched.
                TFACLogger.logger.info("Not starting rtscan since rtscan flag is turned OFF");
                actionEnt.setActionFailed("Real Time scan is disabled");
                actionEnt.store();
              }
              else
              {
                TFACLogger.logger.debug(": Starting/Restarting the Real Time Scanner");

                /*
                 * Mark the action as running before launching the thread
                 */
                 actionEnt.setActionStatus("RUNNING");
                 actionEnt.store();

                 /* Stop any thread that is already running */
                 TFAScanningMainRT scanThread = Global.getRtScanThread();
                 // An existing scanner is asked to stop only when Global marks it running and its
                 // thread is alive. Otherwise the old reference is simply replaced below when the
                 // thread is gone.
                 if (Global.rtScanRunning && null != scanThread && scanThread.isAlive())
                 {
                   TFACLogger.logger.debug("Waiting for scanThread to stop by.... " + actionEnt.getActionRequestClient());
                   scanThread.stopRTScanner();
                   
                   // waitCount runs from 1 to 30, so the loop waits at most 30 times for 2
                   // seconds, about 60 seconds, before giving up. A notifyAll from stopThread only
                   // shortens one of these waits.
                   Integer waitCount = 1;
                   while (scanThread.isAlive() && waitCount < 31)
                   {
                     TFACLogger.logger.debug("Waiting for RT Scan Thread to Quit " + waitCount + "times");
                     
                     /*
                      * Wake up every two seconds to see if we are flagged to quit
                      */
                     synchronized (this)
                     {
                       // The wait is on this object's monitor rather than a sleep, so
                       // stopThread()'s notifyAll can end it early.
                       wait(2000L);
                     }
                     waitCount++;
                   }
                 }

                 /* Now check again to see if it is still running in which case we will fail this thread start*/
                 if (null == scanThread || !scanThread.isAlive())
                 {
                   // A new scanner is created only when there was none or the old one has died.
                   // Global is updated after start(), so the stored reference and the running flag
                   // describe a thread that has already been started.
                   scanThread = new TFAScanningMainRT();
                   scanThread.start();
                   Global.setRtScanThread(scanThread);
                   Global.setRtScanRunning(true);

                   TFACLogger.logger.debug("Started/Restarted Thread for RT Scanner");
                   TFACLogger.logger.debug("Started/Restarted RT Scanner for .... " + actionEnt.getActionRequestClient());
                   actionEnt.setActionComplete();
                 }
                 else
                 {
                   // If the old thread is still alive after the wait, no second scanner is started
                   // and the Global reference and running flag keep their old values.
                   actionEnt.setActionFailed("Unable to Stop RT Thread in a timely fashion");
                   TFACLogger.logger.info("Failed to Start/Restart Thread for RT Scanner - Cannot stop Thread");
                 }
                 // This single store() saves the action whichever outcome was set above.
                 actionEnt.store(); 
               }
            }
            
            
            
            else if(actionEnt.getActionName().equalsIgnoreCase("unreachablenode"))
            {
              // This branch runs once on every pass for as long as the action stays REQUESTED. The
              // per-action counter turns those repeated passes into an approximate elapsed time.
              boolean   isNodeUp = false;
              Date      ActionRequestTime = actionEnt.getActionRequestTime();

              /*
               * get the count of how many times we have waited for the node to come up.
               */
              waitCounter   = waitCountPerActionMap.getOrDefault(ActionRequestTime,-2);
              // The counter is keyed by the request time and defaults to -2, so the first pass
              // yields 0 and each later pass adds 2, matching the roughly two-second poll. For
              // example, on the sixth pass the counter is 10.
              waitCounter   = waitCounter + 2;

              /*
               * update the value in map again with new waituntil time
               */
              waitCountPerActionMap.put(ActionRequestTime,waitCounter);

              String  remotecmd      = actionEnt.getActionRequestArgs();

              /*
               * This hostname argument is hostname where TFA is unreachable
               */
              String  hostname       = actionEnt.getActionRequestHost();

              TFACLogger.logger.debug("Action requested by  : " + hostname +
                                      " waitCounter : " + waitCounter +
                                      " actionRequestTime :" + ActionRequestTime);
              
              // A connection is tried only when the counter is a multiple of
              // unreachablenodeSleepTime. With a value of 10 the node is tried at 0, 10, 20 and so
              // on, so the first pass always tries for any non-zero setting.
              if(waitCounter % Global.kvInt.get("unreachablenodeSleepTime")  == 0)
              {
                // A non-null socket is taken as proof that the remote node is reachable, and the
                // same socket then carries the request.
                SSLSocket sock = SocketManager.getSecureSocketConnection(hostname.trim(), Global.getSocketPort(), Properties.trustStore, Properties.trustStorePassword);
                if(sock != null) {
                  isNodeUp = true;
                  
                  String collectionId = "";
                  // The collection id is the last colon-separated field of the request arguments.
                  // For example, "x:y:abc" gives "abc". Without a colon the id stays empty.
                  String cmdParts[] = remotecmd.split(":");
                  if(cmdParts.length > 1) {
                    collectionId = cmdParts[cmdParts.length - 1].trim();    
                  }
                  
                  TFACLogger.logger.info(hostname + " node is up" + " and the remote request is " + remotecmd);
                  
                  /* Here auto collect for unreachable node logic starts from root */
                  TFACLogger.logger.info("Starting auto collection for collectionid :"+collectionId);
                  
                  // RUNNING is set only in memory here. If sending fails, nothing is stored, so
                  // the entity reads back as REQUESTED on the next pass and the attempt repeats
                  // while the counter keeps growing.
                  actionEnt.setActionStatus("RUNNING");
                  
                  try
                  {
                    // The request line is forwarded unchanged over the socket just opened. The
                    // writer's autoflush sends it as soon as println runs.
                    PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
                    out.println(remotecmd);
                
                    // A monitor thread for this collection id is started with a one-host set and a
                    // queue bounded at 1000 entries. The action is completed as soon as the
                    // monitor starts, not when the collection itself ends.
                    Set<String> hosts = new HashSet<String>();
                    LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>(1000);
                    hosts.add(hostname);
                    Thread tThread = new Thread(new RemoteCollectionMonitor(collectionId, queue, hosts));
                    tThread.start();
                    
                    /* since diagcollect request for unreachable node is spawned as new thread, we should mark this action as complete */
                    actionEnt.setActionComplete();
                    actionEnt.store();
                  }
                  catch(Exception ex)
                  {
                    TFACLogger.logger.info("Exception while executing diagcollect command for unreachable node: "+ex.getMessage());
                    ex.printStackTrace();
                  }
                } /* if(isNodeUp) */
                else
                {
                  TFACLogger.logger.debug(" Node not up yet , so waiting for " + Global.kvInt.get("unreachablenodeSleepTime")+" seconds more"+" : "+" waitCount : "+waitCounter );
                }
              }
              // The timeout check runs on every pass, whether or not a connection was tried. Once
              // the counter exceeds unreachablenodeTimeOut and the node has not answered, the
              // action fails. With a timeout of 60, that happens on the pass where the counter
              // reaches 62.
              if(waitCounter > Global.kvInt.get("unreachablenodeTimeOut").intValue() && isNodeUp == false)
              {
                TFACLogger.logger.debug("Node did not come up within "+Global.kvInt.get("unreachablenodeTimeOut")+" seconds , hence exiting");
                actionEnt.setActionFailed("Unable to perform diagcollect for unreachable node");
                actionEnt.store();
              }
            }
            
            
            else if (actionEnt.getActionName().equalsIgnoreCase("stoprtscan"))
            {
              //For Stopping the RT scanner
              TFACLogger.logger.debug("Stopping the Real Time Scanner");

              /*
               * Mark the action as running before stopping the thread
               */
              actionEnt.setActionStatus("RUNNING");
              // RUNNING is stored first, so a stop that takes up to a minute is not picked up
              // again by a later poll.
              actionEnt.store();


              /* Stop any thread that is already running */
              TFAScanningMainRT scanThread = Global.getRtScanThread();
              // The stop is requested only when Global marks the scanner running. The same wait of
              // up to 30 steps of 2 seconds used by startrtscan then follows.
              if (Global.rtScanRunning && null != scanThread)
              {
                TFACLogger.logger.debug("Waiting for scanThread to stop....");
                scanThread.stopRTScanner();

                /*
                 * Check to see if the thread has stopped. If not wait a couple of seconds to see if it has stopped
                 */
                Integer waitCount = 1;
                while (scanThread.isAlive() && waitCount < 31)
                {
                  TFACLogger.logger.debug("Waiting for RT Scan Thread to Quit " + waitCount + "times");

                  /*
                   * Wake up every two seconds to see if we are flagged to quit
                   */
                  synchronized (this)
                  {
                    wait(2000L);
                  }
                  waitCount++;
                }
              }

              /* Now check again to see if it is still running in which case we will fail this thread stop */
              if (null == scanThread || !scanThread.isAlive())
              {
                // Global is cleared only once the thread is gone, so a later startrtscan never
                // finds a reference to a thread that has already stopped.
                Global.setRtScanRunning(false);
                Global.setRtScanThread(null);
                TFACLogger.logger.debug("Stopped Thread for RT Scanner");
                TFACLogger.logger.debug("Stopped RT Scanner for ... " + actionEnt.getActionRequestClient());
                actionEnt.setActionComplete();
              }
              else
              {
                actionEnt.setActionFailed("Unable to Stop RT Thread in a timely fashion");
                TFACLogger.logger.info("Failed to Stop Thread for RT Scanner - Cannot stop Thread");
              }
              actionEnt.store();
            }

            /*
             * A remote zip is ready, transfer it in a new thread
             */
            else if (actionEnt.getActionName().equalsIgnoreCase("donebuildingremotezip"))
            {
              TFACLogger.logger.debug("Will collect remote zip now...");

              /*
               * Mark the action as running before launching the thread
               */
              actionEnt.setActionStatus("RUNNING");
              // The zip transfer thread takes no slot in ActionThreads, so the ten-slot limit does
              // not apply to it and it is not interrupted on shutdown. This loop never sets its
              // final status.
              actionEnt.store();

              DoZipTransfer dzt = new DoZipTransfer(actionEnt);
              Thread newtThread = new Thread(dzt, "ZipTransferThread");
              HsJvmHeapDumper.installDumper(newtThread);

              newtThread.start();
              TFACLogger.logger.debug("Started Thread for new Zip Transfer Run");
              
            }
            
            
            /*
             * Changing repository circular size or directory
             */
            else if ((actionEnt.getActionName().equalsIgnoreCase("changerepositorysize")) ||
                     (actionEnt.getActionName().equalsIgnoreCase("changerepositorydir"))) {

              String dir;
              long   size;
              
              // The arguments are a directory and a size separated by one space. For example,
              // "CURRENT 2048" keeps the current directory and passes a size of 2048. If the
              // second field is missing or is not a number, an exception is thrown after RUNNING
              // was stored and the rest of the pass is skipped.
              String argsStr = actionEnt.getActionRequestArgs();
              TFACLogger.logger.debug("Arguments for change repository : " + argsStr);
              
              actionEnt.setActionStatus("RUNNING");
              actionEnt.store();

              String [] splitArgs = argsStr.split(" ");
              
              /*
               * A directory given as CURRENT is replaced by the current directory from RepositoryManager.
               */
              dir = splitArgs[0];
              
              if(splitArgs[0].equalsIgnoreCase("CURRENT")) {
                dir = RepositoryManager.getInstance().getDirectory();
              }
              
              size = new Long(splitArgs[1]);
              
              // RepositoryManager receives the resolved directory, never the CURRENT keyword.
              RepositoryManager.getInstance().changeRepository(dir, size);
              actionEnt.setActionComplete();
              actionEnt.store();
            }
            

            /*
             * Starting a diag collection in a free thread slot.
             */
            else if (actionEnt.getActionName().equalsIgnoreCase("startdiagcollection"))
            {
              TFACLogger.logger.debug("Action to Process : startdiagcollection");
              // The arguments may be null here. The parsing below guards against that before
              // splitting them.
              String remoteCmd = actionEnt.getActionRequestArgs();

              /*
               * Get a free thread to run this request
               */
              int newDiagCollectThreadNumber = getThreadSlot();
              
              // This call blocks like the inventory case until a slot is free, and -1 means the
              // handler is stopping.
              TFACLogger.logger.debug("Return from getThread for new DiagCollection run " + newDiagCollectThreadNumber);

              /*
               * If we get back a thread, then start the diag collection.  We will have the same structure
               * for managing the collect thread that we have for inventory
               */
              if (newDiagCollectThreadNumber != -1)
              {
                try
                {
                  /*
                   * Mark the action as running before launching the thread
                   */
                  actionEnt.setActionStatus("RUNNING");
                  actionEnt.store();

                  /*
                   * Get the collection id from the command
                   */
                  String collectionid = "dummy";
                  // The collection id is the last colon-separated field of the arguments. When the
                  // arguments are null or contain no colon, the id is "dummy", so all such
                  // requests share one id, one thread group name and one Global.collectThreads
                  // entry.
                  if (remoteCmd != null) {
                    String cmdParts[] = remoteCmd.split(":");
                    if(cmdParts.length > 1) {
                      collectionid = cmdParts[cmdParts.length - 1].trim();
                      TFACLogger.logger.debug("DiagCollectionThread Id: " + collectionid);
                    }
                  }
                  
                  /*
                   * Create a Thread group so that we have the new threads under it for management
                   */
                  ThreadGroup tg     = new ThreadGroup(collectionid);

                  DiagCollection dc = new DiagCollection(actionEnt);
                  // The collection thread runs inside a thread group named after the collection
                  // id. Threads it creates without naming a group join that same group.
                  Thread tThread = new Thread(tg, dc, "Collection_"+collectionid);
                  HsJvmHeapDumper.installDumper(tThread);
                  
                  tThread.start();

                  /*
                   * Stick a reference to the collection thread in the main array
                   */
                  ActionThreads[newDiagCollectThreadNumber] = tThread;
                  
                  /* add thread group to global data structure */
                  if(Global.collectThreads.containsKey(collectionid))
                  {
                     // An existing entry keeps its other keys and only has its "Collection" value
                     // replaced. Otherwise a new map holding just that key is registered.
                     Map <String,Object> collectObj = Global.collectThreads.get(collectionid);
                      
                      collectObj.put("Collection", dc);
                      
                      Global.collectThreads.put(collectionid, (HashMap<String, Object>)collectObj);
                  }
                  else
                  {
                    Map <String,Object> collectObj = new HashMap<String,Object>();
                    
                    collectObj.put("Collection",dc);
                    
                    Global.collectThreads.put(collectionid, (HashMap<String, Object>)collectObj);
                    
                  }
                  TFACLogger.logger.debug("Started Thread for new DiagCollection Run");
                }
                catch (Exception ex)
                {
                  ex.printStackTrace();
                  actionEnt.setActionFailed("Exception occurred");
                  actionEnt.store();
                }
              }
              
            }

            /*
             * On demand scan, refused when disabled or when the real time scan is running
             */
            else if (actionEnt.getActionName().equalsIgnoreCase("runodscan"))
            {
              /*
               * If it is not configured to allow OD Scans, write out an error
               */
              if (Global.isOdScanOn() == false)
              {
                // OD scans fail at once when they are disabled or while the RT scanner is running.
                // These checks come before any slot is requested, so in those cases the loop never
                // blocks.
                actionEnt.setActionFailed("On Demand scan is disabled");
                actionEnt.store();
              }
              /*
               * If the rt scan is running, we will not do the run
               */
              else if (Global.isRtScanRunning())
              {
                actionEnt.setActionFailed("Real Time scan is running");
                actionEnt.store();
              }
              else
              {
                //For OD Scan
                TFACLogger.logger.debug("Action to Process : OD Scan");
                // As in the other slotted actions, this call may block until a slot frees up, and
                // -1 means the handler is stopping.
                int newThreadNumber = getThreadSlot();
                TFACLogger.logger.debug("Return from getThread for new Run OD Scan " + newThreadNumber);

                /*
                 * If we get a thread number, create the odscanner object and start it
                 */
                if (newThreadNumber != -1)
                {
                  try
                  {
                    /*
                     * Mark the action as running before launching the thread
                     */
                    actionEnt.setActionStatus("RUNNING");
                    actionEnt.store();

                    /*
                     * Create and start the odscanner thread
                     */
                    TFAScanningMainOD odScanner = new TFAScanningMainOD(actionEnt);
                    // The OD scanner receives the action entity. This loop does not set a final
                    // status for it.
                    Thread tThread = new Thread(odScanner, "ODscannerThr");
                    HsJvmHeapDumper.installDumper(tThread);
                    
                    tThread.start();

                    ActionThreads[newThreadNumber] = tThread;
                    TFACLogger.logger.debug("Started Thread for OD Scanner");
                  }
                  catch (Exception ex)
                  {
                    ex.printStackTrace();
                    actionEnt.setActionFailed("Exception occurred");
                    actionEnt.store();
                  }
                }
              }

            }
            
            /*
             * After all the node has finished the zip transfer, root node has to unzip it and process it
             */
            else if(actionEnt.getActionName().equalsIgnoreCase("processcollection"))
            {
              
              TFACLogger.logger.debug("Unzip the collection and process it ...");
              
              String returnString;
              
              // The request is forwarded to the receiver as "<this
              // host>:processcollection:<args>". The action stays RUNNING here whatever the reply
              // is, and only the log records whether the reply was DONE.
              actionEnt.setActionStatus("RUNNING");
              actionEnt.store();
              
              TFACLogger.logger.debug("status changed to RUNNING");
              
              returnString = sendMessageToReceiverFromRoot((myHostName+":processcollection"+":"+actionEnt.getActionRequestArgs()));             
              
              // DONE is compared as a literal first, so a null reply from a connection closed
              // without an answer falls into the failure log.
              if("DONE".equals(returnString))
              {
                TFACLogger.logger.debug("Started thread for processing collection: "+returnString);
              }              
              else
              {
                TFACLogger.logger.debug("Failed to start collection processing: "+returnString);
              }
              
            }
            else if ((actionEnt.getActionName().equalsIgnoreCase("updatereceivers")) ||
                     (actionEnt.getActionName().equalsIgnoreCase("stopproducer")) ||
                     (actionEnt.getActionName().equalsIgnoreCase("startmonitor")) ||
                     (actionEnt.getActionName().startsWith("tfar_")) ||
                     (actionEnt.getActionName().equalsIgnoreCase("removecollector")))
            {
              /*
               * Nothing to do here for these actions
               */
            }

            /*
             * Read the tfactldbutl catalog files into the working structures
             */
            else if (actionEnt.getActionName().equalsIgnoreCase("readtfactldbutlschedule"))
            {

              // A stop request seen here leaves the catalogs untouched instead of starting a
              // partial reload.
              if(stopThread)
              {
                break;
              }

              /*
               * Create the data structures that we will need
               */
              Global.dbUtlProfileOrderList  = new ArrayList<String>(); 
              // These lists are recreated so a reread does not append duplicates.
              // The maps are not reset here: map entries are overwritten by key.
              Global.tfaDbUtlDataTypesList  = new ArrayList<String>(); 
              Global.tfaDbUtlCrsDataTypesList = new ArrayList<String>();
              Global.tfaDbUtlScoreDataTypesList = new ArrayList<String>();
              Global.dbUtlResourcesList     = new ArrayList<String>(); 

              /*
               * Delete all schedule data from the database.
               */
              TFADbUtlScheduleManager.deleteAllTFADbUtlSchedule();
              
              
              /*
               * read the file 
               */
              try
              {
                // The catalogs below are read from the resources directory under
                // Properties.tfaHome in a fixed order. If any one fails, the action is marked
                // failed and continue moves to the next action, skipping every later catalog. The
                // order matters, because readProfiles looks up the maps filled by the schedule and
                // schedlist catalogs.
                File catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlschedule.xml");
                // Each parser refuses any DOCTYPE declaration, so a catalog that carries one fails
                // to parse and fails the whole action.
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                
                // Prevent XML External Entity Injection (XXE)
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                
                DocumentBuilder   dBuilder  = dbFactory.newDocumentBuilder();
                Document          doc       = dBuilder.parse(catalogFile);

                doc.getDocumentElement().normalize();
                
                NodeList elemList = doc.getElementsByTagName("schedule");
                
                String type = null;
                String categoryId = null;
                String commandid = null;
                String timecategory;
                String purgetimecategory;
                
                // Each schedule element is stored under "categoryid:commandid" in the two
                // time-category maps, and its commandid is appended to the profile order list. The
                // list therefore keeps catalog order and can hold repeats.
                for (int i = 0; i < elemList.getLength(); i++) {
 
                  Node nNode = elemList.item(i);
                  
                  if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                      Element eElement = (Element) nNode;
                      
                      type              = eElement.getAttribute("type");
                      categoryId        = eElement.getAttribute("categoryid");
                      commandid         = eElement.getAttribute("commandid");
                      timecategory      = eElement.getAttribute("timecategory");
                      purgetimecategory = eElement.getAttribute("purgetimecategory");
                      
                      Global.dbUtlProfTimeCatHash.put(categoryId+":"+commandid, timecategory);
                      Global.dbUtlProfPurgeTimeCatHash.put(categoryId+":"+commandid, purgetimecategory);
                      
                      Global.dbUtlProfileOrderList.add(commandid);
                      
                      // The element is added to the schedule store and then read back, so its
                      // stored last-run and last-purge times can be checked.
                      TFADbUtlScheduleManager.addTFADbUtlSchedule(eElement);

                      TFADbUtlSchedule sched = TFADbUtlScheduleManager.getSchedule(type,categoryId,commandid);
                      
                      Date lastRun    = sched.getLastRun();
                      Date lastPurge  = sched.getLastPurge();
                      
                      // A missing last run is recorded as one year before the moment of the
                      // reload. A missing last purge is recorded as the current moment.
                      if (lastRun == null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        cal.add(Calendar.YEAR, -1);
                        lastRun = cal.getTime();
                        TFADbUtlScheduleManager.addTFADbUtlScheduleTimeCategory(type,categoryId,commandid,timecategory,purgetimecategory,lastRun);
                        TFACLogger.isalogger.debug("ActionHandler calling : TFADbUtlScheduleManager.addTFADbUtlScheduleTimeCategory()");
                      }
                      
                      if (lastPurge == null) {
                        lastPurge = new Date();
                        TFADbUtlScheduleManager.addTFADbUtlSchedulePurgeTimeCategory(type,categoryId,commandid,timecategory,purgetimecategory,lastPurge);
                        TFACLogger.isalogger.debug("ActionHandler calling TFADbUtlScheduleManager.addTFADbUtlSchedulePurgeTimeCategory().");
                      }
                      
                      TFACLogger.isalogger.debug("ActionHandler schedule population. type:"+type+" categoryId:"+categoryId+" commandId:" +commandid+ " timeCategory:"+timecategory+" purgeTimeCategory:"+purgetimecategory, 3);
                      TFACLogger.isalogger.debug("ActionHandler schedule population. lastRun:" +lastRun+ " lastPurge:"+lastPurge);
                      
                  }
              } 
                
              TFACLogger.isalogger.debug("ActionHandler Global.dbUtlProfileOrderList contents: ");
              
              for (String profileOrderItem : Global.dbUtlProfileOrderList)
              {
                TFACLogger.isalogger.debug("ActionHandler profileOrderItem -> " + profileOrderItem);
              }
              
                 
              }
              catch (Exception e)
              {
                TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading tfactldbutlschedule catalog.");
                actionEnt.setActionFailed("Error when reading catalog");
                actionEnt.store();                
                continue;
              }
              
              
              /*
               * Read the tfactldbutldatatypes.xml catalog file with the datatypes and their dependencies
               */
              try
              {
                  File catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutldatatypes.xml");
                  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                  
                  // Prevent XML External Entity Injection (XXE)
                  dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                  
                  DocumentBuilder   dBuilder  = dbFactory.newDocumentBuilder();
                  Document          doc       = dBuilder.parse(catalogFile);

                  doc.getDocumentElement().normalize();
                  
                  NodeList elemList = doc.getElementsByTagName("datatype");
                  
                  
                  String dataTypeName = null;
                  
                  // Each datatype's child elements become "name:attribmappings" strings. For
                  // example, a child with name f and attribmappings m gives "f:m".
                  for (int i = 0; i < elemList.getLength(); i++) {
   
                    Node nNode = elemList.item(i);
                    
                    NodeList childNList = nNode.getChildNodes();
                    
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        
                        dataTypeName       = eElement.getAttribute("name");
                        Global.tfaDbUtlDataTypesList.add(dataTypeName);
                    }
                    
                    List<String> discFieldList = new ArrayList<String>();
                    
                    for (int j=0 ; j<childNList.getLength() ; ++j) {
                      Node childNNode = childNList.item(j);

                      if (childNNode.getNodeType() == Node.ELEMENT_NODE) {
                          Element childEElement = (Element) childNNode;
                          
                          String disclosefield;
                          
                          String fieldName       = childEElement.getAttribute("name");
                          String attribMappings = childEElement.getAttribute("attribmappings");
                          
                          disclosefield = fieldName+":"+attribMappings;
                          
                          discFieldList.add(disclosefield);
                          
                          }
                    }
                    
                    // The list is stored only when it is non-empty, so a datatype without children
                    // keeps any entry from an earlier read.
                    if (discFieldList.size() > 0) 
                    {
                      Global.dbUtlDataTypeDependencies.put(dataTypeName, discFieldList);
                      TFACLogger.isalogger.debug("ActionHandler Global.dbUtlDataTypeDependencies.put, datatype+dependencies : "+dataTypeName+":"+discFieldList);
                      
                    }
                  } // end for loop
              }
              catch (Exception e)
              {
                TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading tfactldbutldatatypes catalog.");
                actionEnt.setActionFailed("Error when reading catalog");
                actionEnt.store();
                continue;
              }
              
              /*
               * Read the tfactldbutlcrsdatatypes.xml catalog file with the crs datatypes and their dependencies
               */
              try
              {
                  File catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlcrsdatatypes.xml");
                  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                  
                  // Prevent XML External Entity Injection (XXE)
                  dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                  
                  DocumentBuilder   dBuilder  = dbFactory.newDocumentBuilder();
                  Document          doc       = dBuilder.parse(catalogFile);

                  doc.getDocumentElement().normalize();
                  
                  // This catalog uses the same layout as the datatype catalog, but it fills the
                  // crs name list and the crs dependency map.
                  NodeList elemList = doc.getElementsByTagName("crsdatatype");
                  
                  
                  String dataTypeName = null;
                  
                  for (int i = 0; i < elemList.getLength(); i++) {
  
                    Node nNode = elemList.item(i);
                    
                    NodeList childNList = nNode.getChildNodes();
                    
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        
                        dataTypeName       = eElement.getAttribute("name");
                        Global.tfaDbUtlCrsDataTypesList.add(dataTypeName);
                    }
                    
                    List<String> discFieldList = new ArrayList<String>();
                    
                    for (int j=0 ; j<childNList.getLength() ; ++j) {
                      Node childNNode = childNList.item(j);

                      if (childNNode.getNodeType() == Node.ELEMENT_NODE) {
                          Element childEElement = (Element) childNNode;
                          
                          String disclosefield;
                          
                          String fieldName      = childEElement.getAttribute("name");
                          String attribMappings = childEElement.getAttribute("attribmappings");
                          
                          disclosefield = fieldName+":"+attribMappings;
                          
                          discFieldList.add(disclosefield);
                          
                          }
                    }
                    
                    if (discFieldList.size() > 0) 
                    {
                      Global.dbUtlCrsDataTypeDependencies.put(dataTypeName, discFieldList);
                      TFACLogger.isalogger.debug("ActionHandler Global.dbUtlCrsDataTypeDependencies.put, datatype+dependencies : "+dataTypeName+":"+discFieldList);
                      
                    }
                  } // end for loop
              }
              catch (Exception e)
              {
                TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading tfactldbutlcrsdatatypes catalog.");
                actionEnt.setActionFailed("Error when reading catalog");
                actionEnt.store();        
                continue;
              }
              
              
              /*
               * read the tfactldbutlscrdatatypes catalog file.
               * this file lists the datatypes that get scoring information
               */
              try
              {
                  File catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlscrdatatypes.xml");
                  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                  
                  // Prevent XML External Entity Injection (XXE)
                  dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                  
                  DocumentBuilder   dBuilder  = dbFactory.newDocumentBuilder();
                  Document          doc       = dBuilder.parse(catalogFile);

                  doc.getDocumentElement().normalize();
                  
                  // Only the datatype names are kept from this catalog. Child elements are
                  // ignored.
                  NodeList elemList = doc.getElementsByTagName("datatype");
                  
                  for (int i = 0; i < elemList.getLength(); i++) {
   
                    Node nNode = elemList.item(i);
                    
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        
                        String dataTypeName       = eElement.getAttribute("name");
                        Global.tfaDbUtlScoreDataTypesList.add(dataTypeName);
                    }
                  } // end for loop
              }
              catch (Exception e)
              {
                TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading tfactldbutlscrdatatypes catalog.");
                actionEnt.setActionFailed("Error when reading catalog");
                actionEnt.store();
                continue;
              }
              
              
              /*
               * read incidenttypes catalog file, mapping component and error to incident type and severity
               */
              try
              {
                  File catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlinctypes.xml");
                  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                  
                  // Prevent XML External Entity Injection (XXE)
                  dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                  
                  DocumentBuilder   dBuilder  = dbFactory.newDocumentBuilder();
                  Document          doc       = dBuilder.parse(catalogFile);

                  doc.getDocumentElement().normalize();
                  
                  NodeList elemList = doc.getElementsByTagName("incident_type");
                  
                  String component;
                  String errorvalue;
                  String incidenttype;
                  Integer severity;
                  
                for (int i = 0; i < elemList.getLength(); i++) {
   
                  Node nNode = elemList.item(i);
                  
                  if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                      Element eElement = (Element) nNode;

                      component     = eElement.getAttribute("component");
                      errorvalue    = eElement.getAttribute("error");
                      incidenttype  = eElement.getAttribute("type");
                      // Severity must parse as an integer. A non-numeric value throws and fails
                      // the whole action. Entries are keyed by "component:error", so a repeated
                      // pair keeps only the last one.
                      severity  = new Integer(eElement.getAttribute("severity"));
                      
                      Global.dbUtlIncidentTypeList.put(component+":"+errorvalue, new TFADbUtlIncidentTypeList(component, errorvalue, incidenttype, severity));
                  }
                } // end for loop
              }
              catch (Exception e)
              {
                TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading incidenttypes catalog.");
                actionEnt.setActionFailed("Error when reading catalog");
                actionEnt.store();
                continue;
              }
              
              
              /*
               * read tfactldbutlschedlist catalog file. It maps timecategory mnemonics, frequency and units to
               * frequency in seconds
               */
              
              try
              {
                  File catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlschedlist.xml");
                  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                  
                  // Prevent XML External Entity Injection (XXE)
                  dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                  
                  DocumentBuilder   dBuilder  = dbFactory.newDocumentBuilder();
                  Document          doc       = dBuilder.parse(catalogFile);

                  doc.getDocumentElement().normalize();
                  
                  NodeList elemList = doc.getElementsByTagName("timecategory");
                  
                  String name;
                  Double frequency;
                  String frequnits;
                  Integer seconds;
                  
                for (int i = 0; i < elemList.getLength(); i++) {
   
                  Node nNode = elemList.item(i);
                  
                  if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                      Element eElement = (Element) nNode;

                      name          = eElement.getAttribute("name");
                      frequency     = new Double(eElement.getAttribute("frequency"));
                      frequnits     = eElement.getAttribute("frequnits");
                      
                      // Frequency is converted to seconds by unit and rounded: min multiplies by
                      // 60, hour by 3600, day by 86400, and any other unit is taken as seconds.
                      // For example, frequency 1.5 with unit hour gives 5400. Units are compared
                      // ignoring case.
                      if (frequnits.equalsIgnoreCase("min"))
                      {
                        seconds = new Integer((int) Math.round(frequency*60.0));
                      }
                      else if (frequnits.equalsIgnoreCase("hour"))
                      {
                        seconds = new Integer((int) Math.round(frequency*3600.0));
                      }
                      else if (frequnits.equalsIgnoreCase("day"))
                      {
                        seconds = new Integer((int) Math.round(frequency*3600.0*24.0));
                      }
                      else
                      {
                        seconds = new Integer((int) Math.round(frequency.doubleValue()));
                      }
                
                      // Entries are keyed by time-category name. readProfiles later resolves each
                      // profile's time category through this map.
                      Global.dbUtlSchedList.put(name, new TFADbUtlTimeList(frequency, frequnits, seconds));
                  }
                } // end for loop
              }
              catch (Exception e)
              {
                TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading timecategories catalog.");
                actionEnt.setActionFailed("Error when reading catalog");
                actionEnt.store();        
                continue;
              }
              
              
              /*
               * Read tfactldbutlattribmaps catalog file. For each datatype it records the query type and
               * maps the source attribute names to the destination names.
               */
              
              try
              {
                  File catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlattribmaps.xml");
                  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                  
                  // Prevent XML External Entity Injection (XXE)
                  dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                  
                  DocumentBuilder   dBuilder  = dbFactory.newDocumentBuilder();
                  Document          doc       = dBuilder.parse(catalogFile);

                  doc.getDocumentElement().normalize();
                  
                  NodeList elemList = doc.getElementsByTagName("datatype");
                  
                  String src;
                  String dst;
                  String dataTypeName = null;
                  String query        = null;
                  
                  for (int i = 0; i < elemList.getLength(); i++) {
   
                    Node nNode = elemList.item(i);
                    
                    NodeList childNList = nNode.getChildNodes();
                    
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        
                        dataTypeName = eElement.getAttribute("name");
                        query        = eElement.getAttribute("type");
                        // The datatype's type attribute is stored as its query type.
                        Global.dbUtlDataTypeQryHash.put(dataTypeName, query);
                    }
                    
                    HashMap<String,String> attrMapsHash;
                    attrMapsHash = new HashMap<String,String>();
                    
                    for (int j=0 ; j<childNList.getLength() ; ++j) {
                      Node childNNode = childNList.item(j);

                      if (childNNode.getNodeType() == Node.ELEMENT_NODE) {
                          Element childEElement = (Element) childNNode;
                          
                          src = childEElement.getAttribute("src");
                          dst = childEElement.getAttribute("dst");
                          
                          // A repeated src within one datatype keeps only its last dst.
                          attrMapsHash.put(src, dst);
                          
                          }
                    }
                    
                    // Every datatype gets an attribute map, even an empty one, which replaces any
                    // map from an earlier read.
                    Global.dbUtlAttribsMapHash.put(dataTypeName, attrMapsHash);
                    TFACLogger.isalogger.debug("ActionHandler Global.bUtlAttribsMapHash.put, datatype+keys : "+dataTypeName+":"+attrMapsHash.entrySet());               
                  } // end for loop
              }
              catch (Exception e)
              {
                TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading Crs Attribute Mappings catalog.");
                actionEnt.setActionFailed("Error when reading catalog");
                actionEnt.store();        
                continue;
              }

              
              /*
               * Read the tfactldbutlcachekeys.xml catalog file that indicates for each datatype what the
               * cache keys should be.
               */
              
              try
              {
                  File catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlcachekeys.xml");
                  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                  
                  // Prevent XML External Entity Injection (XXE)
                  dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                  
                  DocumentBuilder   dBuilder  = dbFactory.newDocumentBuilder();
                  Document          doc       = dBuilder.parse(catalogFile);

                  doc.getDocumentElement().normalize();
                  
                  NodeList elemList = doc.getElementsByTagName("datatype");
  
                  String key;
                  String dataTypeName =null;
                  
                  for (int i = 0; i < elemList.getLength(); i++) {
   
                    Node nNode = elemList.item(i);
                    
                    NodeList childNList = nNode.getChildNodes();
                    
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        
                        dataTypeName       = eElement.getAttribute("name");
                    }
                    
                    List<String> cacheKeyFieldList = new ArrayList<String>();
                    
                    for (int j=0 ; j<childNList.getLength() ; ++j) {
                      Node childNNode = childNList.item(j);

                      if (childNNode.getNodeType() == Node.ELEMENT_NODE) {
                          Element childEElement = (Element) childNNode;
                          
                          key = childEElement.getAttribute("name");
                          
                          cacheKeyFieldList.add(key);
                          
                          }
                    }
                    
                    // Unlike the dependency maps, the key list is stored even when it is empty.
                    Global.dbUtlCacheKeys.put(dataTypeName, cacheKeyFieldList);
                    TFACLogger.isalogger.debug("ActionHandler Global.dbUtlCacheKeys.put, datatype+keys : "+dataTypeName+":"+cacheKeyFieldList, 3);
                  } // end for loop
              }
              catch (Exception e)
              {
                TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading cachekeys catalog.");
                actionEnt.setActionFailed("Error when reading catalog");
                actionEnt.store();        
                continue;
              }

              
              
              /*
               * Read the profiles catalog file that indicates which tools are grouped under a
               * category, with their mode (auto/manual), language (java/perl) and mapping
               */

              if (readProfiles(actionEnt, null, null).equalsIgnoreCase("false")) continue;
              
              /*
               * Read the tfactldbutlresources.xml catalog file listing the resource commandids
               */
              try
              {
                  File catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlresources.xml");
                  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                  
                  // Prevent XML External Entity Injection (XXE)
                  dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                  
                  DocumentBuilder   dBuilder  = dbFactory.newDocumentBuilder();
                  Document          doc       = dBuilder.parse(catalogFile);

                  doc.getDocumentElement().normalize();
                  
                  NodeList elemList = doc.getElementsByTagName("resource");
                  
                  String commandid = null;
                  
                  for (int i = 0; i < elemList.getLength(); i++) {
 
                    Node nNode = elemList.item(i);
                    
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        
                        commandid         = eElement.getAttribute("commandid");
                        
                        // Resource commandids are appended in catalog order to the list that was
                        // recreated at the start of this reload.
                        Global.dbUtlResourcesList.add(commandid);

                      }
                  }
              }
              catch (Exception e)
              {
                TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading resources catalog.");
                actionEnt.setActionFailed("Error when reading catalog");
                actionEnt.store();        
                continue;
              }

              
              
              /*
               * Read tfactldbutlcron.xml catalog file, add tfa scan cron entries and orachk cron entries
               */
              if (!readCronConfig(actionEnt)) continue;
              
              // passed everything
              actionEnt.setActionComplete();
              // The action is stored as complete before the score purge, so an exception in the
              // purge cannot change its stored status.
              actionEnt.store();
              
              /*
               * In any case purge any current score entries that have already been handled.
               */
              TFADbUtlHelper.purgeCurrScore(myHostName);


              
            }
            else
            {
              //It is not one of the actions we recognize
              TFACLogger.logger.info("No matching Action name");
              // Unrecognised names are failed and stored, so they are not seen as REQUESTED again.
              actionEnt.setActionFailed("Unknown action");
              actionEnt.store();
            }
          }
        }

        // A stop request seen during the pass ends the loop at once, without the 2-second pause.
        if(stopThread)
        {
          TFACLogger.logger.info("Shutting down Action Handler Thread");
          break;
        }

        /*
         * Sleep for a bit of time and then check the berkeley db Action table again
         */
        synchronized (this)
        {
          // The pause waits on this object's monitor instead of sleeping, so stopThread()'s
          // notifyAll can end it early.
          wait(2000L);
        }
      }
      catch (InterruptedException e)
      {
        TFACLogger.logger.info("This Thread was Interrupted due to InterruptedException");
        // An interrupt of this thread is treated as a shutdown. The flag ends the loop, and the
        // live workers in the slots are interrupted too.
        stopThread = true;
        /*
         * Since this is a critical state, interrupt all the action threads.
         */
        interruptAllThreads();
      }
      catch(Exception ex)
      {
        // Other exceptions are logged, and the loop goes straight to the next pass without the
        // 2-second pause.
        TFACLogger.isalogger.error ("Exception in ActionHandler Thread") ;
        ex.printStackTrace();
      }
      
      /*
       * When running offline mode, just do the collection and then exit.
       * In general, offline mode should only run one thing.
       */
      if(Global.offlineMode) {
        // Offline mode ends after a single pass, whatever actions that pass handled.
        stopThread = true;
        TFACLogger.logger.debug("Offline mode should only run one action.");
      }
    }

    TFACLogger.alertlogger.info("Thread Completed");
  }

/**
 * This does the work of loading the profiles XML catalog file and applying it to the working structures.
 * If a profile is to be enabled or disabled, profileName and profileMode need to be provided; for a plain
 * read of the catalog file from the tfaHome, those values can just be null.
 * 
 * @param action - object from the action requesting the catalog be read; null for non-user-driven operations
 * @param profileName - string with the name of the profile to be toggled on or off; null for non-toggling operations
 * @param profileMode - string with the mode to which the profile must be set; null for non-toggling operations
 * 
 * @return - String. Either "nochanges" - a toggle was requested but no profile was changed; 
 *                       "true" -        catalog was successfully read and working structs were updated;
 *                       "false" -       catalog could not be read or an error occurred.
 */
  public static String readProfiles(Action action, String profileName, String profileMode)
  {
    boolean modifyProfile = false;
    // changed becomes 1 when at least one member's enabled attribute is actually flipped. It
    // decides between the "true" and "nochanges" results.
    int changed = 0;
    String profileModeMap = "";
    String defaultProfileEnabled = "true";

    // A toggle is requested only when a non-empty name and a mode of enable or disable are both
    // given. Any other mode turns the call into a plain read. Mode enable maps to "true" and
    // disable to "false", the values kept in the enabled attribute.
    if(profileName != null && profileName.length() > 0 && profileMode != null && 
       (profileMode.equalsIgnoreCase("enable") || profileMode.equalsIgnoreCase("disable"))) {
      modifyProfile = true;
      if(profileMode.equalsIgnoreCase("enable")) {
        profileModeMap = "true";
      }
      else {
        profileModeMap = "false";
      }
      TFACLogger.isalogger.debug("ActionHandler readProfiles profileName : "+profileName+", profileMode : "+profileMode+", profileModeMap : "+profileModeMap);
    }
       
    try
    {
      File catalogFile = null;
      String envType = "nonatp";
      
      // tfactldbutlprofiles.xml is chosen when any simulation setting, any of the listed
      // environment types or Properties.isTFAOnFARM() applies. Otherwise the _onprem catalog is
      // used. The chosen file is also the one rewritten at the end.
      if(  (Properties.simEnvType != null && Properties.simEnvType.equals("atp"))    ||
           (Properties.simATP     != null && Properties.simATP.equals("TRUE"))       ||
           (Properties.envType    != null && (Properties.envType.equals("ATP")      || 
                                              Properties.envType.equals("DBCS")     || 
                                              Properties.envType.equals("FA")))     ||
           (Properties.isTFAOnFARM()) )
      {
      catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlprofiles.xml");
        TFACLogger.isalogger.info("ActionHandler using profile tfactldbutlprofiles.xml.");
      }
      else
      { 
      catalogFile = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlprofiles_onprem.xml");
        TFACLogger.isalogger.info("ActionHandler using profile tfactldbutlprofiles_onprem.xml.");
      }

      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      
      // Prevent XML External Entity Injection (XXE)
      dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(catalogFile);
      doc.getDocumentElement().normalize();
      // Each dduprofile element is a profile identified by its categoryid and commandid. Its
      // element children are member tools, each with its own commandid.
      NodeList elemList = doc.getElementsByTagName("dduprofile");
      
      String profMemberType = null;
      String profCategoryid = null;
      String profCommandid = null;
      
      for (int i = 0; i < elemList.getLength(); i++) 
      {
        Node nNode = elemList.item(i);
        NodeList childNList = nNode.getChildNodes();
        
        if (nNode.getNodeType() == Node.ELEMENT_NODE) 
        {
          Element eElement = (Element) nNode;

          profMemberType = "profile";
          profCategoryid = eElement.getAttribute("categoryid");
          profCommandid = eElement.getAttribute("commandid");
        }
        List<String> profMembersArray = new ArrayList<String>();
        for (int j=0 ; j<childNList.getLength() ; ++j) 
        {
          Node childNNode = childNList.item(j);
          if (childNNode.getNodeType() == Node.ELEMENT_NODE) 
          {
            Element childEElement = (Element) childNNode;

            String profMemberMode = null;
            String profMemberLanguage = null;
            String profMemberMapping = null;
            String profMemberIndexUnique = null;
            String profMemberCommandid = null;
            String profMemberEnabled = null;

            HashMap<String,Object> profMemberPropsHash = new HashMap<String,Object>();
            //--- get corresponding first frequency and units, then seconds for tfactldbutlschedtable
            TFADbUtlTimeList freqTimeElement = Global.dbUtlSchedList.get(Global.dbUtlProfTimeCatHash.get(profCategoryid+":"+profCommandid));
            // Member schedules come from the parent profile. Its "categoryid:commandid" gives a
            // time-category name from the schedule catalog, and dbUtlSchedList turns that name
            // into frequency and seconds. Both catalogs must already be loaded, because a missing
            // entry yields null and the read ends with "false".
            double freq = freqTimeElement.getFrequency();
            String freqUnits  = freqTimeElement.getFreqUnits();
            Integer seconds   = freqTimeElement.getSeconds();
            TFADbUtlTimeList purgeTimeElement  = Global.dbUtlSchedList.get(Global.dbUtlProfPurgeTimeCatHash.get(profCategoryid+":"+profCommandid));
            double purgeFreq = purgeTimeElement.getFrequency();
            String purgeFreqUnits  = purgeTimeElement.getFreqUnits();
            Integer purgeSeconds   = purgeTimeElement.getSeconds();
            
            // Each member commandid maps to its parent profile's ids with the run and purge
            // intervals in seconds. A member listed under two profiles keeps the entry from the
            // last one.
            Global.dbUtlResTimeCatHash.put(
                                           childEElement.getAttribute("commandid"), 
                                           new TFADbUtlResourceList(profMemberType, profCategoryid, profCommandid, seconds, purgeSeconds)
                                           );
            
            profMemberMode     = childEElement.getAttribute("mode");
            profMemberLanguage = childEElement.getAttribute("language");
            profMemberMapping  = childEElement.getAttribute("mapping");
            profMemberIndexUnique  = childEElement.getAttribute("indexunique");
            profMemberCommandid= childEElement.getAttribute("commandid");
            
            // The attribute is read through the attribute map, so a missing enabled attribute can
            // be told apart from one that is present.
            Node profMemberEnabledNode = childEElement.getAttributes().getNamedItem("enabled");
            
            if(profMemberEnabledNode != null) 
            {
              profMemberEnabled = profMemberEnabledNode.getTextContent();
              
              TFACLogger.isalogger.debug("ActionHandler readProfiles profMemberCommandid : "+profMemberCommandid+", modifyProfile : "+modifyProfile);

              // A toggle applies only to the member whose commandid matches profileName, ignoring
              // case, and only when its current value differs. For example, disabling a member
              // whose enabled is "true" sets it to "false" and changed to 1. Disabling one that is
              // already "false" changes nothing.
              if(modifyProfile && profileName.equalsIgnoreCase(profMemberCommandid) && (!profileModeMap.equalsIgnoreCase(profMemberEnabled))) {
                childEElement.setAttribute("enabled",profileModeMap);
                profMemberEnabled = profileModeMap;
                TFACLogger.isalogger.debug("ActionHandler readProfiles toggle enabled attribute for profMemberCommandid : "+profMemberCommandid);
                changed = 1;
              }

            }
            else 
            {
              profMemberEnabled = defaultProfileEnabled;
              // A member without the attribute defaults to enabled. The attribute is written into
              // the document, so the rewrite at the end adds it to the file.
              childEElement.setAttribute("enabled", defaultProfileEnabled);
            } 
            
            // Any mode other than manual becomes auto, and any language other than java becomes
            // perl. An empty mapping becomes none, and indexunique stays "true" only when it reads
            // true, ignoring case.
            if (profMemberMode == null || (profMemberMode != null && !profMemberMode.equalsIgnoreCase("manual"))) {
              profMemberMode = "auto";
            }
            if (profMemberLanguage == null || (profMemberLanguage != null && !profMemberLanguage.equalsIgnoreCase("java"))) {
              profMemberLanguage="perl";
            }
            if (profMemberMapping == null || (profMemberMapping != null && profMemberMapping.length() == 0)) {
              profMemberMapping = "none";
            }
            if (profMemberIndexUnique == null || (profMemberIndexUnique != null && profMemberIndexUnique.length() == 0) ||
                (profMemberIndexUnique != null && profMemberIndexUnique.length() > 0 && !profMemberIndexUnique.equalsIgnoreCase("true"))  ) {
              profMemberIndexUnique = "false";
            }
            
            profMemberPropsHash.put("mode", profMemberMode);
            profMemberPropsHash.put("language", profMemberLanguage);
            profMemberPropsHash.put("mapping", profMemberMapping);
            profMemberPropsHash.put("indexunique", profMemberIndexUnique);
            
            // Every member is recorded here whatever its state. dbUtlProfMembersHash and the
            // profile's member list hold only the enabled members.
            Global.dbUtlProfAllMembersHash.put(childEElement.getAttribute("commandid"), profMemberPropsHash);
            
            //-- populate only enabled tools single hash based to corresponding profile/category/commandid
            if(profMemberEnabled.equalsIgnoreCase("true")) 
            { 
              Global.dbUtlProfMembersHash.put(childEElement.getAttribute("commandid"), profMemberPropsHash);
              TFACLogger.isalogger.debug("ActionHandler, adding to dbUtlProfMembersHash ("+childEElement.getAttribute("commandid")+") -> "+"("+profMemberMode+","+profMemberLanguage+","+profMemberMapping+","+profMemberIndexUnique+")");

              //-- populate profile members
              profMembersArray.add(childEElement.getAttribute("commandid"));
              TFACLogger.isalogger.debug("ActionHandler profile, adding to profMembersArray commandid : "+childEElement.getAttribute("commandid"));
            }
            else {
              TFACLogger.isalogger.info("ActionHandler, ignoring profile "+childEElement.getAttribute("commandid"));
              // remove any disabled profiles that might be there from a previous run
              Global.dbUtlProfMembersHash.remove(childEElement.getAttribute("commandid"));
            }
          }
        }
        // The member list replaces any earlier list under the same profile key, so a reread
        // reflects the current set of enabled members.
        Global.dbUtlProfilesList.put(profCategoryid+":"+profCommandid, profMembersArray);
        TFACLogger.isalogger.debug("ActionHandler Global.dbUtlProfilesList.put, categoryid+commandid : "+profCategoryid+":"+profCommandid);
      } // end for loop
      //-- transform xml with possible changes to profile
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      // The document is written back to the same catalog file on every successful call, whether or
      // not a toggle happened. Secure processing and the empty external-access settings keep the
      // transformer from loading external DTDs or stylesheets.
      transformerFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
      transformerFactory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
      transformerFactory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
      Transformer transformer = transformerFactory.newTransformer();
      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(catalogFile);
      transformer.transform(source, result);
      //-- done processing xml profile
    }
    catch (Exception e)
    {
      TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading profiles catalog.");
      // The action is failed and stored only when one was given, so a call with a null action just
      // gets "false".
      if(action != null) {
        action.setActionFailed("Error when reading catalog");
        action.store();
      }
      return "false";
    }
    
    // A plain read returns "true". A toggle returns "true" only when something changed and
    // "nochanges" otherwise, though the file has been rewritten in both cases.
    if(modifyProfile == false || (modifyProfile == true && changed == 1)) {
      return "true";
    }
    else {
      return "nochanges";
    }
  }

  
/**
 * Rebuilds Global.cronList from the cron catalog and then from the autorun store files, which are
 * read on the master node or when no master is set. It returns false only when the catalog cannot
 * be read, after failing the given action if there is one.
 */
public static boolean readCronConfig(Action action) {

  // The list is cleared first, so a catalog failure leaves it empty and a reread does not
  // duplicate entries.
  Global.cronList.clear();
    /*---- tfaCron variables -----*/
    try {
      File        tfaCronFile       = new File(Properties.tfaHome+File.separator+"resources"+File.separator+"tfactldbutlcron.xml");
    DocumentBuilderFactory  dbFactory       = DocumentBuilderFactory.newInstance();
    
    // Prevent XML External Entity Injection (XXE)
    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    
    DocumentBuilder         dBuilder        = dbFactory.newDocumentBuilder();
    Document                doc             = dBuilder.parse(tfaCronFile);

    doc.getDocumentElement().normalize();
    
    NodeList elemList = doc.getElementsByTagName("cron");
    
    String  id    = null;
    String  expr  = null;
    String  command = null;
    
      for (int i = 0; i < elemList.getLength(); ++i) {
  
        Node nNode = elemList.item(i);

      if (nNode.getNodeType() == Node.ELEMENT_NODE) {
        Element eElement  = (Element) nNode;

        id              = eElement.getAttribute("id");
        expr            = eElement.getAttribute("expr");
        command         = eElement.getAttribute("command");
        // Only cron elements whose id, expr and command are all non-empty are kept, each as a
        // three-element array.
        if ((id != null && id.length() > 0) && 
            (expr != null && expr.length() > 0) && 
            (command != null && command.length() > 0))
        {
          String cronEntry[] =  { id, expr, command };
          Global.cronList.add(cronEntry);
          TFACLogger.isalogger.debug("tfa cron id = ("+id+"), expr = ("+expr+"), command = ("+command+")");
        }  
      }
      }
    } catch(Exception e) {
    TFACLogger.isalogger.error("Global, exception : "+e.getMessage()+" when reading tfactldbutlcron catalog.");
    if (action != null) 
    {
      action.setActionFailed("Error when reading catalog");
      action.store();
    }
      return false;
    }

    /*-------- orachk variables -------*/
    // do not read orachk config if this is not master node
  if (Global.master_node != null && !Global.master_node.equalsIgnoreCase(myHostName)) 
    {
      // Nodes other than the master skip the store files but still return true. When
      // Global.master_node is unset, every node reads them.
      TFACLogger.isalogger.info("Not Running Orachk commands as it is not a Master Node");
    return true;
  }

  String  commonDataDir   = Properties.commonDataDir;
  String  dataDir         = Properties.dataDir;
  

  String  ahf_home        = Properties.ahfHome;
  String  binDir          = ahf_home + File.separator + "bin" + File.separator;
  
  String  storeFile       = null;
  String  restStoreFile   = null;
  String  orachkSchedCmd  = null;
  
    /* get name of autorun store file */
    if (!Properties.isExadata()) 
  {
      // The platform test picks the command name under the bin directory and the matching store
      // file names: the config one under commonDataDir and the rest one under dataDir.
      orachkSchedCmd    = binDir + "orachk";
    storeFile         = commonDataDir+File.separator+"config"+File.separator+"orachk.daemon.store";
    restStoreFile     = dataDir+File.separator+"rest"+File.separator+"ords"+File.separator+"orachk.daemon.store";
    } 
  else 
  {
      orachkSchedCmd  = binDir + "exachk";
    storeFile         = commonDataDir+File.separator+"config"+File.separator+"exachk.daemon.store";
    restStoreFile     = dataDir+File.separator+"rest"+File.separator+"ords"+File.separator+"exachk.daemon.store";
  }
  
  /*
   * Both the regular and the rest autorun store files can be present, so both are read if they exist.
   */
  List<String> matchingStoreFileList = new ArrayList<String>();
  
  // Missing store files are skipped. When both exist, the config file is read before the rest
  // file.
  File autorunStoreFile = new File(storeFile); 
  if (autorunStoreFile.exists()) { 
    matchingStoreFileList.add(storeFile);
  }
  
  File restAutorunStoreFile = new File(restStoreFile); 
  if (restAutorunStoreFile.exists()) { 
    matchingStoreFileList.add(restStoreFile);
  }
  
  for (String matchingStoreFile : matchingStoreFileList)
  {  
    /*
     * Use the JSONUtil functions to read out the contents of each store file and
     * skip it if it is empty.
     */ 
    String storeFileStr = JSONUtil.jsonFileToString(matchingStoreFile);
    
    TFACLogger.isalogger.debug("orachk processing storeFile "+matchingStoreFile);
    
    // A file with empty or invalid JSON content is skipped without failing the method.
    if (storeFileStr != null && storeFileStr.length() > 0)
    {
      TFACLogger.isalogger.debug("orachk json data : "+storeFileStr);
      
      if (JSONUtil.isJSONValid(storeFileStr) == true)
      {
        TFACLogger.isalogger.debug("orachk json file is valid");

        HashMap <String, String>  orachkJSONFile = null;
        orachkJSONFile = JSONUtil.getJSONFields(storeFileStr);
        
        TFACLogger.isalogger.debug("orachk json file entries : "+orachkJSONFile.entrySet());
        
        // Keys are matched by prefix, ignoring case, so only the autorun id entries are parsed.
        String ORACHK_AUTORUN_ID_REGEX = "^AUTORUN_ID_";
        Pattern autorunIdPattern = Pattern.compile(ORACHK_AUTORUN_ID_REGEX, Pattern.CASE_INSENSITIVE);
        
        String  entryKey = null;
        String  entryVal = null;
        
        for (String key : orachkJSONFile.keySet())
        {
          Matcher autorunIdMatcher = autorunIdPattern.matcher(key);
          
          if(autorunIdMatcher.find())
          {
            entryKey = key;
            entryVal = orachkJSONFile.get(key);
            TFACLogger.isalogger.debug("orachk key = "+entryKey+", val = "+entryVal);
            
            // example store file line: AUTORUN_ID_1 = 939680420 : 1,3,5,7,8,3,9 : -profile oratier1 -o sh,nosorted -noreportupload -skipcerts -dbnames "";
            String ORACHK_VALUE_REGEX = "(.*?)\\s*:\\s*(.*?)\\s*(-.*?)\\s*:(.*)";
            Pattern autorunValuePattern = Pattern.compile(ORACHK_VALUE_REGEX);
            // The pattern takes the text before the first colon as the name and a segment that
            // starts with a dash and ends before a later colon as the arguments. Everything in
            // between becomes the middle group, and text after that colon is dropped. A value with
            // no dash-led segment followed by a colon does not match and is skipped.
            Matcher autorunValueMatcher = autorunValuePattern.matcher(entryVal);
            
            if (autorunValueMatcher.find())
            {
              String cronName = autorunValueMatcher.group(1);
              String cronVal  = autorunValueMatcher.group(2);
              String cronArgs = autorunValueMatcher.group(3);
              // The command line is the command path, then the arguments, then the name after
              // -autorun_id. For example, name A with arguments -x gives "<bin path><command> -x
              // -autorun_id A". These entries are four-element arrays, unlike the three-element
              // catalog entries.
              String cronEntryVal = orachkSchedCmd+" "+cronArgs+" -autorun_id "+cronName;
              
              String orachkEntry[] =  { cronName, cronVal, cronArgs, cronEntryVal };
              Global.cronList.add(orachkEntry);
              
              TFACLogger.isalogger.debug("storeFile="+matchingStoreFile+", orachk cronName = ("+cronName+"), cronVal = ("+cronVal+"), cronArgs = ("+cronArgs+"), orachkSchedCmd = ("+orachkSchedCmd+")");
            }  
          }
        }
      }
    }
  }
  return true;
}

  /**
   * Returns the index of the first slot in ActionThreads that is null or TERMINATED, waiting on
   * this object's monitor in 5-second steps until one frees up. It returns -1 when the handler is
   * stopped or interrupted meanwhile.
   */
  private int getThreadSlot() {
    
    int done = 0;
    int slot = -1;
    
    // The scan restarts from slot 0 on every round, so the lowest free slot is always the one
    // returned.
    while (done == 0 && stopThread == false) {
      for (int i=0; i < ActionThreads.length; i++) {
        // A terminated thread's slot is reused without being cleared. The caller overwrites it
        // when it stores the new thread.
        if (ActionThreads[i] == null || ActionThreads[i].getState() == Thread.State.TERMINATED) {
          slot = i;
          done = 1;
          TFACLogger.logger.debug("Got a thread");
          break;
        }
      }
      if (done == 0) {
        TFACLogger.logger.debug("Did not get a thread on this loop");
        
        try
        {
          /*
           * Wake up every 5 seconds to see if a thread has become available
           */
          synchronized (this)
          {
            wait(5000L);
          }
        }
        catch (InterruptedException e)
        {
          // An interrupt ends the handler, as it does during the wait between passes.
          e.printStackTrace();
          stopThread = true;
          interruptAllThreads();
        }
      }
    }
    
    TFACLogger.logger.debug("Returning Thread .. Number is : " + slot);
    return slot;
  }
  
  /**
   * Interrupts each live thread held in the slots, skipping empty slots and finished threads. It
   * is called from stopThread() and whenever this thread or getThreadSlot is interrupted.
   */
  private void interruptAllThreads() {
    
    TFACLogger.logger.debug("Inside interruptAllThreads, ActionThreads count : "
          + ActionThreads.length);
      
    for (Thread t : ActionThreads) {
      TFACLogger.logger.debug("Inside interruptAllThreads ... " + t);
         
      if (t != null && t.isAlive())
      {
        TFACLogger.logger.debug("Interrupting thread " + t.getName());
        t.interrupt();
      }
    }
    
    
  }
  
  /**
   * Sends one line to the receiver named in the rconfig properties file and returns the single
   * reply line. It returns "FAIL" when reading the file, the properties, the port or the
   * connection fails. A connection closed before any reply yields null.
   */
  private String sendMessageToReceiverFromRoot(String msg)
  {
    String returnString = "FAIL"; //assume failure until proven otherwise
    
    PrintWriter out = null;
    BufferedReader in = null;
    SSLSocket socket = null;
    FileInputStream rconfigIn = null;
    
    java.util.Properties rconfigProp = new java.util.Properties();
    String rconfigPropertiesFile = Properties.rconfigPropertiesFile;
    
    try
    {
      String cname;
      String rhost;
      String rport;
      String collectorKey;
          
      rconfigIn = new FileInputStream(rconfigPropertiesFile);
      if (rconfigIn != null) 
      {
        TFACLogger.logger.debug("loaded rconfig.prop");
          rconfigProp.load(rconfigIn); //load property file for parsing
      }
      else 
      {
      TFACLogger.logger.debug("Could not load "+rconfigPropertiesFile);
      }

      // r.cname, r.host and r.port are all needed. A missing port throws when it is trimmed, and
      // the method then returns "FAIL".
      cname  = rconfigProp.getProperty("r.cname");
      rhost  = rconfigProp.getProperty("r.host");
      rport  = rconfigProp.getProperty("r.port");
      // The collector key is looked up by the receiver's cname in RGlobal.collectorKeys and passed
      // along to authenticate the connection.
      collectorKey = RGlobal.collectorKeys.get(cname);
      
      socket = SocketManager.getAuthenticatedSocketConnectionR(cname, rhost, Integer.parseInt(rport.trim()), collectorKey);

      if(socket == null) 
      {
        TFACLogger.logger.debug("Failed to get secure socket connection to receiver from ActionHandler");
        return "FAIL";
      }
    
        // The writer's autoflush sends the line at println. readLine then blocks until the
        // receiver answers or closes the connection.
        out = new PrintWriter(socket.getOutputStream(), true);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out.println(msg);
        returnString = in.readLine();
    }
    catch(IOException ex)
    {
        TFACLogger.logger.debug("ActionHandler : IOException in sending message to ReceiverMessageHandler thread");
        ex.printStackTrace();
    }
    catch(Exception ex)
    {
        TFACLogger.logger.debug("ActionHandler : Exception in sending message to ReceiverMessageHandler thread");
        ex.printStackTrace();
    }
      finally
      {
        // The four resources are closed in order. An IOException from one close skips the closes
        // after it and is only logged.
        try
        {
          if(null != out)
          {
            out.close();
          }
          if(null != in)
          {
            in.close();
          }
          if(null != socket)
          {
            socket.close();
          }
          if(null != rconfigIn)
          {
            rconfigIn.close();
          }
        }
        catch(IOException e)
        {
          TFACLogger.logger.error("ActionHandler : Exception while closing resources: "+e.getMessage());
        }
      }
    
    return returnString;
  }

}
