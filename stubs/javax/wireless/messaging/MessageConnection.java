/*
 * Stand-in for the phone's messaging API (WMA, JSR-120), which MicroEmulator lacks: only the
 * members the game calls. Not part of the game's JAR.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
  String TEXT_MESSAGE = "text";

  /**
   * WMA also offers newMessage(type, address); absent here.
   */
  Message newMessage(String type);

  void send(Message msg) throws IOException;
}
