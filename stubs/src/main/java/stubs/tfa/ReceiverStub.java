package stubs.tfa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the receiver that processes finished collections. A collector first sends
 * "<cname>:<key>" and gets OK if it is the known collector; then it sends
 * "<host>:processcollection:<collectionid>". The receiver unzips every zip of
 * <repository>/<collectionid> into <repository>/<collectionid>/processed and answers DONE, or
 * FAIL for another message.
 */
public class ReceiverStub extends SslStub
{
  public final List<String> received = new CopyOnWriteArrayList<String>();
  private final String collector;
  private final File   repository;

  public ReceiverStub(int port, String keyStore, String password, String collector, File repository) throws Exception
  {
    super(port, keyStore, password);
    this.collector  = collector;
    this.repository = repository;
  }

  protected void handle(BufferedReader in, PrintWriter out) throws IOException
  {
    if (!collector.equals(in.readLine()))
    {
      out.println("DENIED");
      return;
    }
    out.println("OK");
    String msg = in.readLine();
    if (msg == null)
    {
      return;
    }
    received.add(msg);
    String[] parts = msg.split(":", 3);
    if (parts.length < 3 || !parts[1].equals("processcollection"))
    {
      out.println("FAIL");
      return;
    }
    File dir = new File(repository, parts[2]);
    File processed = new File(dir, "processed");
    processed.mkdirs();
    File[] zips = dir.listFiles((d, n) -> n.endsWith(".zip"));
    for (File z : zips == null ? new File[0] : zips)
    {
      try (ZipInputStream zin = new ZipInputStream(new FileInputStream(z)))
      {
        for (ZipEntry e; (e = zin.getNextEntry()) != null; )
        {
          Files.copy(zin, new File(processed, new File(e.getName()).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    out.println("DONE");
  }
}
