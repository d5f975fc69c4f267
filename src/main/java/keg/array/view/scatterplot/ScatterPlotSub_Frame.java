/*
 * Window that shows the ScatterPlotSub canvas inside a gray scroll pane, with a message label at
 * the bottom that the canvas and its listener write to. Its title is the parent's title followed
 * by "  Zoom". When the frame grows beyond the canvas plus a scrollbar in either direction, the
 * canvas resizes itself through adjSize. Closing the window only hides it; dispose also removes
 * its menu bar from the view controller.
 */
package keg.array.view.scatterplot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.ScrollPane;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import keg.array.controller.AnalysisFrame;

public class ScatterPlotSub_Frame extends Frame{
	public Label spMsgLabel;
	private ScrollPane scp;
	public ScatterPlotSub spcanvas;
	private AnalysisFrame parent;
	final static String AppTitle = "  Zoom";
	
	public ScatterPlotSub_Frame(final AnalysisFrame parent){
		super();
		
		this.parent = parent;
		scp = new ScrollPane();
		scp.setBackground(Color.gray);
		spcanvas = new ScatterPlotSub( parent);
		scp.add(spcanvas);
		// The frame's default border layout puts the scroll pane in the center and the label in
		// the south.
		this.add(scp);
		this.spMsgLabel = new Label("...");
		this.add("South", spMsgLabel);
		this.setTitle(parent.getTitle() + AppTitle);
		this.setSize(400, 400);
		this.addComponentListener(new MyComponentListener());
		this.addWindowListener(new MyAdapter());
	    this.setResizable(true);

	}    
  class MyComponentListener extends ComponentAdapter {
    public void componentResized(final ComponentEvent e) {
    	Dimension framesize = ScatterPlotSub_Frame.this.getSize();
    	Dimension spsize = ScatterPlotSub_Frame.this.spcanvas.getSize();
    	int cnt = 0;
    	// Counts each dimension in which the frame exceeds the canvas plus the room a scrollbar
    	// takes.
    	if( framesize.width > (spsize.width + ScatterPlotSub_Frame.this.scp.getVScrollbarWidth()) ){
    		cnt++;
    	} 
    	if( framesize.height > (spsize.height + ScatterPlotSub_Frame.this.scp.getHScrollbarHeight()) ){
    		cnt++;
    	}
    	if( cnt != 0 ){
    		ScatterPlotSub_Frame.this.spcanvas.adjSize();
    	}
    }
  }
  class MyAdapter extends WindowAdapter {
    /**
     * Hiding keeps the frame and its canvas, so the frame can be shown again without rebuilding.
     */
    public void windowClosing(final WindowEvent e) {
      ScatterPlotSub_Frame.this.setVisible(false);
    }
  }
  public void dispose() {
    this.parent.frame.getViewController ().removeMenu(this.getMenuBar());
    super.dispose ();
  }
}
