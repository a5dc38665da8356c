/*
 * Lookup tables from the in-app purchasing library's request-status enums to small case numbers.
 * They are indexed by enum ordinal and filled once when the class loads. Each listed constant gets
 * a number counting up from 1, and any constant not listed keeps 0. For example, a purchase status
 * other than the four named ones reads as 0. updatesStatusMap and purchaseStatusMap are
 * package-visible; the other two are private.
 */
package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;

final class PurchaseStatusSwitchMap {
  /**
   * Sized from values() of the enum actually loaded, so every ordinal it returns indexes in range.
   */
  static final int[] updatesStatusMap = new int[PurchaseUpdatesRequestStatus.values().length];
  static final int[] purchaseStatusMap;
  private static int[] userIdStatusMap;
  private static int[] itemDataStatusMap;
  
  static {
    // NoSuchFieldError is caught for each constant separately. A library without that constant
    // leaves its slot at 0 instead of failing class initialization.
    try {
      updatesStatusMap[PurchaseUpdatesRequestStatus.FAILED.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      updatesStatusMap[PurchaseUpdatesRequestStatus.SUCCESSFUL.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    purchaseStatusMap = new int[PurchaseRequestStatus.values().length];
    try {
      purchaseStatusMap[PurchaseRequestStatus.ALREADY_ENTITLED.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      purchaseStatusMap[PurchaseRequestStatus.FAILED.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      purchaseStatusMap[PurchaseRequestStatus.INVALID_SKU.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      purchaseStatusMap[PurchaseRequestStatus.SUCCESSFUL.ordinal()] = 4;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    userIdStatusMap = new int[GetUserIdRequestStatus.values().length];
    try {
      userIdStatusMap[GetUserIdRequestStatus.FAILED.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      userIdStatusMap[GetUserIdRequestStatus.SUCCESSFUL.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    itemDataStatusMap = new int[ItemDataRequestStatus.values().length];
    try {
      itemDataStatusMap[ItemDataRequestStatus.FAILED.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      itemDataStatusMap[ItemDataRequestStatus.SUCCESSFUL.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      itemDataStatusMap[ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
  }
}
