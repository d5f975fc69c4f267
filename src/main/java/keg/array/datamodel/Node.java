/*
 * Holds the values of one data-file row: a name, integer x and y, a ratio, four expression values
 * and an outside database ID, each read through a getter.
 */
package keg.array.datamodel;

/**
 * The data of one row of a data file.
 */
public class Node {
	protected String name;
	/**
	 * x and y are public, so other code may set them directly; every other field has only a
	 * getter, so only subclasses and code in this package can write it.
	 */
	public int x, y;
	protected double ratio;
	protected double expCI, expCB, expSI, expSB;
	protected String outsideDBID;

	public String getName() {
		return name;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public double getRatio() {
		return ratio;
	}

	public double getExpCI() {
		return expCI;
	}

	public double getExpCB() {
		return expCB;
	}

	public double getExpSI() {
		return expSI;
	}

	public double getExpSB() {
		return expSB;
	}

	public String getOutsideDBID() {
		return outsideDBID;
	}
}
