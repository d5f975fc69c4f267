/*
 * Hosts the zoom canvas in a scroll pane, with a status label at the bottom and a title taken from
 * the parent analysis frame. When the window grows wider or taller than the canvas plus its
 * scrollbar, adjSize is asked to fit the canvas. Closing only hides the window, while dispose also
 * removes its menu bar from the view controller.
 */
package keg.array.view.maplot;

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

public class MAPlotSub_Frame extends Frame {

    static final String AppTitle = "  Zoom";

	public Label spMsgLabel;
	public MAPlotSub mpcanvas;
	private ScrollPane scp;
	private AnalysisFrame parent;
    public MAPlotSub_Frame(AnalysisFrame prt) {
        super();
        parent=prt;
        scp=new ScrollPane();
        scp.setBackground(Color.gray);
        mpcanvas = new MAPlotSub(prt);
        scp.add(mpcanvas);
        add(scp);
        spMsgLabel =new Label("...");
        add("South", spMsgLabel);
    
        setTitle(prt.getTitle() + AppTitle);
        setSize(400, 400);
        addComponentListener(new MyComponentListener());
        addWindowListener(new MyAdapter());
        setResizable(true);
    }

	public void dispose() {
		parent.frame.getViewController().removeMenu(this.getMenuBar());
		super.dispose();
	}

	class MyComponentListener extends ComponentAdapter {
        public void componentResized(ComponentEvent ce){
            Dimension fSize = MAPlotSub_Frame.this.getSize();
            Dimension sp = MAPlotSub_Frame.this.mpcanvas.getSize();
            // Bit 1 marks extra width and bit 2 extra height; either bit triggers adjSize.
            int out_of_frame = 0;
            if(fSize.width > sp.width+MAPlotSub_Frame.this.scp.getVScrollbarWidth()) out_of_frame += 1;
            if(fSize.height > sp.height+MAPlotSub_Frame.this.scp.getHScrollbarHeight()) out_of_frame +=2;
            if(out_of_frame != 0) MAPlotSub_Frame.this.mpcanvas.adjSize();
        }
    }
    class MyAdapter extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            // Closing hides the window; the frame and its canvas stay alive.
            setVisible(false);
        }
    }
}
