package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.PriorityQueue;
import java.util.Random;

import org.junit.Test;

public class LongHeapTest {

	@Test
	public void interleavedPushAndPopAlwaysReturnTheSmallest() {
		// The fixed seed 7 makes every run replay the same pushes and pops.
		Random random = new Random(7);
		LongHeap heap = new LongHeap(64);
		PriorityQueue<Long> expected = new PriorityQueue<>();
		for (int step = 0; step < 5000; step++) {
			// Size stays under 60, below the 64 the heap is built with. Values 0 to 999 repeat, so
			// duplicates are tested.
			if (expected.isEmpty() || (expected.size() < 60 && random.nextInt(3) > 0)) {
				long value = random.nextInt(1000);
				heap.push(value);
				expected.add(value);
			} else {
				assertEquals("step " + step, (long) expected.poll(), heap.pop());
			}
		}
	}
}
