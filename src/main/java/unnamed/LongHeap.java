/*
 * Keeps longs as a binary min-heap in a fixed array sized by the constructor, so pop returns the
 * smallest value pushed. Neither push nor pop checks bounds: pushing past capacity, or popping an
 * empty heap, throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

public class LongHeap {

	long[] heap;
	int size;

	public LongHeap(int nodeCount) {
		this.heap = new long[nodeCount];
	}

	/**
	 * The children of node i sit at 2i + 1 and 2i + 2, so node 1's children are at 3 and 4.
	 */
	public static final int leftChild(int i) {
		return (i << 1) + 1;
	}

	public static final int rightChild(int i) {
		return (i << 1) + 2;
	}

	public long pop() {
		int left, right;
		int i = 0;
		long best = this.heap[0];
		--this.size;
		this.heap[0] = this.heap[this.size];
		// sift down; the value being moved stays stored at index size
		while (leftChild(i) < this.size) {
			left = leftChild(i);
			right = rightChild(i);
			if (left < this.size && this.heap[right] > this.heap[left]) {
				if (this.heap[left] <= this.heap[this.size]) {
					this.heap[i] = this.heap[left];
					this.heap[left] = this.heap[this.size];
					i = left;
					continue;
				}
			} else if (this.heap[right] <= this.heap[this.size]) {
				this.heap[i] = this.heap[right];
				this.heap[right] = this.heap[this.size];
				i = right;
				continue;
			}
			break;
		}
		return best;
	}

	/**
	 * Sifts up: pushing 1 onto 3 5 swaps it with the root, leaving 1 5 3.
	 */
	public void push(long element) {
		int i = this.size;
		this.heap[this.size] = element;
		while (i > 0) {
			int j = (i - 1) >> 1;
			if (this.heap[i] < this.heap[j]) {
				this.heap[i] = this.heap[j];
				this.heap[j] = element;
				i = j;
			} else
				break;
		}
		++this.size;
	}

	@Override
	public String toString() {
		String res = "";
		for (int i = 0; i < this.size; ++i) {
			res = res + this.heap[i] + " ";
		}
		return res + "\n";
	}

}
