/*
 * Modal dialog that lists experiment entries with checkboxes, shows the details of the highlighted
 * entry, and sends the checked IDs to the clustering list. The organism combo box is filled from
 * EXDBReader.orgs. The table reads and writes FileSelecterController.exp_list, whose rows hold a
 * Boolean check and an entry ID, and sldexp maps a row index to its ID. Choosing an organism asks
 * the controller to rebuild those arrays; selecting a row looks the ID up in EXDBReader's tables.
 * OK passes the checked IDs to CtrlFrame and hides the dialog.
 */
package keg.array.clustering.filein;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;

import keg.array.clustering.controller.CtrlFrame;
import keg.array.controller.KegArrayFrame;

/***********************************************
 * EXリストを並べて
 * checkしたのを返す・・・・・
 * ボタン配置
 *
 **********************************************/
public class FileSelecterFrame extends JDialog implements ActionListener, ListSelectionListener {   
	
	public KegArrayFrame parent;

	/******************************
	 * コントロールパネル部品
	 *****************************/
	private JPanel p_head;
	private JPanel p_body;
	private JPanel p_exec;
	private JPanel p_list; // 記事リストパネル
	private JPanel p_info;
	private JPanel p_orgsec;      // 生物種選択パネル
	private JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
	
	public JComboBox c_org;
	public JLabel l_exp = new JLabel("entry ID :");	
	public JLabel l_orgsel = new JLabel("Orgasnim : ");
	public JLabel l_title = new JLabel("   Select entries");
	public JLabel l_org = new JLabel("■ Organism");
	public JLabel l_orgA = new JLabel(" ");
	public JLabel l_definition = new JLabel("■ Definition");
	public JLabel l_definitionA = new JLabel(" ");
	public JLabel l_control = new JLabel("■ Control");
	public JLabel l_controlA = new JLabel(" ");
	public JLabel l_target = new JLabel("■ Target");
	public JLabel l_targetA = new JLabel(" ");
	public JButton b_load = new JButton("OK");


	public JTable table;
	public JScrollPane sp_a = new JScrollPane();
	
	/**
	 * Taken from EXDBReader.orgs when the dialog is built; a later read that assigns a new array
	 * does not reach this field.
	 */
	public Object[] orgs = EXDBReader.orgs;

	
	/**
	 * Static, so the last selected ID outlives each dialog instance.
	 */
	public static String en = "";

	public String[] colname = {"Check", "entryID"};
	/**
	 * Points to the most recently constructed dialog.
	 */
	public static FileSelecterFrame fsf = null;
	  /**********************************************
	   * コンストラクタ
	   *****************************************/
	 public FileSelecterFrame(KegArrayFrame parent) {
	    // true makes the dialog modal, so the setVisible(true) at the end of the constructor
	    // blocks until the dialog is hidden or closed.
	    super(parent,true);
	    this.parent = parent;
	    fsf = this;
	    
	    
	    setSize(600, 350); 
	    Point pt = this.parent.getLocation(); // フレーム
	    // Offset from the parent frame; x is clamped at 0, y is not.
	    int x = (int)pt.getX()+30;
	    if(x < 0) x = 0;
	    setLocation(x, (int)pt.getY()+20);

	    setDefaultCloseOperation(DISPOSE_ON_CLOSE);     
	    Container contentPane = getContentPane(); // フレームのコンテントプレン 
	    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

	    EmptyBorder eb = new EmptyBorder(5,5,5,5);
	    Font fontstr = new Font("", Font.BOLD, 14);

	    Font fontstr2 = new Font("", Font.BOLD, 12);
	    
	   
	    
	    /**************************************
	     *   コントロールヘッダーパネルの生成
	     **************************************/
		p_head = new JPanel();
		p_head.setBorder(eb);
		p_head.setLayout(new BorderLayout());
		
		p_orgsec = new JPanel();
		c_org = new JComboBox(orgs);
		c_org.addActionListener(this);
		l_title.setFont(fontstr);
		p_head.add(l_title, BorderLayout.NORTH);
		
		p_orgsec.add(l_orgsel);
		p_orgsec.add(c_org);
		p_head.add(p_orgsec, BorderLayout.CENTER);
		
	    
	    /********************************************
	     *   部品配置
	     *********************************************/
	    p_body = new JPanel();
	    p_body.setBorder(eb);
	    p_body.setLayout(new BorderLayout());
	    
	    //列分のstring配列をセット
	    table = new JTable(new MyTableModel());        
	    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	   
	    DefaultTableColumnModel tcModel 
	    	= (DefaultTableColumnModel)table.getColumnModel();
	    table.getSelectionModel().addListSelectionListener(this);	    		
		//記事リストの幅を設定
		for(int i = 0;i < tcModel.getColumnCount();i++){
		    // Gives widths 50 for the check column and 100 for the ID column.
		    tcModel.getColumn(i).setPreferredWidth(50+50*i);
		}
		
		p_list = new JPanel();
		p_list.add(table);
		// The scroll pane takes the table as its view, which moves the table out of p_list.
		sp_a = new JScrollPane(table);
		sp_a.setPreferredSize(new Dimension(170, 200));
		p_list.add(sp_a);
		
		
		p_info = new JPanel();
		p_info.setLayout(new GridLayout(10,1));
		l_exp.setFont(fontstr);
		p_info.add(l_exp);
		sep.setPreferredSize(new Dimension(10,0));
		p_info.add(sep);
		
		l_org.setFont(fontstr2);
		l_definition.setFont(fontstr2);
		l_control.setFont(fontstr2);
		l_target.setFont(fontstr2);

		p_info.add(l_org);
		p_info.add(l_orgA);
		p_info.add(l_definition);
		p_info.add(l_definitionA);
		p_info.add(l_control);
		p_info.add(l_controlA);
		p_info.add(l_target);
		p_info.add(l_targetA);
		p_info.setBorder(eb);
		
		p_body.add(p_list, BorderLayout.WEST);
		p_body.add(p_info, BorderLayout.CENTER);
		

	    /******************************
	     * 実行パネル配置
	     *****************************/
	    p_exec = new JPanel();
	    p_exec.add(b_load);
	    b_load.addActionListener(this); 

	    /*****************************
	     *メインパネルに設置
	     *****************************/
	    contentPane.add(p_head); 
	    contentPane.add(p_body); 
	    contentPane.add(p_exec); 
	    setVisible(true);  
	    
  

	 } // コンストラク終端 
	 
