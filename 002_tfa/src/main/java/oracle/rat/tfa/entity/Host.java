/*
 * Resolves the local host name once, when built, and falls back to "localhost" if the lookup
 * throws.
 */
package oracle.rat.tfa.entity;

import java.net.InetAddress;

/**
 * This host.
 */
public class Host
{
  private String hostname;

  public Host()
  {
    try
    {
      hostname = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e)
    {
      hostname = "localhost";
    }
  }

  public String getHostname() { return hostname; }
}
