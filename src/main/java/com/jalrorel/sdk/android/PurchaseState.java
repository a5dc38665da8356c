/*
 * Holds one user's purchase snapshot: the offset, the user id, the receipt keys and the revoked
 * SKUs. It is built from an updates response or read from a stream. writeState and readState use
 * the same field order. equals compares only the user id and the two arrays, so snapshots with
 * different offsets can still be equal.
 */
package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

public class PurchaseState {

  public Offset offset;
  
  private PurchaseObserver owner;

  private String userId;

  private String[] skus;

  private String[] revokedSkus;

  public PurchaseState(PurchaseObserver owner) {
    this.owner = owner;
  }

  /**
   * A null response leaves userId and both arrays null.
   */
  public PurchaseState(PurchaseObserver owner, Offset offset,
      PurchaseUpdatesResponse response) {
    this.owner = owner;
    this.offset = offset;
    if (response != null) {
      final Set receipts = response.getReceipts();
      int size = receipts.size();
      final Receipt[] rcs = (Receipt[]) receipts.toArray(new Receipt[size]);
      skus = new String[size];

      for (int i = 0; i < size; i++) {
        // Each receipt key joins the SKU, the purchase token and the item type, so two receipts
        // for the same SKU give different keys.
        skus[i] = rcs[i].getSku() + rcs[i].getPurchaseToken() + rcs[i].getItemType();
      }
      final Set revoked = response.getRevokedSkus();
      revokedSkus = (String[]) revoked
          .toArray(new String[revoked.size()]);

      userId = response.getUserId();
    }
  }

  /**
   * Reads the fields in the order writeState writes them: offset string, user id, receipt keys,
   * revoked SKUs.
   */
  public void readState(DataInputStream dataInputStream) throws IOException {
    offset = Offset.fromString(dataInputStream.readUTF());
    userId = dataInputStream.readUTF();
    skus = PurchaseObserver.readStrings(dataInputStream);
    revokedSkus = PurchaseObserver.readStrings(dataInputStream);
  }

  public void writeState(DataOutputStream dataOutputStream) throws IOException {
    dataOutputStream.writeUTF(offset.toString());
    dataOutputStream.writeUTF(userId);
    PurchaseObserver.writeStrings(dataOutputStream, skus);
    PurchaseObserver.writeStrings(dataOutputStream, revokedSkus);
  }

  @Override
  public boolean equals(Object obj) {
    PurchaseState other = (PurchaseState) obj;
    // Arrays.equals compares the arrays element by element, so the order that each Set gave to
    // toArray matters.
    return userId.equals(other.userId) && 
      Arrays.equals(skus, other.skus) && 
      Arrays.equals(revokedSkus, other.revokedSkus);
  }
}
