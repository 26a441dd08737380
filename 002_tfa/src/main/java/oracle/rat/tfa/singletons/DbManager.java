/*
 * One eager, shared instance opens a transactional environment and an entity store named TFAStore
 * in a directory, hands them out and closes them; open must come before any getter is used.
 */
package oracle.rat.tfa.singletons;

import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.StoreConfig;

import java.io.File;

/**
 * The transactional Berkeley DB JE environment and entity store of the daemon.
 */
public class DbManager
{
  private static final DbManager instance = new DbManager();

  private Environment env;
  private EntityStore store;

  public static DbManager getInstance() { return instance; }

  public void open(File dir)
  {
    // Creates the directory and its parents when they are missing, because the environment's home
    // must exist.
    dir.mkdirs();
    EnvironmentConfig envConfig = new EnvironmentConfig();
    envConfig.setAllowCreate(true);
    envConfig.setTransactional(true);
    env = new Environment(dir, envConfig);
    StoreConfig storeConfig = new StoreConfig();
    storeConfig.setAllowCreate(true);
    storeConfig.setTransactional(true);
    store = new EntityStore(env, "TFAStore", storeConfig);
  }

  public void close()
  {
    // The store is closed before the environment it lives in.
    store.close();
    env.close();
  }

  public EntityStore getEntityStore() { return store; }
  public Environment getEnvironment() { return env; }
  /**
   * False before open, and after the environment has been closed or has become invalid.
   */
  public boolean isEnvironmentValid() { return env != null && env.isValid(); }
}
