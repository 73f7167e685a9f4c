/*
 * Stand-in for the phone's SMS sending: the "sms" protocol that MicroEmulator's Connector looks up
 * as org.microemu.cldc.sms.Connection. It prints each message it is given (number and text) to
 * the console; a message without a number fails to send. Not part of the game's JAR.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
  private String number = "";

  public javax.microedition.io.Connection open(String name) throws IOException {
    Connection c = new Connection();
    c.number = name.substring(name.indexOf("//") + 2);
    return c;
  }

  /**
   * Type ignored, always text; WMA rejects unknown types.
   */
  public Message newMessage(String type) {
    return new TextMessage() {
      private String text = "";

      public void setPayloadText(String t) {
        text = t;
      }

      public String getPayloadText() {
        return text;
      }
    };
  }

  public void send(Message msg) throws IOException {
    if (number.length() == 0)
      throw new IOException("no number to send to");
    System.out.println("SMS to " + number + ": " + ((TextMessage) msg).getPayloadText());
  }

  public void close() {
  }
}
