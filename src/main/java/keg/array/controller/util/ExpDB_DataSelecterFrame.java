/*
 * Shows a modal dialog listing the experiment IDs held by ExpDBIndex_Mgr and lets the user pick
 * one, showing its organism, definition, control and target as the selection changes. Because the
 * dialog is modal, setVisible(true) blocks until the load button or the window close hides it, and
 * the caller then reads getExpressionName. Load keeps the chosen ID and closing clears it to "".
 * Each new showing resets the name first, so a stale choice is never returned.
 */
package keg.array.controller.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExpDB_DataSelecterFrame implements ListSelectionListener, ActionListener, WindowListener {

  private JDialog expSelectDialog = null;

  public JPanel p_head;
  public JPanel p_body;
  public JPanel p_exec;
  public JPanel p_list;
  public JPanel p_info;

  public JLabel l_exp    = new JLabel("entry ID :");
  public JLabel l_title  = new JLabel("   Select an entry");
  public JLabel l_org    = new JLabel("- Organism");
  public JLabel l_orgA   = new JLabel(" ");
  public JLabel l_definition    = new JLabel("- Definition");
  public JLabel l_definitionA   = new JLabel(" ");
  public JLabel l_control    = new JLabel("- Control");
  public JLabel l_controlA   = new JLabel(" ");
  public JLabel l_target    = new JLabel("- Target");
  public JLabel l_targetA   = new JLabel(" ");

  public JButton b_load = new JButton("load");
  
  public JList list_all;
  public JScrollPane sp_a = new JScrollPane();

  /**
   * Selected entry ID, or "" when nothing is chosen or the dialog was closed.
   */
  public String expressionName = "";
  
  public JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);



  public ExpDB_DataSelecterFrame(JFrame frame) {
    // Modal, with the given frame as owner, which setVisible later uses for centering.
    expSelectDialog = new JDialog(frame, "Load data from EXPRESSION", true);
    expSelectDialog.setSize(600, 300);
    expSelectDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    Container expSelectDialogContentPane = expSelectDialog.getContentPane();
    expSelectDialogContentPane.setLayout(new BoxLayout(expSelectDialogContentPane, BoxLayout.Y_AXIS));

    EmptyBorder emptyBorder = new EmptyBorder(5,5,5,5);

    Font f1 = new Font("", Font.BOLD, 14);
    Font f2 = new Font("", Font.BOLD, 12);
    
    p_head = new JPanel();
    p_head.setBorder(emptyBorder);
		p_head.setLayout(new BorderLayout());

    l_title.setFont(f1);
    p_head.add(l_title, BorderLayout.WEST);

    p_body = new JPanel();
    p_body.setBorder(emptyBorder);
		p_body.setLayout(new BorderLayout());
		
		// The IDs are read once here, so the index must already be loaded, and later reloads do
		// not change this list.
		String expressions[] = ExpDBIndex_Mgr.experiments;

		list_all = new JList(expressions);
		p_list = new JPanel();

    p_list.add(list_all);
    list_all.addListSelectionListener(this);
    sp_a = new JScrollPane();
    sp_a.getViewport().setView(list_all);
    sp_a.setPreferredSize(new Dimension(170, 170));
    p_list.add(sp_a);
    
    p_info = new JPanel();
		// Ten rows match the ten components added below: the ID label, the separator and four
		// heading/value pairs.
		p_info.setLayout(new GridLayout(10, 1));

    l_exp.setFont(f1);
    p_info.add(l_exp);
    sep.setPreferredSize(new Dimension(10,0));
    p_info.add(sep);
    l_org.setFont(f2);
    l_definition.setFont(f2);
    l_control.setFont(f2);
    l_target.setFont(f2);
    p_info.add(l_org);
    p_info.add(l_orgA);
    p_info.add(l_definition);
    p_info.add(l_definitionA);
    p_info.add(l_control);
    p_info.add(l_controlA);
    p_info.add(l_target);
    p_info.add(l_targetA);
    p_info.setBorder(emptyBorder);
    
    p_body.add(p_list, BorderLayout.WEST);
    p_body.add(p_info, BorderLayout.CENTER);
    
    p_exec = new JPanel();

    p_exec.add(b_load);
    b_load.addActionListener(this);
    
    expSelectDialogContentPane.add(p_head);
    expSelectDialogContentPane.add(p_body);
    expSelectDialogContentPane.add(p_exec);

    expSelectDialog.addWindowListener(this);
    
    // Only hides the dialog; the caller shows it when needed.
    setVisible(false);
        
  }
  
	/**
	 * Also fires when setVisible clears the selection. The null value becomes "", the getters then
	 * return "", and the value labels show only their indent.
	 */
	public void valueChanged(ListSelectionEvent e){
    expressionName = (String) list_all.getSelectedValue();
    expressionName  = (expressionName == null) ? "" : expressionName;
    l_exp.setText("entry ID : " + expressionName );
		l_orgA.setText("     " +ExpDBIndex_Mgr.getExpOrg(expressionName));
		l_definitionA.setText("     " +ExpDBIndex_Mgr.getExpDef(expressionName));
		l_controlA.setText("     " +ExpDBIndex_Mgr.getExpControllInfo(expressionName));
		l_targetA.setText("     " +ExpDBIndex_Mgr.getExpTargetInfo(expressionName));
  }

  
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == b_load) {
      // Hides without clearing expressionName, so the blocked setVisible(true) call returns with
      // the selected ID.
      expSelectDialog.setVisible(false);
    }
  }

 
  public void windowClosing(WindowEvent e) {
    // Clearing the name tells the caller that nothing was chosen.
    expressionName = "";
    expSelectDialog.setVisible(false);
  }
  public void windowOpened(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  


  /**
   * Showing resets the name and selection, then centers the dialog on its owner. For example, an
   * owner at (100, 50) sized 800x600 and a 600x300 dialog give x = 100 + 400 - 300 = 200 and y =
   * 50 + 300 - 150 = 200. Only x is clamped at 0.
   */
  public void setVisible(boolean arg) {
    Point   parentPos;
    Dimension parentSize;
    Dimension dialogSize;
    
    if ( expSelectDialog != null ) {
      if (arg) {       
        expressionName = "";
        list_all.clearSelection();     
        parentPos = expSelectDialog.getParent().getLocation();
        parentSize = expSelectDialog.getParent().getSize();
        dialogSize = expSelectDialog.getSize();
        int x = parentPos.x + parentSize.width/2 - dialogSize.width/2;
        x = (x < 0) ? 0 : x;
        expSelectDialog.setLocation(
                x,
                parentPos.y + parentSize.height/2 - dialogSize.height/2);
      }
      expSelectDialog.setVisible(arg);  
    }
  }


  public String getExpressionName() {
    return expressionName;
  }
 
}
