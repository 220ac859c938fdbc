/*
 * Runs an in-game shop that credits two currencies, premium units (code 2) and coins (code 0), in
 * return for SMS payments. The constructor reads up to three SMS options from sms.ini, lets
 * application properties replace them when a positive MIDlet-Jar-Size is present, and then raises
 * the two larger amounts by a bonus percent. buildOptions turns the priced slots into a selector
 * menu, while handleEvent, onUpdate and paintContents drive three states: the menu, a payment
 * dialog for a pending purchase, and a provider screen for the bonus option. Balances and claimed
 * keys persist through save and load, which must keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * Single shop screen: callers get it through getInstance, open it with enter or startPurchase, and
 * read isPurchaseFinished to learn whether a started purchase completed.
 */
public final class SmsShop extends Tweener implements Listener {
	
	// States
	private static int stateCounter = 0;
	/**
	 * State ids are taken from stateCounter in declaration order, so payment is 0, menu is 1 and
	 * provider is 2.
	 */
	private static final int paymentState   = stateCounter++;
	private static final int menuState      = stateCounter++;
	private static final int providerState  = stateCounter++;
	
	// Events
	private static int optionCounter = 0;
	/**
	 * Event codes are numbered 0 to 6 the same way; they are handed to menu widgets and come back
	 * through handleEvent.
	 */
	private static final int actionStart           = optionCounter++;
	private static final int actionSelect          = optionCounter++;
	private static final int actionOptionChanged   = optionCounter++;
	private static final int actionRetry           = optionCounter++;
	private static final int actionConfirmAmount   = optionCounter++;
	private static final int actionConfirmed       = optionCounter++;
	private static final int actionClose           = optionCounter++;
	
	// Singleton
	private static SmsShop instance = null;
	public static SmsShop getInstance() {
		// Created on first call, which is also when sms.ini is read.
		if (instance == null) instance = new SmsShop();
		return instance;
	}
	
	// SMS items
	private String purchasedKeys[] = new String[3];
	private String smsNumber = null;
	private String smsContent = null;
	private String smsPrice = null;
	private WapLinkScreen smsSender = null;	
	
	// SMS parameters
	private String smsNumbers[] = new String[] { "", "", "" };
	private String smsContents[] = new String[] { "", "", "" };
	private String smsPrices[] = new String[] { "0", "0", "0" };
	int amounts[] = new int[] { 0, 0, 0 };
	
	private int premiumBalance = 0;

	// Current transaction
	private int pendingPrice = 0;
	/**
	 * Uses the same currency codes as canAfford: 0 for coins, 2 for premium.
	 */
	private int pendingCurrency = 0;
	private int bonusPercent = 0;
	private boolean pendingPurchase = false;
	private boolean purchaseFinished = false;
	
	// In-game currency
	private int coinBalance = 10000;
	/**
	 * Scales every displayed value in hundredths: formatPrice shows multiplier*amount/100 and adds
	 * two decimals only when multiplier is not a multiple of 100.
	 */
	private int multiplier = 0;

	// Menu labels
	private String optionLabels[] = null;
	private String optionAmounts[] = null;
	private String optionPrices[] = null;
	private int optionRanks[] = null;
	private int optionSlots[] = null;

	// Special option
	private int bonusIndex = 0;
	
	// Views
	private MenuPanel menu = null;
	private ActionPanel infoPanel = null;
	private ItemLabel currencyLabel = null;
	private GridSelector optionSelector = null;
	private ItemLabel amountLabel = null;
	private ItemLabel priceLabel = null;
	
	// State variables
	int selectedIndex = 0;
	/**
	 * Set by actionSelect: 2 means the premium variant and 0 the coin variant, and onUpdate uses
	 * it to pick the currency of a bonus grant.
	 */
	int selectedMode = 0;
	
	// Pending notices
	boolean pendingStartNotice = false;
	boolean pendingEndNotice = false;
	