	  /**********************
	   * 選択文字列セットメソッド
	   * *******************/
	  public void actionPerformed(ActionEvent event) {
		
		  if(event.getSource() == b_load){
		    	ArrayList sels = new ArrayList();
		    	// The row count comes from sldexp, which must have as many entries as exp_list has
		    	// rows.
		    	for(int i = 0; i < FileSelecterController.sldexp.length; i++){
		    		Boolean bCheck = (Boolean)table.getValueAt(i, 0);
		    		if(bCheck.booleanValue() == true) { // check付の行について
		    			sels.add(table.getValueAt(i,1));
		    		}
		    	}
		    	// Passing a typed array to toArray makes the String[] cast valid.
		    	String[] selStr = (String[])sels.toArray(new String[sels.size()]);
		    	if(selStr.length != 0){
		    		CtrlFrame.addListItem(selStr);
		    	    boolean bFlg = (selStr.length > 0)? true: false;
		    	    // Clustering needs at least two sources in the list. Clear is always enabled on
		    	    // this branch.
		    	    boolean bFlgThinput = (CtrlFrame.model.getSize() > 1)? true: false;
		    	   
		    	    // Clear is enabled only once something has been added.
		    	    parent.clusteringPanel.b_clear.setEnabled(bFlg);
		    		parent.clusteringPanel.b_clustering.setEnabled(bFlgThinput);
		    		CtrlFrame.thinput = bFlgThinput; // Ctrlフレームステータス表示
		    	} else {
		    			// With nothing checked, removeKEGGListItem receives the empty array.
		    			CtrlFrame.removeKEGGListItem(selStr);
		    	}
		    	this.setVisible(false);
		    } else if(event.getSource() == c_org){
	    
		    	// Rebuilds exp_list and sldexp for the chosen organism; the model reads those
		    	// arrays on every call rather than caching them.
		    	FileSelecterController.recreateExpList((String)c_org.getSelectedItem());	    
		    	sp_a.revalidate();	// 再描写(選択文字列の)
		    	this.repaint();
		    }
	    
	  }
	  /**
	   * Unchecks rows through setValueAt, so each change fires a cell update.
	   */
	  public void checkClear(){   
		for(int i = 0; i < FileSelecterController.sldexp.length; i++){
	    	Boolean bCheck = (Boolean)table.getValueAt(i, 0);
	    	if(bCheck.booleanValue() == true) { // check付の行について
	    		table.setValueAt(false, i, 0);
	    	}
	    }
	    
	}
	/****************************************
	 *  表リスト中の選択イベントに伴う動き
	 *********************************************/
	public void valueChanged(ListSelectionEvent e) {
		// Uses the highest selected index, so with several rows selected the last one drives the
		// details.
		int sp = table.getSelectionModel().getMaxSelectionIndex();
		if(sp < 0) return; // 選択なし
		en = FileSelecterController.sldexp[sp]; // 選択行のエントリID
		l_exp.setText("entry ID : " + en);
		// An ID missing from a table gives null from Hashtable.get, which appears as the text
		// null.
		l_controlA.setText("      " + EXDBReader.exp_ctrl.get(en));
		l_definitionA.setText("      " + EXDBReader.exp_def.get(en));
		l_orgA.setText("      " + EXDBReader.exp_org.get(en));
		l_targetA.setText("      " + EXDBReader.exp_targ.get(en));
	}
	/***********************
	   *  内部クラス
	   *  JTableのカスタマイズ
	   **********************/
	 class MyTableModel extends AbstractTableModel{
		    
		    
	    public int getRowCount() {
	    	
	        return FileSelecterController.exp_list.length;     
	    }
	    public int getColumnCount() {
	        return FileSelecterFrame.this.colname.length;
	    }

	    
	    public String getColumnName(int col) { return FileSelecterFrame.this.colname[col]; }
	    //getValueAt 二次元Object配列を返しているだけ
	    public Object getValueAt(int row, int col) { 
	    	
	    	return FileSelecterController.exp_list[row][col]; 
	    }
	    //列の値のクラスを返す（Booleanの列はチェックボックス表示になる）
	    public Class getColumnClass(int col) {
	    
	        // The class is read from row 0, so the Boolean column shows as checkboxes; this needs
	        // at least one row.
	        return getValueAt(0, col).getClass(); 
	        
	       }
	    //テーブル編集可否・・・・
	    public boolean isCellEditable(int row, int col) {

	        
	    	// Only the check column is editable; entry IDs are read-only.
	    	if(col == 1) return false;
	    	else return true;
	        
	    }

	    
	    public void setValueAt(Object value, int row, int col) {
	        // Writes straight into the controller's shared array, so check marks last until that
	        // array is rebuilt.
	        FileSelecterController.exp_list[row][col] = value;
	        fireTableCellUpdated(row, col);
	    }
	  }

} // クラスファイル終端
