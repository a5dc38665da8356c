/*
 * Holds a grid column and row; two points are equal exactly when both coordinates match.
 */
package unnamed;

public class GridPoint {

	int col, row;

	public GridPoint(int col, int row) {
		this.col = col;
		this.row = row;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof GridPoint) {
			GridPoint other = (GridPoint) o;
			if (this.col == other.col && this.row == other.row) {
				result = true;
			}
		}
		return result;
	}

}