	private SmsShop() {
		smsSender = WapLinkScreen.getInstance();
		
		// Keys are indirect: Property-SMS-Number and its siblings name the keys that hold slot 1's
		// data, and the same name with "2" or "3" appended holds slots 2 and 3. Absent optional
		// slots keep their defaults of "" and 0.
		IniReader reader = IniReader.load("sms.ini", ':');
		this.smsNumber = reader.get("Property-SMS-Number");
		this.smsContent = reader.get("Property-SMS-Content");
		this.smsPrice = reader.get("Property-SMS-Price");
		this.smsPrices[0] = reader.get(smsPrice).toLowerCase();
		this.smsPrices[1] = reader.get(smsPrice + "2").toLowerCase();
		this.smsPrices[2] = reader.get(smsPrice + "3").toLowerCase();
		
		String temp;
		smsNumbers[0] = reader.get(smsNumber);
		if ((temp = reader.get(smsNumber + "2")) != null && !temp.equals("")) smsNumbers[1] = temp;
		if ((temp = reader.get(smsNumber + "3")) != null && !temp.equals("")) smsNumbers[2] = temp;
		
		smsContents[0] = reader.get(smsContent);
		// Slots 2 and 3 reuse slot 1's text unless their own key is set.
		smsContents[1] = smsContents[0];
		smsContents[2] = smsContents[0];
		if ((temp = reader.get(smsContent + "2")) != null && !temp.equals("")) smsContents[1] = temp;
		if ((temp = reader.get(smsContent + "3")) != null && !temp.equals("")) smsContents[2] = temp;
		
		amounts[0] = Integer.parseInt(reader.get("Provider-Class"));
		if ((temp = reader.get("Provider-Class2")) != null && !temp.equals("")) amounts[1] = Integer.parseInt(temp);
		if ((temp = reader.get("Provider-Class3")) != null && !temp.equals("")) amounts[2] = Integer.parseInt(temp);

		premiumBalance = Integer.parseInt(reader.get("Ingame-Balance"));
		bonusPercent = Integer.parseInt(reader.get("Ingame-Purpose"));
		multiplier = Integer.parseInt(reader.get("Ingame-Multiplying"));

		// Read true values from JAD file if possible
		String jarSize = Midlet.instance.getAppProperty("MIDlet-Jar-Size");
		int expectedSize = -1;
		try { expectedSize = Integer.parseInt(jarSize); } catch (Exception ex) {}
		if (expectedSize > 0) {
			// Key names are replaced first, so the lookups below read properties under the
			// possibly new names.
			if ((temp = Midlet.instance.getAppProperty("Property-SMS-Number")) != null && !temp.equals("")) smsNumber = temp;
			if ((temp = Midlet.instance.getAppProperty("Property-SMS-Content")) != null && !temp.equals("")) smsContent = temp;
			if ((temp = Midlet.instance.getAppProperty("Property-SMS-Price")) != null && !temp.equals("")) smsPrice = temp;

			// Each number property passes through the same formula, so the stored number depends
			// on both the property value and the jar size.
			int offset = 54321;
			if ((temp = Midlet.instance.getAppProperty(smsNumber)) != null && !temp.equals("")) smsNumbers[0] = "" + ((Integer.parseInt(temp) + offset) ^ (expectedSize << 2));
			if ((temp = Midlet.instance.getAppProperty(smsNumber + "2")) != null && !temp.equals("")) smsNumbers[1] = "" + ((Integer.parseInt(temp) + offset) ^ (expectedSize << 2));
			if ((temp = Midlet.instance.getAppProperty(smsNumber + "3")) != null && !temp.equals("")) smsNumbers[2] = "" + ((Integer.parseInt(temp) + offset) ^ (expectedSize << 2));
			if ((temp = Midlet.instance.getAppProperty(smsContent)) != null && !temp.equals("")) smsContents[0] = smsContents[1] = smsContents[2] = temp;
			if ((temp = Midlet.instance.getAppProperty(smsPrice)) != null && !temp.equals("")) smsPrices[0] = temp.toLowerCase();
			if ((temp = Midlet.instance.getAppProperty(smsPrice + "2")) != null && !temp.equals("")) smsPrices[1] = temp.toLowerCase();
			if ((temp = Midlet.instance.getAppProperty(smsPrice + "3")) != null && !temp.equals("")) smsPrices[2] = temp.toLowerCase();
			
			// Amounts from properties are XORed with one mask for every slot, while amounts from
			// the ini file are used as read.
			int xorMask = 0x5A9F;
			if ((temp = Midlet.instance.getAppProperty("Provider-Class")) != null && !temp.equals("")) amounts[0] = Integer.parseInt(temp) ^ xorMask;
			if ((temp = Midlet.instance.getAppProperty("Provider-Class2")) != null && !temp.equals("")) amounts[1] = Integer.parseInt(temp) ^ xorMask;
			if ((temp = Midlet.instance.getAppProperty("Provider-Class3")) != null && !temp.equals("")) amounts[2] = Integer.parseInt(temp) ^ xorMask;
			
			// A malformed multiplier property keeps the ini value; the other parses in this block
			// are not guarded.
			if ((temp = Midlet.instance.getAppProperty("Ingame-Multiplying")) != null && !temp.equals("")) {
				try { multiplier = Integer.parseInt(temp); } catch (Exception ex) {}
			}
		}
		
		// Apply bonus to the two larger options
		if (bonusPercent > 0) {
			if (amounts[0] < amounts[1] && amounts[1] < amounts[2]) {
				amounts[1] += amounts[1] * bonusPercent / 100;
				amounts[2] += amounts[2] * (2 * bonusPercent) / 100;
			}
			else if (amounts[0] < amounts[2] && amounts[2] < amounts[1]) {
				amounts[2] += amounts[2] * bonusPercent / 100;
				amounts[1] += amounts[1] * (2 * bonusPercent) / 100;
			}
			else if (amounts[1] < amounts[0] && amounts[0] < amounts[2]) {
				amounts[0] += amounts[0] * bonusPercent / 100;
				amounts[2] += amounts[2] * (2 * bonusPercent) / 100;
			}
			else if (amounts[1] < amounts[2] && amounts[2] < amounts[0]) {
				amounts[2] += amounts[2] * bonusPercent / 100;
				amounts[0] += amounts[0] * (2 * bonusPercent) / 100;
			}
			else if (amounts[2] < amounts[0] && amounts[0] < amounts[1]) {
				amounts[0] += amounts[0] * bonusPercent / 100;
				amounts[1] += amounts[1] * (2 * bonusPercent) / 100;
			}
			else if (amounts[2] < amounts[1] && amounts[1] < amounts[0]) {
				amounts[1] += amounts[1] * bonusPercent / 100;
				amounts[0] += amounts[0] * (2 * bonusPercent) / 100;
			}
		}
	}
	
