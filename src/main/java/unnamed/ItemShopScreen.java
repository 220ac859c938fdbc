/*
 * Builds and runs a shop screen for one shop type. handleEvent with action 0 rebuilds the whole
 * panel from the catalogue tables for the selected item. The other action codes close the screen,
 * hide a popup, equip an owned item or try a purchase. A purchase checks funds through SmsShop and
 * starts a purchase flow when funds fall short; otherwise it takes the price and applies the item
 * to the player, the dog session or a world object, depending on shop type. onUpdate ticks the
 * panel, passes keys to the soft-key bar on devices without a pointer, and retries the buy once a
 * pending purchase reports finished. paintContents draws the panel and both currency balances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * handleEvent is the entry point for the action codes this screen registers with its panel
 * overlay, popups, soft keys and buy button, all created with this as their listener.
 */
public final class ItemShopScreen extends Tweener implements Listener {
   /**
    * Chooses the row of Strings.shopItems and the branch taken in rebuild and buy: 0 fills
    * rightSlot, 1 fills leftSlot, 2 adds Stats to the dog session, 3 marks a rental in the
    * player's flagsMap, and every other type activates a world object.
    */
   private int shopType;
   /**
    * Static, so it is shared by all instances; each rebuild refills it, and list positions index
    * into it.
    */
   private static int[] itemIds;
   /**
    * Action codes passed to handleEvent; the rebuild branch tests the literal 0, which equals this
    * value.
    */
   private static int actionRefresh = 0;
   private static int actionBuy = 1;
   private static int actionClose = 2;
   private static int actionDismiss = 3;
   private static int actionEquip = 4;
   private MenuPanel panel;
   private ItemLabel nameLabel;
   private ScrollList itemList;
   /**
    * Kept across rebuilds: it is read back from the old list before new widgets are made, and only
    * open resets it to 0.
    */
   private int selectedIndex;
   private Gauge descriptionBox;
   private ItemLabel infoLabel;
   private ItemLabel priceLabel;
   private MenuButton buyButton;
   private SoftKeyBar softKeys;
   private WrappedText leftBalanceText;
   /**
    * Last drawn balances, so paintContents makes new balance text only when a balance changes.
    */
   private int leftBalance;
   private WrappedText rightBalanceText;
   private int rightBalance;

   /**
    * Nulls every widget first, so the rebuild below does not copy a selection from a list left
    * over from an earlier shop.
    */
   public final void open(int type) {
      this.shopType = type;
      this.panel = null;
      this.nameLabel = null;
      this.itemList = null;
      this.selectedIndex = 0;
      this.descriptionBox = null;
      this.infoLabel = null;
      this.priceLabel = null;
      this.buyButton = null;
      this.softKeys = null;
      this.handleEvent(null, 0);
      super.jumpTo(0);
   }

