package unnamed;

import javax.microedition.lcdui.Graphics;

// "More games" / send-to-a-friend screen: the friend's number is typed in TextInputScreen and the game's WAP link from sms.ini goes to it by SMS.
public final class WapLinkScreen extends Tweener implements Listener {

	// Events; 0 is the button of the result popup shown by SmsSendTask
	private static final int actionResultSeen = 0;
	private static final int actionNumber = 1;
	private static final int actionBack = 2;

	// Singleton
	private static WapLinkScreen instance = null;
	public static WapLinkScreen getInstance() {
		if (instance == null) instance = new WapLinkScreen();
		return instance;
	}

	Menu menu = null;
	// Set by SmsSendTask: true when the last send went through
	boolean sending = false;
	private String number = "";
	private TextInputScreen numberInput = null;

	private WapLinkScreen() {
	}

	// Show the screen (from More -> More games, or from SmsShop's bonus option)
	public final void enter() {
		if (menu == null) {
			menu = new Menu(this);
			menu.showOverlay(Strings.back, 42, actionBack);
			menu.addItem(Strings.bonusOptionText, actionNumber);
		}
		menu.reset();
		// Cleared on every entry, so a send from an earlier visit cannot end this visit when its
		// result popup is closed.
		sending = false;
		jumpTo(0);
	}

	public final boolean isSending() { return sending; }
	public final String getNumber() { return number; }

	public final void onUpdate(long delta) {
		// TextInputScreen's own check has refused a bad number before it is ready
		if (numberInput != null && numberInput.isReady()) {
			number = numberInput.takeResult();
			menu.showPopup(Strings.sendingText, -1, -1, -1, -1);
			// sms.ini is read again for every send, and the link sent is its WAP-Games entry.
			SmsSender.configure(number, IniReader.load("sms.ini", ':').get("WAP-Games"));
			// The send runs on its own thread, so the frame loop keeps ticking the menu and the
			// sending popup meanwhile.
			new Thread(new SmsSendTask(this)).start();
		}
		menu.tick(delta);
	}

	public final void handleEvent(Object source, int code) {
		if (code == actionNumber) {
			if (numberInput == null) numberInput = new TextInputScreen(new WrappedText(Strings.bonusOptionText).toString(), number, 20, (byte)2);
			// The input screen is built once and reused; each opening refills it with the number
			// last sent.
			numberInput.setText(number);
			numberInput.show();
		}
		else if (code == actionResultSeen) {
			menu.hidePopup();
			// After a send went through the screen is done, so SmsShop can credit the number
			if (sending) finished = true;
		}
		else if (code == actionBack) finished = true;
	}

	public final void paintContents(Graphics g) {
		BackgroundPainter.fillBackground(g);
		menu.paint(g);
	}
}