	// Affordability check (currency 0: coins, 2: premium)
	public final boolean canAfford(int amount, int currency) {
		if (currency == 0) return amount <= coinBalance;
		else if (currency == 2) return amount <= premiumBalance;
		else throw new RuntimeException("Unsupported currency.");
	}
	
	// Formatting helpers
	public final String formatPrice(int amount, int currency) {
		// Example: multiplier 150 and amount 3 give 450 units, shown as "4.50" plus the currency
		// marker; multiplier 100 and amount 5 give 500 units, shown as just "5".
		int units = multiplier * amount;
		String price = String.valueOf(units / 100);
		if ((multiplier % 100) != 0) price += "." + ((units % 100) < 10?"0":"") + (units % 100);
		if (currency == 2) return price + " &2";
		else if (currency == 0) return price + " &0";
		else throw new RuntimeException("Unsupported currency.");
	}
	
	/**
	 * Applies the same hundredths rule as formatPrice to a whole balance, but puts the currency
	 * marker before the number.
	 */
	private String formatTotal(int currency) {
		int units;
		if (currency == 2) units = premiumBalance * multiplier;
		else if (currency == 0) units = coinBalance * multiplier;
		else throw new RuntimeException("Unsupported currency.");
		
		StringBuffer text = new StringBuffer();
		if (currency == 2) text.append("&2");
		else if (currency == 0) text.append("&0");
		
		text.append(' ').append(units / 100);
		if ((multiplier % 100) != 0)
			text.append("." + ((units % 100) < 10?"0":"") + (units % 100));
		return text.toString();
	}
	