   public final void handleEvent(Object source, int action) {
      if(action == 0) {
         itemIds = (int[])Strings.shopItems.getObject(this.shopType);
         // The villager with id 30 holds the owned counts, slot ids and rental flags read below.
         Villager player = Game.world.getVillager(30);
         // Copies the list selection before the list is replaced, so a rebuild shows the details
         // of the item now selected.
         if(this.itemList != null) {
            this.selectedIndex = this.itemList.getSelected();
         }

         // The shop row must hold at least one id, since index selectedIndex (0 on a fresh screen)
         // is read unconditionally.
         int itemId = itemIds[this.selectedIndex];
         // World villager id for this item, used only by the world-object shops below.
         int objectId = Strings.itemObjectIds.get(itemId);
         int ownedCount = player.getCounter(itemId);
         WrappedText nameText = new WrappedText(Strings.itemNames.get(itemId));
         WrappedText descriptionText = new WrappedText(Strings.itemDescriptions.get(itemId));
         WrappedText titleText = WrappedText.fromId(Strings.shopTitles.get(this.shopType));
         // Each rebuild makes a fresh panel, so widgets from the previous build are dropped, not
         // updated.
         this.panel = new MenuPanel(this, titleText);
         // The overlay's back control sends actionClose, the same code as the right soft key.
         this.panel.showOverlay(Strings.textBack, 42, actionClose);
         this.nameLabel = new ItemLabel(new WrappedText(""), 0);
         this.nameLabel.text = nameText;
         this.panel.addItem(this.nameLabel);
         // New list restored to the saved selection before its icons are added.
         this.itemList = new ScrollList(0, -1, null);
         this.itemList.setSelected(this.selectedIndex);

         // Icons are added in itemIds order, so a list position is also an index into itemIds.
         // Shops 4, 6, 7 and 8 pick a sprite file and animation number per item id; ids 602, 603
         // and 604 all use sport.bin, with animations 4, 5 and 6.
         for(int index = 0; index < itemIds.length; ++index) {
            if(this.shopType == 4) {
               Sprite icon;
               if(itemIds[index] == 650) {
                  (icon = new Sprite("ball.bin", (String)Strings.spriteImages.get("ball.bin"))).playAnimation(8);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 651) {
                  (icon = new Sprite("bone.bin", (String)Strings.spriteImages.get("bone.bin"))).playAnimation(7);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 652) {
                  (icon = new Sprite("duck.bin", (String)Strings.spriteImages.get("duck.bin"))).playAnimation(7);
                  this.itemList.addItem(icon, true);
               }
            } else if(this.shopType == 6) {
               Sprite icon;
               if(itemIds[index] == 550) {
                  (icon = new Sprite("tree.bin", (String)Strings.spriteImages.get("tree.bin"))).playAnimation(5);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 551) {
                  (icon = new Sprite("green_lamp.bin", (String)Strings.spriteImages.get("green_lamp.bin"))).playAnimation(1);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 552) {
                  (icon = new Sprite("tv2.bin", (String)Strings.spriteImages.get("tv2.bin"))).playAnimation(5);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 553) {
                  (icon = new Sprite("cupboard.bin", (String)Strings.spriteImages.get("cupboard.bin"))).playAnimation(4);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 554) {
                  (icon = new Sprite("presents.bin", (String)Strings.spriteImages.get("presents.bin"))).playAnimation(2);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 555) {
                  (icon = new Sprite("candle.bin", (String)Strings.spriteImages.get("candle.bin"))).playAnimation(1);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 556) {
                  (icon = new Sprite("shapka.bin", (String)Strings.spriteImages.get("shapka.bin"))).playAnimation(1);
                  this.itemList.addItem(icon, true);
               }
            } else if(this.shopType == 7) {
               Sprite icon;
               if(itemIds[index] == 600) {
                  (icon = new Sprite("awning.bin", (String)Strings.spriteImages.get("awning.bin"))).playAnimation(2);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 601) {
                  (icon = new Sprite("statue.bin", (String)Strings.spriteImages.get("statue.bin"))).playAnimation(4);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 602) {
                  (icon = new Sprite("sport.bin", (String)Strings.spriteImages.get("sport.bin"))).playAnimation(4);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 604) {
                  (icon = new Sprite("sport.bin", (String)Strings.spriteImages.get("sport.bin"))).playAnimation(6);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 605) {
                  (icon = new Sprite("fountain.bin", (String)Strings.spriteImages.get("fountain.bin"))).playAnimation(4);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 603) {
                  (icon = new Sprite("sport.bin", (String)Strings.spriteImages.get("sport.bin"))).playAnimation(5);
                  this.itemList.addItem(icon, true);
               }
            } else if(this.shopType == 8) {
               Sprite icon;
               if(itemIds[index] == 700) {
                  (icon = new Sprite("dragon.bin", (String)Strings.spriteImages.get("dragon.bin"))).playAnimation(7);
                  this.itemList.addItem(icon, true);
               } else if(itemIds[index] == 701) {
                  (icon = new Sprite("cat.bin", (String)Strings.spriteImages.get("cat.bin"))).playAnimation(7);
                  this.itemList.addItem(icon, true);
               }
            } else {
               // the shop icon sheet holds one frame per shop type
               Sprite icon;
               (icon = new Sprite("icons_shop.bin", (String)Strings.spriteImages.get("icons_shop.bin"))).frameIndex = this.shopType;
               this.itemList.addItem(icon, true);
            }
         }

         this.panel.addItem(this.itemList);
         // Only the shops that use the shared icon sheet get a description box.
         if(this.shopType != 4 && this.shopType != 6 && this.shopType != 7 && this.shopType != 8) {
            this.descriptionBox = new Gauge(new WrappedText(""), 2, 1);
            this.descriptionBox.setLabel(descriptionText);
            this.panel.addItem(this.descriptionBox);
         }

         // Two prices per item: index 0 is charged in currency 2, index 1 in currency 0, and a
         // value of 0 or below means that currency is not offered.
         int[] prices = (int[])Strings.itemPrices.getObject(itemId);
         this.infoLabel = new ItemLabel(new WrappedText(""), 0);
         this.priceLabel = new ItemLabel(new WrappedText(""), 0);
         WrappedText priceText;
         (priceText = new WrappedText("", "currency.bin")).append(WrappedText.fromId(Strings.textPrice));
         priceText.append(": ");
         // Each part appears only when positive, so prices {0, 50} give "Price: " followed by a
         // space and the formatted 50 in currency 0.
         priceText.append(new StringBuffer().append(prices[0] > 0?SmsShop.getInstance().formatPrice(prices[0], 2):"").append(" ").append(prices[1] > 0?SmsShop.getInstance().formatPrice(prices[1], 0):"").toString());
         this.buyButton = new MenuButton(new WrappedText(""), new WrappedText(""), actionBuy);
         this.softKeys = new SoftKeyBar(this);
         this.softKeys.setRight(new WrappedText(Strings.textBack), actionClose);
         // Decides whether an on-screen buy button is added; this also needs pointer input.
         boolean showBuyButton = false;
         // For item 100, slot shops leave the owned line empty and always label the action Use.
         // Any other item reads Buy while none is owned and Use once at least one is.
         if(this.shopType == 0 || this.shopType == 1) {
            this.panel.addItem(this.infoLabel);
            if(itemId != 100) {
               WrappedText countText;
               (countText = new WrappedText()).append(WrappedText.fromId(Strings.textOwned));
               countText.append(": ");
               countText.append(Integer.toString(ownedCount));
               this.infoLabel.text = countText;
            }

            WrappedText buyText = ownedCount <= 0 && itemId != 100?WrappedText.fromId(Strings.textBuy):WrappedText.fromId(Strings.textUse);
            this.buyButton.setLabel(buyText);
            this.buyButton.setCaption(buyText);
            this.softKeys.setLeft(buyText, actionBuy);
            this.softKeys.setCenter(new WrappedText(-1), actionBuy);
            showBuyButton = true;
         } else if(this.shopType == 2) {
            this.panel.addItem(this.infoLabel);
            WrappedText buyText = WrappedText.fromId(Strings.textBuy);
            this.buyButton.setLabel(buyText);
            this.buyButton.setCaption(buyText);
            this.softKeys.setLeft(buyText, actionBuy);
            this.softKeys.setCenter(new WrappedText(-1), actionBuy);
            showBuyButton = true;
         } else if(this.shopType == 3) {
            this.panel.addItem(this.infoLabel);
            // The item counts as rented when any key among the first size entries of flagsMap
            // equals its id.
            boolean rented = false;

            for(int index = 0; index < player.flagsMap.size; ++index) {
               int key = player.flagsMap.keys()[index];
               if(key == itemId) {
                  rented = true;
               }
            }

            if(rented) {
               // days left of the one-week rental
               WrappedText daysText;
               (daysText = new WrappedText()).append(WrappedText.fromId(Strings.textDaysLeft));
               daysText.append(": ");
               // The stored value is taken from one week in milliseconds. A value of 0, as stored
               // at purchase, shows 7; a value of 172800000 gives (604800000 - 172800000) /
               // 86400000 = 5 after integer division.
               daysText.append(Integer.toString((int)((604800000L - player.flagsMap.get(itemId)) / 86400000L)));
               this.infoLabel.text = daysText;
               (priceText = new WrappedText()).append(WrappedText.fromId(Strings.textPurchased));
            } else {
               WrappedText buyText = WrappedText.fromId(Strings.textBuy);
               this.buyButton.setLabel(buyText);
               this.buyButton.setCaption(buyText);
               this.softKeys.setLeft(buyText, actionBuy);
               this.softKeys.setCenter(new WrappedText(-1), actionBuy);
               showBuyButton = true;
            }
         } else {
            Villager item;
            if((item = Game.world.getVillager(objectId)) == null) {
               item = Game.world.getVillager(objectId);
            }

            // A world-object item counts as bought once its villager is active.
            if(item.active) {
               (priceText = new WrappedText()).append(WrappedText.fromId(Strings.textPurchased));
               showBuyButton = false;
            } else {
               WrappedText buyText = WrappedText.fromId(Strings.textBuy);
               this.buyButton.setLabel(buyText);
               this.buyButton.setCaption(buyText);
               this.softKeys.setLeft(buyText, actionBuy);
               this.softKeys.setCenter(new WrappedText(-1), actionBuy);
               showBuyButton = true;
            }
         }

         // Item 100 gets no price row.
         if(itemId != 100) {
            this.priceLabel.text = priceText;
            this.panel.addItem(this.priceLabel);
         }

         // Devices without a pointer buy through the soft keys instead.
         if(showBuyButton && Settings.hasPointerInput) {
            this.panel.addItem(this.buyButton);
         }

         // Runs after all items are added, so the panel fits its final content.
         this.panel.shrinkToContent();
      } else if(action == actionClose) {
         // Close only raises the finished flag; nothing bought or equipped is undone.
         this.finished = true;
      } else if(action == actionDismiss) {
         this.panel.hidePopup();
      } else if(action == actionEquip) {
         Villager player = Game.world.getVillager(30);
         int itemId = itemIds[this.itemList.getSelected()];
         if(this.shopType == 0) {
            player.rightSlot = itemId;
         } else if(this.shopType == 1) {
            player.leftSlot = itemId;
         }

         player.addToCounter(itemId, -1, false);
         if(Game.world.leftSlotHintPending && this.shopType == 1) {
            Game.world.leftSlotHintPending = false;
            Game.dialogs.showMessage(Strings.hintLeftSlot);
         }

         if(Game.world.rightSlotHintPending && this.shopType == 0) {
            Game.world.rightSlotHintPending = false;
            Game.dialogs.showMessage(Strings.hintRightSlot);
         }

         this.finished = true;
      } else if(action == actionBuy) {
         Villager player = Game.world.getVillager(30);
         int itemId = itemIds[this.itemList.getSelected()];
         int ownedCount = player.getCounter(itemId);
         int[] prices = (int[])Strings.itemPrices.getObject(itemId);
         // Currency 2 is used when its price is positive, otherwise currency 0: prices {10, 50}
         // charge 10 in currency 2, and {0, 50} charge 50 in currency 0.
         int price = prices[0] > 0?prices[0]:prices[1];
         int currency = prices[0] > 0?2:0;
         int amount = Strings.itemQuantities.get(itemId);
         if(this.shopType == 0 || this.shopType == 1) {
            // An owned item goes straight to equipping. The replace question is asked only when
            // the slot already holds an id, that is, when it is not -1.
            if(ownedCount != 0) {
               int equippedId = -1;
               if(this.shopType == 0) {
                  equippedId = player.rightSlot;
               } else if(this.shopType == 1) {
                  equippedId = player.leftSlot;
               }

               if(equippedId != -1) {
                  WrappedText question;
                  (question = new WrappedText(Strings.textReplacePrefix)).append(" ");
                  question.append(new WrappedText(Strings.itemNames.get(equippedId)));
                  question.append(" ");
                  question.append(new WrappedText(Strings.textReplaceSuffix));
                  // Yes sends actionEquip and No sends actionDismiss, so declining leaves the slot
                  // and the count as they are.
                  this.panel.showPopupWith(question, Strings.textYes, actionEquip, Strings.textNo, actionDismiss);
               } else {
                  this.handleEvent(null, actionEquip);
               }
            } else if(!SmsShop.getInstance().canAfford(price, currency)) {
               SmsShop.getInstance().startPurchase(price, currency);
            } else {
               SmsShop.getInstance().addBalance(-price, currency);
               player.addToCounter(itemId, amount, false);
               // The item is already applied here, so this repeat call sees ownedCount not 0 and
               // goes on to the equip or replace step. The screen stays while the replace
               // question is up.
               this.handleEvent(null, actionBuy);
               Game.focusOn(Strings.homePosition);
               // The screen closes at once unless the replace question from the repeat call is
               // showing.
               this.finished = this.panel.isPopupHidden();
            }
         } else if(this.shopType == 2) {
            // Only one session purchase may be pending: any eventTimer other than -1 shows the
            // pending notice, and a completed purchase sets it to 0.
            if(Game.dogSession.eventTimer != -1L) {
               this.panel.showPopup(Strings.textPurchasePending, Strings.textOk, actionDismiss, -1, -1);
            } else if(!SmsShop.getInstance().canAfford(price, currency)) {
               SmsShop.getInstance().startPurchase(price, currency);
            } else {
               SmsShop.getInstance().addBalance(-price, currency);
               Game.dogSession.stats.add(new Stats(itemId));
               Game.dogSession.eventTimer = 0L;
               Game.focusOn(Strings.homePosition);
               this.finished = true;
            }
         } else if(this.shopType == 3) {
            // An owned rental just closes the screen without charging.
            if(ownedCount != 0) {
               this.finished = true;
            } else if(!SmsShop.getInstance().canAfford(price, currency)) {
               SmsShop.getInstance().startPurchase(price, currency);
            } else {
               SmsShop.getInstance().addBalance(-price, currency);
               player.flagsMap.put(itemId, 0);
               Game.focusOn(Strings.homePosition);
               this.finished = true;
            }
         } else {
            boolean owned = false;
            int selectedId = itemIds[this.selectedIndex];
            int objectId = Strings.itemObjectIds.get(selectedId);
            Villager item;
            if((item = Game.world.getVillager(objectId)) == null) {
               item = Game.world.getVillager(objectId);
            }

            if(this.shopType == 0 || this.shopType == 1 || this.shopType == 2 || this.shopType == 3) {
               if(ownedCount > 0) {
                  owned = true;
               }
            } else if(item.active) {
               owned = true;
            }

            // An already active object closes the screen without charging.
            if(owned) {
               this.finished = true;
            } else if(!SmsShop.getInstance().canAfford(price, currency)) {
               SmsShop.getInstance().startPurchase(price, currency);
            } else {
               SmsShop.getInstance().addBalance(-price, currency);
               // Activating the object also sets lastTime to 0. Objects of kind 11 or 54
               // additionally activate villager 52 or 55, and kind 18 also sets waitTime to 0.
               item.active = true;
               item.lastTime = 0L;
               if(item.kind == 11) {
                  Villager linked;
                  (linked = Game.world.getVillager(52)).active = true;
               }

               if(item.kind == 54) {
                  Villager linked;
                  (linked = Game.world.getVillager(55)).active = true;
               }

               if(item.kind == 18) {
                  item.waitTime = 0L;
               }

               // decorBought is set on the first decor-shop purchase made while the decor tutorial
               // is active.
               if(Game.world.decorTutorialActive && !Game.world.decorBought && this.shopType == 6) {
                  Game.world.decorBought = true;
               }

               if(Game.world.petHintPending && this.shopType == 8) {
                  Game.world.petHintPending = false;
                  Game.dialogs.showMessage(Strings.hintPetBought);
               }

               // World-object purchases focus on the bought object; the other shops focus on
               // Strings.homePosition.
               Game.focusOn(item.position);
               this.finished = true;
            }
         }

         // Runs after every buy attempt, whichever branch was taken, including when a purchase
         // flow was only started.
         Midlet.flushEngine();
      }
   }

