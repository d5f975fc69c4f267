package keg.array.view;

import keg.array.datamodel.Exp_Node;

/**
 * A view that takes the nodes of a data set.
 */
public interface IDataReader {
	public void clear();

	public void createNode(Exp_Node node);

	public String getDataType();
}
