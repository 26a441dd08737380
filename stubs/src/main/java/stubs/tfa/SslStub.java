package stubs.tfa;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in server base for the diagnostics daemon's peers (another node's daemon, the receiver):
 * an SSL listener on 127.0.0.1 with the key pair of a PKCS12 keystore, one connection at a time.
 * Run one by hand with
 *   node <port> <keystore> <password> <zipdir>   or
 *   receiver <port> <keystore> <password> <cname>:<key> <repository>
 */
public abstract class SslStub implements Closeable
{
  private final SSLServerSocket server;

  protected SslStub(int port, String keyStore, String password) throws Exception
  {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore))
    {
      ks.load(in, password.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, password.toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this::serve, getClass().getSimpleName());
    t.setDaemon(true);
    t.start();
  }

  public int getPort()
  {
    return server.getLocalPort();
  }

  private void serve()
  {
    while (!server.isClosed())
    {
      try (Socket s = server.accept();
           BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
           PrintWriter out = new PrintWriter(s.getOutputStream(), true))
      {
        handle(in, out);
      }
      catch (Exception e)
      {
        if (!server.isClosed())
        {
          e.printStackTrace();
        }
      }
    }
  }

  protected abstract void handle(BufferedReader in, PrintWriter out) throws IOException;

  public void close() throws IOException
  {
    server.close();
  }

  public static void main(String[] args) throws Exception
  {
    if (args[0].equals("node"))
    {
      new NodeDaemonStub(Integer.parseInt(args[1]), args[2], args[3], new File(args[4]));
    }
    else
    {
      new ReceiverStub(Integer.parseInt(args[1]), args[2], args[3], args[4], new File(args[5]));
    }
    System.out.println("listening on 127.0.0.1:" + args[1]);
    Thread.sleep(Long.MAX_VALUE);
  }
}