   /**
    * Key dispatch is skipped while a popup is up and on pointer devices.
    */
   protected final void onUpdate(long delta) {
      this.panel.tick(delta);
      if(!Settings.hasPointerInput && this.panel.isPopupHidden()) {
         this.softKeys.dispatchKey();
      }

      // a purchase started earlier has completed, so retry buying the item
      if(SmsShop.getInstance().isPurchaseFinished()) {
         // The finished flag is cleared before the retry, so each completed purchase triggers one
         // retry. If funds are still short, that retry starts a new purchase.
         SmsShop.getInstance().clearPurchaseFinished();
         this.handleEvent(null, actionBuy);
      }

   }

   protected final void paintContents(Graphics graphics) {
      this.panel.paint(graphics);
      int balance = SmsShop.getInstance().getBalance(2);
      // The null test forces the first build, because leftBalance starts at 0 and would otherwise
      // match a zero balance.
      if(this.leftBalance != balance || this.leftBalanceText == null) {
         this.leftBalance = balance;
         String formatted = SmsShop.getInstance().formatPrice(balance, 2);
         this.leftBalanceText = new WrappedText(formatted, "currency.bin");
      }

      this.leftBalanceText.draw(graphics, 16, 0, 1);
      int otherBalance = SmsShop.getInstance().getBalance(0);
      if(this.rightBalance != otherBalance || this.rightBalanceText == null) {
         this.rightBalance = otherBalance;
         String formatted = SmsShop.getInstance().formatPrice(otherBalance, 0);
         this.rightBalanceText = new WrappedText(formatted, "currency.bin");
      }

      // Right-aligned with a 16-pixel margin: on a 240-wide screen, text 40 wide is drawn at 240 -
      // 1 - 16 - 40 = 183.
      this.rightBalanceText.draw(graphics, Settings.screenRect.width - 1 - 16 - this.rightBalanceText.getLineWidth(0), 0, 1);
      // Soft keys are drawn only under the same conditions that let onUpdate send them keys.
      if(!Settings.hasPointerInput && this.panel.isPopupHidden()) {
         this.softKeys.paint(graphics);
      }

   }
}
