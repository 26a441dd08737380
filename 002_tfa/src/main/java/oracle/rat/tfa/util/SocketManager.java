/*
 * Opens TLS client sockets that trust whatever the given trust store holds. On top of that it runs
 * a one-line name-and-key exchange with the receiver. Failures are logged and turned into a null
 * result instead of being thrown, so callers must check for null.
 */
package oracle.rat.tfa.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL client connections to other nodes and to the receiver. Both calls return null when no
 * connection is made.
 */
public class SocketManager
{
  public static SSLSocket getSecureSocketConnection(String host, int port, String trustStorePath, String trustStorePassword)
  {
    try
    {
      KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
      try (InputStream in = new FileInputStream(trustStorePath))
      {
        ks.load(in, trustStorePassword.toCharArray());
      }
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(ks);
      // No key managers are passed, so no client certificate is offered, and trust rests only on
      // the loaded store.
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(null, tmf.getTrustManagers(), null);
      SSLSocket sock = (SSLSocket) ctx.getSocketFactory().createSocket();
      // The connect gives up after 5000 ms. startHandshake is called here so that certificate
      // problems surface inside this try rather than on first use.
      sock.connect(new InetSocketAddress(host, port), 5000);
      sock.startHandshake();
      return sock;
    }
    catch (Exception e)
    {
      TFACLogger.logger.debug("No secure connection to " + host + ":" + port + " : " + e);
      return null;
    }
  }

  /**
   * Connects to the receiver and presents "<cname>:<collectorKey>"; the receiver answers OK when
   * it knows the collector.
   */
  public static SSLSocket getAuthenticatedSocketConnectionR(String cname, String host, int port, String collectorKey)
  {
    SSLSocket sock = getSecureSocketConnection(host, port, Properties.trustStore, Properties.trustStorePassword);
    if (sock == null)
    {
      return null;
    }
    try
    {
      // The writer flushes on println, so the line goes out at once. The streams are not closed,
      // because closing them would close the socket that is handed back.
      new PrintWriter(sock.getOutputStream(), true).println(cname + ":" + collectorKey);
      // Anything but exactly OK counts as a refusal, including an end of stream that yields null.
      if ("OK".equals(new BufferedReader(new InputStreamReader(sock.getInputStream())).readLine()))
      {
        return sock;
      }
      TFACLogger.logger.info("Receiver refused collector " + cname);
      sock.close();
    }
    catch (Exception e)
    {
      TFACLogger.logger.debug("Receiver authentication failed : " + e);
    }
    return null;
  }
}