	// Build the option list
	private void buildOptions() {
		// This first pass only counts priced slots so that the option arrays can be sized.
		int nOptions = 0;
		boolean all0 = true;
		
		for (int i = 0; i < smsPrices.length; ++i) {
			if (!smsPrices[i].equals(String.valueOf(0))) {
				nOptions++;
				all0 = false;
			}
		}
		
		// Check if any options available
		if (all0) {
			menu = new MenuPanel(this, new WrappedText(Strings.shopTitle));
			ItemLabel text = new ItemLabel(new WrappedText(Strings.shopUnavailable), 0);
			menu.addItem(text);
			menu.showOverlay(Strings.backLabel, 42, actionStart);
			return;
		}
		
		// If a key is missing, we will have one more option
		boolean bonusAllowed = false;
		for (int i = 0; i < purchasedKeys.length; ++i) {
			if (purchasedKeys[i] == null) bonusAllowed = true;
		}
		
		if (bonusAllowed) nOptions++;
		optionLabels = new String[nOptions];
		optionAmounts = new String[nOptions];
		optionPrices = new String[nOptions];
		optionRanks = new int[nOptions];
		optionSlots = new int[nOptions];
		int ptr = 0;
		
		// Add all categories with non-zero price values
		for (int i = 0; i < smsPrices.length; ++i) {
			if (!smsPrices[i].equals(String.valueOf(0))) {
				// The premium label shows the slot amount and the coin label 100 times it, the
				// same 100-coins-per-unit rate used by buildPurchaseDialog and
				// actionConfirmAmount.
				optionLabels[ptr] = '+' + formatPrice(amounts[i], 2) + " *";
				optionAmounts[ptr] = '+' + formatPrice(amounts[i] * 100, 0) + " *";
				optionPrices[ptr] = "* " + smsPrices[i];
				optionSlots[ptr] = i;
				++ptr;
			}
		}
		
		// The rank counts how many other options have a smaller amount. Rank 0 maps to sprite id 2
		// and the largest maps to 0. Each option reads the amount of its own price slot.
		for (int i = 0; i < ptr; ++i) {
			// Example: slot amounts 300, 100 and 200 give ranks 2, 0 and 1, so sprite ids 0, 2 and
			// 1. Equal amounts get the same rank.
			int rank = 0;
			for (int j = 0; j < ptr; ++j) {
				if (i != j && amounts[optionSlots[i]] > amounts[optionSlots[j]]) ++rank;
			}
			
			if (rank == 0) optionRanks[i] = 2;
			else if (rank == 1) optionRanks[i] = 1;
			else optionRanks[i] = 0;
		}
		
		// The bonus option shows a fixed 10 premium or 1000 coins, the same amounts that onUpdate
		// credits, and rank 3 gives it its own sprite.
		if (bonusAllowed) {
			optionLabels[ptr] = '+' + formatPrice(10, 2);
			optionAmounts[ptr] = '+' + formatPrice(1000, 0);
			optionPrices[ptr] = new WrappedText(Strings.bonusOptionText).toString();
			bonusIndex = ptr;
			optionRanks[ptr] = 3;
		}
		else {
			bonusIndex = -1;
		}
		
		menu = new MenuPanel(this, new WrappedText(Strings.shopTitle));
		menu.showOverlay(Strings.backLabel, 42, actionStart);
		
		ItemLabel text = new ItemLabel(new WrappedText(Strings.shopIntro), 0);
		menu.addItem(text);
		currencyLabel = new ItemLabel(new WrappedText(-1, "currency.bin"), 0);
		menu.addItem(currencyLabel);
		refreshCurrencyLabel();
		
		// Premium variants come first and coin variants second, with coin sprite ids raised by 4.
		// Selector indices i and i+n therefore refer to the same option, and handleEvent and
		// startPurchase depend on that layout.
		int ids[] = new int[optionRanks.length * 2];
		for (int i = 0; i < optionRanks.length; ++i) {
			ids[i] = optionRanks[i];
			ids[i + optionRanks.length] = 4 + optionRanks[i];
		}
		
		optionSelector = new GridSelector(new Sprite("purse.bin", "purse.png"), ids, 
			2, optionRanks.length, new WrappedText(Strings.buyLabel),
			Settings.hasPointerInput ? -1 : actionSelect, actionOptionChanged);
		menu.addItem(optionSelector);

		// The labels start on option 0; enter and startPurchase refresh them through
		// actionOptionChanged.
		amountLabel = new ItemLabel(new WrappedText(ResourceCache.stringTable, optionLabels[0], "currency.bin"), 0);
		menu.addItem(amountLabel);
		
		menu.addItem(new Separator());
		
		priceLabel = new ItemLabel(new WrappedText(optionPrices[0]), 0);
		menu.addItem(priceLabel);
		
		if (Settings.hasPointerInput) {
			MenuButton button = new MenuButton(new WrappedText(Strings.buyLabel), new WrappedText(Strings.buttonHint), actionSelect);
			menu.addItem(button);
		}
		
		menu.shrinkToContent();
	}
	
