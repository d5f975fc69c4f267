package keg.array.util;

/**
 * A page of the preferences dialog.
 */
public interface IPrefPanel {
	public void setParam();

	public void open();

	public String getTitle();
}
