package unnamed;

// Fixed-point sine and square root helpers
public class FixedMath { 
	static final int LUT_SIZE = 1024;
	
	// sine over a half turn in 512 steps, scaled by 1024
	public static final int[] sinTable = { 0, 6, 12, 18, 25, 31, 37, 43, 50, 56, 62, 69, 75, 81, 87, 94, 100, 106, 112, 119,
			125, 131, 137, 144, 150, 156, 162, 168, 175, 181, 187, 193, 199, 205, 212, 218, 224, 230, 236, 242, 248,
			254, 260, 267, 273, 279, 285, 291, 297, 303, 309, 315, 321, 327, 333, 339, 344, 350, 356, 362, 368, 374,
			380, 386, 391, 397, 403, 409, 414, 420, 426, 432, 437, 443, 449, 454, 460, 466, 471, 477, 482, 488, 493,
			499, 504, 510, 515, 521, 526, 531, 537, 542, 547, 553, 558, 563, 568, 574, 579, 584, 589, 594, 599, 604,
			609, 615, 620, 625, 629, 634, 639, 644, 649, 654, 659, 664, 668, 673, 678, 683, 687, 692, 696, 701, 706,
			710, 715, 719, 724, 728, 732, 737, 741, 745, 750, 754, 758, 762, 767, 771, 775, 779, 783, 787, 791, 795,
			799, 803, 807, 811, 814, 818, 822, 826, 829, 833, 837, 840, 844, 847, 851, 854, 858, 861, 865, 868, 871,
			875, 878, 881, 884, 887, 890, 894, 897, 900, 903, 906, 908, 911, 914, 917, 920, 922, 925, 928, 930, 933,
			936, 938, 941, 943, 946, 948, 950, 953, 955, 957, 959, 962, 964, 966, 968, 970, 972, 974, 976, 978, 979,
			981, 983, 985, 986, 988, 990, 991, 993, 994, 996, 997, 999, 1000, 1001, 1003, 1004, 1005, 1006, 1007, 1008,
			1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1017, 1018, 1019, 1019, 1020, 1020, 1021, 1021, 1022,
			1022, 1022, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1024, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1022,
			1022, 1022, 1021, 1021, 1020, 1020, 1019, 1019, 1018, 1017, 1017, 1016, 1015, 1014, 1013, 1012, 1011, 1010,
			1009, 1008, 1007, 1006, 1005, 1004, 1003, 1001, 1000, 999, 997, 996, 994, 993, 991, 990, 988, 986, 985, 983,
			981, 979, 978, 976, 974, 972, 970, 968, 966, 964, 962, 959, 957, 955, 953, 950, 948, 946, 943, 941, 938,
			936, 933, 930, 928, 925, 922, 920, 917, 914, 911, 908, 906, 903, 900, 897, 894, 890, 887, 884, 881, 878,
			875, 871, 868, 865, 861, 858, 854, 851, 847, 844, 840, 837, 833, 829, 826, 822, 818, 814, 811, 807, 803,
			799, 795, 791, 787, 783, 779, 775, 771, 767, 762, 758, 754, 750, 745, 741, 737, 732, 728, 724, 719, 715,
			710, 706, 701, 696, 692, 687, 683, 678, 673, 668, 664, 659, 654, 649, 644, 639, 634, 629, 625, 620, 615,
			609, 604, 599, 594, 589, 584, 579, 574, 568, 563, 558, 553, 547, 542, 537, 531, 526, 521, 515, 510, 504,
			499, 493, 488, 482, 477, 471, 466, 460, 454, 449, 443, 437, 432, 426, 420, 414, 409, 403, 397, 391, 386,
			380, 374, 368, 362, 356, 350, 344, 339, 333, 327, 321, 315, 309, 303, 297, 291, 285, 279, 273, 267, 260,
			254, 248, 242, 236, 230, 224, 218, 212, 205, 199, 193, 187, 181, 175, 168, 162, 156, 150, 144, 137, 131,
			125, 119, 112, 106, 100, 94, 87, 81, 75, 69, 62, 56, 50, 43, 37, 31, 25, 18, 12, 6, 0 };

	/**
	 * Angles wrap at 1024 per full turn. Bit 9 picks the negative half, and the low 9 bits index
	 * the table, so 256 gives 1024.
	 */
	public static int fixedSin(int angle) {
		int sign = ((angle & (LUT_SIZE / 2)) == 0) ? 1 : -1;
		angle &= (LUT_SIZE / 2) - 1;

		int SIN_PRECISION = 0;
		int frac = angle & ((1 << SIN_PRECISION) - 1);
		int index = (angle & (LUT_SIZE - 1)) >> SIN_PRECISION;

		// With SIN_PRECISION 0, frac is always 0 and only sinTable[index + 1] is read, which
		// shifts the result by one entry. For example, angle 0 returns 6.
		return sign * (((sinTable[index] * frac) + (sinTable[index + 1] * (((1 << SIN_PRECISION)) - frac))) >> SIN_PRECISION);
	}

	/**
	 * Newton iteration on a 32.32-scaled estimate with the result in 10-bit fraction units. It
	 * stops when consecutive estimates differ by at most 2^38.
	 */
	public static int fixedSqrt(long fixedArg) {
		long bitPos = fixedArg >> (32 - 22);
		int bitCount = 0;

		while (bitPos != 0) {
			bitPos >>= 1;
			++bitCount;
		}

		// The initial guess comes from the bit length of the argument, and max() keeps it from
		// being 0 for a zero input.
		long b = Math.max(1L, 1L << ((bitCount / 2) + 31 + 10));
		long a0 = (long) fixedArg << 32;

		for (;;) {
			long q = a0 / (b >> 32);
			long c = (q << 10) + b >> 1;

			if (Math.abs(c - b) > 1L << 38)
				b = c;
			else {
				return (int) (c >> 32);
			}
		}
	}

	/**
	 * Halves the value, rounding up for odd positive values: 5 gives 3. Because the shift floors,
	 * -5 gives -3.
	 */
	public static int ceilHalf(int value) {
		int quotient = value >> 1;

		if (value > (quotient << 1)) {
			return quotient + 1;
		}
		else {
			return quotient;
		}
	}
}