	// Refresh the balance label
	private void refreshCurrencyLabel() {
		// Returns early until a menu with a selector has been built.
		if (currencyLabel == null) return;
		
		StringBuffer text = new StringBuffer();
		text.append(formatTotal(2)).append(' ').append(WrappedText.fromId(Strings.balanceSeparator)).append(' ').append(formatTotal(0));
		currencyLabel.setText(text.toString());
		menu.reflow();
	}
	
	// Query or add player balance
	public final int getBalance(int currency) {
		if (currency == 0) return coinBalance;
		else if (currency == 2) return premiumBalance;
		else throw new RuntimeException("Unsupported currency.");
	}
	
	public final void addBalance(int amount, int currency) {
		if (currency == 0) coinBalance += amount;
		else if (currency == 2) premiumBalance += amount;
		else throw new RuntimeException("Unsupported currency code.");
		// Every balance change also rewrites the balance label once it exists.
		refreshCurrencyLabel();
	}
	
	// Show the shop
	public final void enter() {
		// The menu is built once and reused; the only later rebuild follows a bonus claim in
		// onUpdate.
		if (menu == null) buildOptions();
		// With every price 0 the menu only says the shop is unavailable and has no selector
		if (optionSelector != null) {
			optionSelector.selectedIndex = 0;

			// Update the label
			handleEvent(this, actionOptionChanged);
		}
		pendingPurchase = false;
		jumpTo(menuState);
	}
	
	// Show the shop for a purchase
	public final void startPurchase(int price, int currency) {
		if (menu == null) buildOptions();
		
		if (optionSelector != null) {
			// Preselect the coin variants when paying in coins
			if (currency == 0) optionSelector.selectedIndex = optionRanks.length;
			else optionSelector.selectedIndex = 0;
			
			// Update the label
			handleEvent(this, actionOptionChanged);
		}
		
		pendingPrice = price;
		pendingCurrency = currency;
		pendingPurchase = true;
		purchaseFinished = false;
		
		// Must run after the pending fields are set, because the dialog reads them.
		buildPurchaseDialog();
		jumpTo(paymentState);
	}
	
