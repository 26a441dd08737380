/*
 * A shared map from collector name to key, filled by TFAMain from tfa.collector.
 */
package oracle.rat.tfa.receiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Receiver settings: the key of each collector, by collector name.
 */
public class RGlobal
{
  public static Map<String, String> collectorKeys = new HashMap<String, String>();
}
