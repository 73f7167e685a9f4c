package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Sends one text message through the phone's messaging (WMA) in its own thread. */
public final class SmsSender extends Thread {
  public volatile boolean finished = false;
  public volatile boolean succeeded = false;
  private final String number;
  private final String text;

  public SmsSender(String number, String text) {
    this.number = number;
    this.text = text;
  }

  public void send() {
    start();
  }

  public void run() {
    MessageConnection connection = null;
    try {
      connection = (MessageConnection) Connector.open("sms://" + number);
      TextMessage msg = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
      msg.setPayloadText(text);
      connection.send(msg);
      succeeded = true;
    } catch (Exception e) {
      Log.error("SMS not sent: " + e);
    } finally {
      try {
        if (connection != null)
          connection.close();
      } catch (Exception e) {
      }
      // Set in finally and after succeeded, so finished turns true on success and on failure
      // alike.
      finished = true;
    }
  }
}