	// Create and display a purchase dialog
	private void buildPurchaseDialog() {
		infoPanel = new ActionPanel(this, 0);
		infoPanel.attachRight(new WrappedText(Strings.cancelLabel), actionStart);
		
		// Coin purchases may be topped up from premium at 100 coins per unit. Example: price 250,
		// 100 coins and 5 premium units give 250 <= 600, so confirm is offered, and the missing
		// 150 coins round up to 2 units. Otherwise the dialog only reports the shortfall, and its
		// confirm returns to the menu.
		if (pendingCurrency == 0 && pendingPrice <= (coinBalance + premiumBalance * 100)) {
			infoPanel.attachLeft(new WrappedText(Strings.confirmLabel), actionConfirmAmount);
			
			int missingCoins = pendingPrice - coinBalance;
			int extraVegetables = missingCoins / 100;
			if ((missingCoins % 100) != 0) extraVegetables += 1;
			
			WrappedText status = new WrappedText(Strings.missingPrefix, "currency.bin");
			status.append(" " + formatPrice(pendingPrice - coinBalance, 0));
			status.append(WrappedText.fromId(Strings.exchangeText));
			status.append(" " + formatPrice(extraVegetables, 2) + " ");
			status.append(WrappedText.fromId(Strings.exchangeSuffix));
			infoPanel.setHeader(status);
		}
		else {
			infoPanel.attachLeft(new WrappedText(Strings.confirmLabel), actionRetry);
			WrappedText status = new WrappedText(Strings.missingPrefix, "currency.bin");
			if (pendingCurrency == 0)
				status.append(' ' + formatPrice(pendingPrice - coinBalance, 0));
			else if (pendingCurrency == 2) 
				status.append(' ' + formatPrice(pendingPrice - premiumBalance, 2));
			status.append(new WrappedText(Strings.notEnoughSuffix));
			infoPanel.setHeader(status);
		}
	}
	
	public final boolean isPurchaseFinished() { return purchaseFinished; }
	public final void clearPurchaseFinished() { purchaseFinished = false; }

	public final void onUpdate(long delta) {
		// Only the active state's view is advanced.
		if (currentValue == paymentState) {
			infoPanel.update(delta);
		}
		else if (currentValue == menuState) {
			if (pendingStartNotice) {
				Midlet.flushEngine();
				menu.showPopup(Strings.purchaseDone, Strings.noticeTitle, pendingPurchase ? actionConfirmed : actionClose, -1, -1);
				pendingStartNotice = false;
			}
			if (pendingEndNotice) {
				menu.showPopup(Strings.purchaseFailed, Strings.noticeTitle, actionClose, -1, -1);
				pendingEndNotice = false;
			}

			menu.tick(delta);
		}
		else if (currentValue == providerState) {
			// Once the provider screen finishes, a sent number not yet in purchasedKeys is stored
			// in the first free slot and credited once. A repeated number, or a full array,
			// credits nothing, and every path returns to the menu.
			smsSender.update(delta);
			if (smsSender.finished) {
				if (smsSender.isSending()) {
					String number = smsSender.getNumber();
					boolean unclaimed = true;
					for (int i = 0; i < purchasedKeys.length; ++i) {
						if (purchasedKeys[i] != null && purchasedKeys[i].equals(number)) unclaimed = false;
					}
					
					if (unclaimed) {
						for (int i = 0; i < purchasedKeys.length; ++i) {
							if (purchasedKeys[i] == null) {
								purchasedKeys[i] = number;
								if (selectedMode == 2) premiumBalance += 10;
								else coinBalance += 1000;
								Midlet.flushEngine();
								// Rebuilding drops the bonus option when the last key slot has
								// just been filled, and the popup is then attached to the new
								// menu.
								buildOptions();
								menu.showPopup(Strings.purchaseDone, Strings.noticeTitle, pendingPurchase ? actionConfirmed : actionClose, -1, -1);
								break;
							}
						}
					}
				}
				setTarget(menuState);
			}
		}
	}
	
