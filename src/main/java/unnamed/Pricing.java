package unnamed;

/**
 * What the shop pays back for a sold pack: half of its price.
 */
final class Pricing {
  private Pricing() {
  }

  static int sellValue(int price) {
    // Integer division drops the remainder: a price of 15 returns 7.
    return price / 2;
  }
}
