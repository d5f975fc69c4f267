package keg.array.controller;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

import keg.array.view.arrayimgaes.ArrayImage;
import keg.array.view.maplot.MAPlot;
import keg.array.view.scatterplot.ScatterPlot;

/**
 * The window of one view, with a status line at the bottom.
 */
public class AnalysisFrame extends JFrame {
	public KegArrayFrame frame;
	public ArrayImage arrayimage;
	public ScatterPlot scatterplot;
	public MAPlot maplot;
	private JLabel message = new JLabel(" ");

	public AnalysisFrame(KegArrayFrame frame, String title) {
		super(title);
		this.frame = frame;
		getContentPane().add(message, BorderLayout.SOUTH);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public int getMessageLength() {
		return message.getText().trim().length();
	}

	/**
	 * Disposes the zoom window of the plot; the plot shows it again on the next chosen area.
	 */
	public void clearSubFrame() {
		if (scatterplot != null && scatterplot.subsf != null) {
			scatterplot.subsf.dispose();
		}
		if (maplot != null && maplot.subsf != null) {
			maplot.subsf.dispose();
		}
	}
}
