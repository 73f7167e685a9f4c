package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * A game between two phones over Bluetooth (JSR-82, btspp). One phone creates the game and waits
 * to be joined; the other looks for the phones nearby ({10}) and joins one. Once joined (state 7)
 * each message goes to the peer as a length byte and its bytes, and each message of the peer goes
 * to the Dispatcher.
 */
public final class BluetoothConnection extends Session {
  /** The short UUID of the game's service. */
  static final int SERVICE = 822;

  private final GameMain controller;
  private final DiscoveryAgent agent;
  private final Search search = new Search();
  private StreamConnectionNotifier notifier;
  private StreamConnection stream;
  private DataInputStream in;
  private DataOutputStream out;
  /** This phone created the game (and plays White). */
  boolean creator;
  /** A saved game to go on with once a phone has joined. */
  byte[] saved = null;

  public BluetoothConnection(GameMain controller) throws IOException {
    this.controller = controller;
    agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
    // State 2 until a link is open; 7 while joined; 0 once closed or the peer is lost.
    connectionState = 2;
  }

  public void send(byte[] msg) {
    // Only message 10 is handled here: it starts a search for phones instead of going to the peer.
    // Every other message is left to Session's send.
    if (msg[0] != 10) {
      super.send(msg);
      return;
    }
    // look for the phones nearby, then list them
    search.found.removeAllElements();
    try {
      // The list was emptied first, so it holds only the phones this inquiry finds.
      // Search.inquiryCompleted shows it.
      agent.startInquiry(DiscoveryAgent.GIAC, search);
    } catch (IOException e) {
      new Log(GameMain.getDisplay(), Strings.get("error"), Strings.get("bt_err"));
    }
  }

  /**
   * Synchronized so the length byte and bytes of two messages never interleave. Does nothing
   * before a link is open. The length is one byte, matching readUnsignedByte on the peer, so a
   * message must be under 256 bytes.
   */
  protected synchronized void transmit(byte[] msg) {
    if (out == null)
      return;
    try {
      out.writeByte(msg.length);
      out.write(msg);
      out.flush();
    } catch (IOException e) {
      Log.error("bt send: " + e);
    }
  }

  /** Creates a game: waits in a thread of its own for a phone to join it. */
  public void create() {
    creator = true;
    // acceptAndOpen blocks until a phone joins, so the wait runs off the caller's thread.
    new Thread() {
      public void run() {
        try {
          LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
          notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:"
              + new UUID(SERVICE).toString() + ";name=" + GameState.localName);
          opened(notifier.acceptAndOpen());
          // The joining phone gets this as message 16 and starts its game with the creator's name.
          transmit(nameMessage());
        } catch (IOException e) {
          Log.print("bt create: " + e);
        }
      }
    }.start();
  }

  /** Joins the game waiting on the phone with the address. */
  public void connect(String address, int service) {
    creator = false;
    try {
      // The search object is the lock. Taking it before searchServices means the synchronized
      // serviceSearchCompleted can't notify before wait has released it. serviceUrl is reset so a
      // search that finds nothing is noticed.
      synchronized (search) {
        search.serviceUrl = null;
        // The address must be one found by an inquiry; devices is never emptied, so phones from
        // earlier inquiries stay in it.
        agent.searchServices(null, new UUID[] {new UUID(service)}, (RemoteDevice) search.devices.get(address), search);
        search.wait();
      }
      // With no record found serviceUrl stays null, and joining fails with the no-game message.
      if (search.serviceUrl == null)
        throw new IOException("no game");
      opened((StreamConnection) Connector.open(search.serviceUrl));
    } catch (Exception e) {
      Log.error("bt connect: " + e);
      new Log(GameMain.getDisplay(), Strings.get("error"), Strings.get("bt_no_game"));
    }
  }

  /**
   * State 7 is set only after both streams are open, since transmit and the receive loop use them.
   */
  private void opened(StreamConnection s) throws IOException {
    stream = s;
    in = s.openDataInputStream();
    out = s.openDataOutputStream();
    connectionState = 7;
    new Thread() {
      public void run() {
        receive();
      }
    }.start();
  }

  /** Tells the peer this player's name (message 16). */
  byte[] nameMessage() {
    byte[] name = GameState.localName.getBytes();
    byte[] msg = new byte[name.length + 1];
    msg[0] = 16;
    System.arraycopy(name, 0, msg, 1, name.length);
    return msg;
  }

  /** Reads the peer's messages. */
  private void receive() {
    try {
      while (connectionState == 7) {
        // Each message is a length byte (0-255) and that many bytes; the first byte is the code
        // passed to the Dispatcher.
        byte[] msg = new byte[in.readUnsignedByte()];
        in.readFully(msg);
        Dispatcher.dispatch(msg[0], msg);
      }
    } catch (IOException e) {
      // A closed or failed link ends the loop and marks the connection closed.
      connectionState = 0;
    }
  }

  public void disconnect() {
    // State 0 comes first, so the receive loop stops instead of reading again.
    connectionState = 0;
    try {
      // the link closes once its streams are closed too
      if (stream != null) {
        in.close();
        out.close();
        stream.close();
      }
      if (notifier != null)
        notifier.close();
    } catch (IOException e) {
    }
    stream = null;
    notifier = null;
    out = null;
  }

  /** The search for the phones nearby and for the game on one of them. */
  private final class Search implements DiscoveryListener {
    final Hashtable devices = new Hashtable();
    final Vector found = new Vector();
    String serviceUrl;

    /**
     * Called for each phone found. Its list line is the address, a space, then the name, or just
     * the address and a space where the name can't be read. Passing false lets a cached name be
     * used without asking the device.
     */
    public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
      devices.put(device.getBluetoothAddress(), device);
      String name;
      try {
        name = device.getFriendlyName(false);
      } catch (IOException e) {
        name = "";
      }
      found.addElement(device.getBluetoothAddress() + " " + name);
    }

    public void inquiryCompleted(int discType) {
      String[] items = new String[found.size()];
      found.copyInto(items);
      controller.showJoinList(items);
    }

    public void servicesDiscovered(int transID, ServiceRecord[] records) {
      // Only the first record is used. The URL asks for no authentication or encryption, and false
      // means this phone needn't be master.
      serviceUrl = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    /**
     * Synchronized because notifyAll must hold the lock that connect waits on.
     */
    public synchronized void serviceSearchCompleted(int transID, int respCode) {
      notifyAll();
    }
  }
}
