package unnamed;

final class ProgressRunnable implements Runnable {

   private final SmsShop owner;

   ProgressRunnable(SmsShop owner) {
      this.owner = owner;
   }

   public final void run() {
      if(SmsSender.send()) {
         if(SmsShop.getSelectedMode(this.owner) == 2) {
            // Mode 2 credits the raw amount. Other modes credit 100 times the amount: an amount of
            // 5 adds 500 with the other argument 0.
            this.owner.addBalance(SmsShop.getAmounts(this.owner)[SmsShop.getSelectedIndex(this.owner)], 2);
         } else {
            this.owner.addBalance(SmsShop.getAmounts(this.owner)[SmsShop.getSelectedIndex(this.owner)] * 100, 0);
         }

         SmsShop.setPendingStartNotice(this.owner, true);
      } else {
         // A failed send sets the end notice and credits nothing.
         SmsShop.setPendingEndNotice(this.owner, true);
      }
   }
}
