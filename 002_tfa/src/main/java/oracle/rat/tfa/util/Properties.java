/*
 * Process-wide static settings with no loading of their own. SocketManager reads its trust store
 * and password from here, so these must be set before it is used.
 */
package oracle.rat.tfa.util;

/**
 * Settings of this TFA install, filled at start.
 */
public class Properties
{
  public static String  tfaHome;
  public static String  dataDir;
  public static String  commonDataDir;
  public static String  ahfHome;
  public static String  trustStore;
  public static String  trustStorePassword;
  public static String  rconfigPropertiesFile;
  public static String  envType;
  public static String  simEnvType;
  public static String  simATP;
  public static boolean tfaOnFARM;
  public static boolean exadata;

  public static boolean isTFAOnFARM() { return tfaOnFARM; }
  public static boolean isExadata() { return exadata; }
}
