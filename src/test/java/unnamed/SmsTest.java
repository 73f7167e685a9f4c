/*
 * Sends a recommendation through the menu and checks the screen shown after it, and on success the
 * line the SMS connection prints. send fills the PurchaseForm's number field, captures System.out
 * while Send runs and restores it in the finally block even if the wait fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.*;

/** Recommend by SMS. */
public class SmsTest extends Phone {

  static String send(String number) {
    home();
    choose("recommend");
    showsA(PurchaseForm.class);
    ((TextField) ((Form) current()).get(1)).setString(number);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      command("Send");
      waitFor(() -> current() instanceof Form && ((Form) current()).getTitle().toLowerCase().endsWith("sent"));
    } finally {
      System.setOut(out);
    }
    return printed.toString();
  }

  @Test
  public void recommendSendsTheTextToTheFriend() {
    String printed = send("5551234");
    assertEquals("Sent", current().getTitle());
    assertEquals("Your message was sent.", text());
    assertTrue(printed, printed.contains("SMS to 5551234: Try this backgammon game on your phone!"));
    command("Back");
    shows(GameMain.canvas);
  }

  @Test
  public void anEmptyNumberFailsTheSend() {
    // An empty number leaves the SMS connection nothing to send to, so the send fails.
    send("");
    assertEquals("Not sent", current().getTitle());
    assertEquals("The message could not be sent.", text());
  }
}
