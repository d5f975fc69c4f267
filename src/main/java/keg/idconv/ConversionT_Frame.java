/*
 * Shows a two-column table of outside IDs and KEGG IDs in a window, with a keyword search that
 * steps through matching rows and a save button that writes every row to a chosen file as
 * tab-separated text. createFrame must run before the frame is shown, because it builds all
 * components and stores the row array that the search and save handlers read directly. The first
 * column's header comes from a reverse lookup of the database code in
 * PreferencesPanel_Conv.getHt(). The frame listens to its own buttons and tells them apart by
 * event source.
 */
package keg.idconv;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import keg.array.PreferencesPanel_Conv;

public class ConversionT_Frame extends JFrame implements ActionListener,ListSelectionListener{
	
	public JPanel p1, p4;
	public JPanel p2, p2_1;
	public JLabel l_convflow, l_keyword; 
	public JTextField tf1;
	public JButton b_save, b_search, b_close;
	public JScrollPane sp1;
	public JTable t1;
	/**
	 * Rows as {outside ID, KEGG ID}, the same array given to the JTable; search and save index it
	 * by row directly.
	 */
	private String[][] table;
	
	private String fulldbname = "";
	
	/**
	 * Finds the key whose value equals db, so the header shows that key; with no match the code db
	 * itself is used.
	 */
	public void createFrame(String db, String[][] t){
		Hashtable ht = PreferencesPanel_Conv.getHt();
		Enumeration en = ht.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			if(ht.get(key).equals(db)){
				fulldbname = key;
				break;
			}
		}
		if(fulldbname.equals("")) fulldbname = db;

		String[] colNames = {fulldbname, "KEGG ID"};
		table = t;
		
		Container container = getContentPane();		
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		setTitle("Conversion Table");
		
		EmptyBorder eb = new EmptyBorder(5,5,5,5);
		Font font_1 = new Font("", Font.BOLD, 14);
		Font font_2 = new Font("", Font.PLAIN, 10);
		
		p1 = new JPanel();
		p1.setBorder(eb);
		
		p2 = new JPanel();
		p2.setLayout(new BorderLayout());
		p2_1 = new JPanel();
		
		p4 = new JPanel();
		
		l_convflow = new JLabel(fulldbname+"  ->  KEGG ID");
		l_convflow.setFont(font_1);

		l_keyword = new JLabel("keyword:");
		tf1 = new JTextField(10);
		tf1.addActionListener(this);
		b_search = new JButton("find/next");
		b_search.addActionListener(this);
		t1 = new JTable(table, colNames);
		t1.getSelectionModel().addListSelectionListener(this);
		sp1 = new JScrollPane(t1);
		sp1.setBorder(eb);
		
		b_save = new JButton("save");
		b_save.addActionListener(this);
		b_close = new JButton("close");
		b_close.addActionListener(this);

		p1.add(l_convflow);
		p2_1.add(l_keyword);
		p2_1.add(tf1);
		p2_1.add(b_search);
		p2.add(p2_1, BorderLayout.EAST);
		p4.add(b_save);
		p4.add(b_close);
		
		container.add(p1);
		container.add(p2);
		container.add(sp1);
		container.add(p4);		

		pack();	
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == b_search){
			int destIndex = -1;
			String keyword = tf1.getText();
			// With no selection getSelectedRow gives -1, so the search starts at row 0; e.g. with
			// 5 rows and row 4 selected, initIndex becomes 5 and is reset to 0.
			int sri = Math.max(t1.getSelectedRow(), -1);
			int initIndex = sri + 1;
			if(initIndex >= table.length ){initIndex = 0; };
			
			// An empty keyword matches every row, since indexOf("") is 0, so find/next then just
			// moves to the following row.
			for(int i = initIndex; i < table.length; i++){
				if(table[i][1].indexOf(keyword) >= 0 || table[i][0].indexOf(keyword) >= 0){
					destIndex = i;
					break;
				}
			}
			// wrap around and search the rows before the start position
			if(destIndex == -1 && initIndex > 0){
				// The range ends before initIndex and so still includes the selected row; a single
				// matching row stays selected on repeated clicks.
				for(int i = 0; i < initIndex; i++){
					if(table[i][1].indexOf(keyword) >= 0 || table[i][0].indexOf(keyword) >= 0){
						destIndex = i;
						break;
					}
				}				
			}
			
			// When nothing matches, the current selection is left as it was.
			if(destIndex != -1){
				t1.setRowSelectionInterval(destIndex, destIndex);
			}
		}

		if (e.getSource() == b_save) {
			JFileChooser fc = new JFileChooser();
			fc.showSaveDialog(getComponent(0));
			File f1 = fc.getSelectedFile();
			// Null when the dialog is closed without choosing a file, so nothing is written.
			if (f1 == null) {
				return;
			}
			try (BufferedWriter outwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f1)))) {
				if (outwriter == null) {
					return;
				}
				// The header line is followed by one tab-separated line per row, in table order.
				outwriter.write("# "+fulldbname+" -> GenomeNetID");
				outwriter.newLine();
				for (int i = 0; i < table.length; i++) {
					outwriter.write(table[i][0]+"\t"+table[i][1]);
					outwriter.newLine();
				}
				outwriter.close();
			} catch (FileNotFoundException fe) {
				System.out.println("ConversionT_Frame");
				fe.printStackTrace();
				JOptionPane.showMessageDialog(this, "The table was not saved.\n" + fe.getMessage(), "Save error", JOptionPane.ERROR_MESSAGE);
			} catch (IOException ioe) {
				System.out.println("ConversionT_Frame");
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(this, "The table was not saved.\n" + ioe.getMessage(), "Save error", JOptionPane.ERROR_MESSAGE);
			}
		}

		if (e.getSource() == b_close) {
			// Hides the frame without disposing it, so the same frame and table can be shown
			// again.
			this.setVisible(false);
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		int index = t1.getSelectionModel().getMaxSelectionIndex();
		if (index < 0) return; // no row is selected
		String str = table[index][1];
	}	
}
