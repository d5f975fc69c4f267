package keg.array.view;

/**
 * A view whose nodes are coloured by a pattern of Exp_Node (LINER, CC).
 */
public interface IColorPattern {
	public void setColorPattern(int pattern);

	public int getColorPattern();

	public boolean hasColorPattern();
}
