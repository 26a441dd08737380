package stubs.tfa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the diagnostics daemon of another node. It reads the one-line collection request
 * that the root sends ("...:<collectionid>"), keeps it, and builds that node's zip for the
 * collection, <zipdir>/node.<collectionid>.zip, holding the request.
 */
public class NodeDaemonStub extends SslStub
{
  public final List<String> received = new CopyOnWriteArrayList<String>();
  private final File zipDir;

  public NodeDaemonStub(int port, String keyStore, String password, File zipDir) throws Exception
  {
    super(port, keyStore, password);
    this.zipDir = zipDir;
  }

  protected void handle(BufferedReader in, PrintWriter out) throws IOException
  {
    String request = in.readLine();
    if (request == null)
    {
      return;
    }
    received.add(request);
    String collectionId = request.substring(request.lastIndexOf(':') + 1).trim();
    zipDir.mkdirs();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(zipDir, "node." + collectionId + ".zip"))))
    {
      zip.putNextEntry(new ZipEntry("request.txt"));
      zip.write(request.getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
    }
  }
}
