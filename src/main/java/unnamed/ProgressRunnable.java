/*
 * Sends an SMS through SmsSender. On success it credits the selected amount (as (amount, 2) in
 * mode 2, else (amount × 100, 0)) and raises pendingStartNotice; on failure it raises
 * pendingEndNotice.
 */
package unnamed;

final class ProgressRunnable implements Runnable {

   private final SmsShop owner;

   ProgressRunnable(SmsShop owner) {
      this.owner = owner;
   }

   public final void run() {
      if(SmsSender.send()) {
         if(this.owner.selectedMode == 2) {
            this.owner.addBalance(this.owner.amounts[this.owner.selectedIndex], 2);
         } else {
            this.owner.addBalance(this.owner.amounts[this.owner.selectedIndex] * 100, 0);
         }

         this.owner.pendingStartNotice = true;
      } else {
         this.owner.pendingEndNotice = true;
      }
   }
}
