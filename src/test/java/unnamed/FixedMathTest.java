package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fixed-point sine (a full turn is 1024) and square root, both scaled by 1024. */
public class FixedMathTest {

	@Test
	public void sineReadsItsOwnAngleAndTheRootIsTrueDownToZero() {
		assertEquals(0, FixedMath.fixedSin(0));
		assertEquals(1024, FixedMath.fixedSin(256));
		assertEquals(-1024, FixedMath.fixedSin(768));
		assertEquals(0, FixedMath.fixedSqrt(0));
		assertEquals(32, FixedMath.fixedSqrt(1));
		assertEquals(2048, FixedMath.fixedSqrt(4096));
	}
}
