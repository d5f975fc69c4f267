package keg.array.view;

import java.awt.Color;

/**
 * A node as a view draws it.
 */
public interface INode {
	public boolean isInArea(int x, int y, int radius);

	public String getKEGGID();

	public String getName();

	public void selectNode();

	public boolean isSelected();

	public Color getColor(int pattern);

	public String getOSID();

	public int getStatus(int pattern);
}
