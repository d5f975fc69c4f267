package keg.array.view;

/**
 * A view window of the data of one type ("gene" or "cpd").
 */
public interface IViewer {
	public void setDataType(String type);

	public String getDataType();

	public String getAppTitle();

	public void setVisibleView(boolean visible);

	public boolean isVisibleView();

	public boolean isDefalutVisible();

	public void repainting();

	public void dispose();
}