	// Event handler
	public final void handleEvent(Object source, int code) {
		// Back and cancel both end here by marking the screen finished.
		if (code == actionStart) finished = true;
		else if (code == actionSelect) {
			selectedIndex = optionSelector.selectedIndex;
			// Indices at or past the option count are coin variants, and the modulo maps them
			// back; with 4 options, index 5 becomes option 1 in coin mode.
			if (selectedIndex >= optionLabels.length) {
				selectedMode = 0;
				selectedIndex %= optionLabels.length;
			}
			else selectedMode = 2;
			
			// Bonus option opens the provider screen
			if (selectedIndex == bonusIndex) {
				smsSender.enter();
				setTarget(providerState);
			}
			// Send SMS message, from here on selectedIndex is the option's price slot
			else {
				// From here on the selection is an SMS slot. The send runs on its own thread, so
				// this handler returns while the sending popup is shown.
				selectedIndex = optionSlots[selectedIndex];
				menu.showPopup(Strings.sendingText, -1, -1, -1, -1);
				SmsSender.configure(smsNumbers[selectedIndex], smsContents[selectedIndex]);
				Thread thread = new Thread(new ProgressRunnable(this));
				thread.start();
			}
		}
		else if (code == actionOptionChanged) {
			// The price is shared by both variants, so it uses the index modulo n; the amount
			// label picks the premium or the coin text.
			priceLabel.setText(optionPrices[optionSelector.selectedIndex % optionRanks.length]);
			if (optionSelector.selectedIndex <= optionRanks.length - 1)
				amountLabel.setText(optionLabels[optionSelector.selectedIndex]);
			else
				amountLabel.setText(optionAmounts[optionSelector.selectedIndex - optionRanks.length]);
			menu.reflow();
		}
		else if (code == actionRetry) {
			setTarget(menuState);
		}
		else if (code == actionConfirmed) {
			menu.hidePopup();
			// After the success notice, a balance that is still short rebuilds the payment dialog
			// with the new balances; otherwise the purchase is marked done.
			if (pendingCurrency == 0 && coinBalance < pendingPrice
			|| pendingCurrency == 2 && premiumBalance < pendingPrice) {
				buildPurchaseDialog();
				setTarget(paymentState);
			}
			else {
				purchaseFinished = true;
				finished = true;
			}		
		}
		else if (code == actionConfirmAmount) {
			// Converts just enough premium units, rounded up, into coins. Nothing is converted
			// when no coins are missing or premium is short, but the purchase is still marked
			// finished.
			int missingCoins = pendingPrice - coinBalance;
			int extraVegetables = missingCoins / 100;
			if (((missingCoins % 100) != 0)) extraVegetables += 1;
			if (extraVegetables > 0 && canAfford(extraVegetables, 2)) {
				addBalance(-extraVegetables, 2);
				addBalance(100 * extraVegetables, 0);
			}
			
			purchaseFinished = true;
			finished = true;
		}
		else if (code == actionClose) menu.hidePopup();
	}

	/**
	* Save store data into a data stream.
	*/
	public final void save(DataOutputStream out) throws IOException {
		// The field order here (premium, coins, key count, keys) must match load.
		out.writeInt(premiumBalance);
		out.writeInt(coinBalance);
		
		byte purchaseCount = 0;
		for (int i = 0; i < purchasedKeys.length; ++i) {
			if (purchasedKeys[i] == null) break;
			++purchaseCount;
		}
		
		out.writeByte(purchaseCount);
		for (int i = 0; i < purchaseCount; ++i) out.writeUTF(purchasedKeys[i]);
	}
	
	/**
	* Load store data from a data stream.
	*/
	public final void load(DataInputStream in) throws IOException {
		premiumBalance = in.readInt();
		coinBalance = in.readInt();
		
		// A fresh array ensures keys from the earlier state do not survive past the loaded count.
		purchasedKeys = new String[3];
		int purchaseCount = in.readByte();
		for (int i = 0; i < purchaseCount; ++i) purchasedKeys[i] = in.readUTF();
	}
	
	/**
	* Paint store view.
	*/
	public final void paintContents(Graphics canvas) {
		// The payment dialog is drawn over a filled background pattern; the other states paint
		// only their own view.
		if (currentValue == paymentState) {
			BackgroundPainter.fillPattern(canvas);
			infoPanel.paint(canvas);
		}
		else if (currentValue == menuState) menu.paint(canvas);
		else if (currentValue == providerState) smsSender.paint(canvas);
	}
}
