/*
 * Builds a form for buying the game (mode 1) or for sending an SMS to a friend (mode 2), then
 * handles its commands and those of the follow-up forms. The forms it opens use this object as
 * their listener, so commandAction handles every step. "Buy" opens a warning form, and that form's
 * OK starts sending. "Send" reads the friend's number and the message text and starts sending at
 * once. smsText and smsNumber are static, so the values that mode 2 writes stay in place for later
 * forms.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

final public class PurchaseForm extends Form implements CommandListener {
  /**
   * Labels are kept as fields because commandAction compares them by reference (==) with the
   * labels of the Commands built from these same strings.
   */
  private final String backLabel = Strings.get("back");
  private final String buyLabel  = Strings.get("buy");
  private final String sendLabel = Strings.get("send");

  public static String smsText = "xxx";
  public static String smsNumber = "yyy";
  public static String ellipsis = "...";
  public static boolean sendEnabled = true;


 //Mode: 1 = purchase, 2 = send to a friend
  private int mode;

  private GameMain game;
  private static TextField friendField;


  public PurchaseForm(GameMain gmIn, int modeIn, String signText) {
    super(signText);

    game = gmIn;
    mode = modeIn;
    // The order command is added only when sending is enabled and the WMA class can be loaded;
    // otherwise the form offers only Back.
    boolean enableOrder = sendEnabled && isSmsSupported();

    // Any other mode adds no items and no commands, leaving only the title and the listener.
    switch (mode) {
      case 1: buildBuyForm(enableOrder);  break;
      case 2: buildFriendForm(enableOrder);  break;
    }

   //commandListener for user input handling
    setCommandListener(this);
  }

      //Init purchase form
  private void buildBuyForm(boolean enableOrder) {

    StringBuffer sb = new StringBuffer();

    sb.append(Strings.get("game_buy_1"));
    if (enableOrder) {
      sb.append(' ');
      sb.append(Strings.get("game_buy_press"));
    }
    sb.append(' ');
    sb.append(Strings.get("game_buy_2"));
    sb.append(' ');
    sb.append(smsText);
    sb.append(' ');
    sb.append(Strings.get("game_buy_3"));
    sb.append(' ');
    sb.append(smsNumber);
    sb.append(".\n");
    append(sb.toString());
    append(ellipsis);


    if (enableOrder)
      addCommand(new Command(buyLabel, Command.OK, 1));
    addCommand(new Command(backLabel, Command.BACK, 1));
  }

  private void buildFriendForm(boolean enableOrder) {
    StringBuffer sb = new StringBuffer();
    sb.append(Strings.get("friend_text"));

    // The field takes at most 12 characters and only phone-number input.
    friendField = new TextField(Strings.get("friend_label"), "", 12, TextField.PHONENUMBER);

    append(sb.toString());
    append(friendField);

    if (enableOrder)
      addCommand(new Command(sendLabel, Command.OK, 1));
    addCommand(new Command(backLabel, Command.BACK, 1));
  }

  private void showOrderWarning() {
    Form warn_f = new Form(Strings.get("order_warn_title"));
    warn_f.append(Strings.get("order_warn"));
    warn_f.addCommand(new Command("OK", Command.OK, 1));
    warn_f.addCommand(new Command(backLabel, Command.BACK, 2));
    warn_f.setCommandListener(this);
    GameMain.show(warn_f);
  }

  private void showOrderSent() {
    // For a mode other than 1 or 2, the form shows empty text.
    String sText = "";
    switch (mode) {
      case 1: sText = Strings.get("order_sended"); break;
      case 2: sText = Strings.get("order_sended1"); break;
    }
    Form succes_f = new Form(Strings.get("order_sended_title"));
    succes_f.append(sText);
    succes_f.addCommand(new Command(backLabel, Command.BACK, 1));
    succes_f.setCommandListener(this);
    GameMain.show(succes_f);
  }

  private void showOrderFailed() {
    Form failed_f = new Form(Strings.get("order_failed_title"));
    failed_f.append(Strings.get("order_failed"));
    failed_f.addCommand(new Command(backLabel, Command.BACK, 1));
    failed_f.setCommandListener(this);
    GameMain.show(failed_f);
  }

  private void startSending() {
    Thread sender = new Thread() {
      public final void run() {
        Form progressForm = new Form(Strings.get("order_progress"));
        // The gauge's maximum of 60 matches the 60 one-second steps of the wait loop below.
        Gauge gauge = new Gauge("", false, 60, 0);
        progressForm.append(gauge);
        GameMain.show(progressForm);

      //send the message...
        SmsSender smsSender = new SmsSender(smsNumber, smsText);
        smsSender.send();
        //...and wait for its result, at most 60 seconds
        int wait = 0;
        // The post-increment gives exactly 60 passes: the first pass waits 1 s and sets the gauge
        // to 1. The loop ends early once the sender thread has died and reported it finished, or
        // when interrupted.
        while (wait++ < 60) {
          // wait() needs the monitor it waits on, here the anonymous Thread itself.
          try { synchronized(this) { wait(1000); } }
          catch (InterruptedException ie) { break; } //aborted if InterruptedException
          gauge.setValue(wait);

          if (!smsSender.isAlive() && smsSender.finished) break;
        }
        // Whether the loop ended early or ran to its limit, the succeeded flag alone chooses the
        // result form.
        if (smsSender.succeeded) showOrderSent();
        else showOrderFailed();
      }
    };
    sender.start();
  }

  /**
   * Any exception, such as ClassNotFoundException, counts as no SMS support.
   */
  private static boolean isSmsSupported() { //WMA classes present?
    try { Class.forName("javax.wireless.messaging.Message"); }
    catch (Exception e) { return false; }
    return true;
  }

  public final void commandAction(Command c, Displayable d) {
    if (c.getLabel() == backLabel) {
      GameMain.show(game.previousScreen);
      return;
    }
    if (c.getLabel() == buyLabel) {
      showOrderWarning();
      return;
    }
    // The "OK" literal here and in showOrderWarning is the same interned String, so the reference
    // test matches.
    if (c.getLabel() == "OK") {
      startSending();
      return;
    }
    if (c.getLabel() == sendLabel) {
      // The message text comes from the "Friend-Text" application property, falling back to the
      // localized "sms_text" string when the property is not set.
      smsText = GameMain.getInstance().midlet.getAppProperty("Friend-Text");
      if (smsText == null)
        smsText = Strings.get("sms_text");
      // friendField is static and is set only by buildFriendForm, which is the only form that adds
      // the Send command.
      smsNumber = friendField.getString().trim();
      startSending();
      return;
    }
  }

}
