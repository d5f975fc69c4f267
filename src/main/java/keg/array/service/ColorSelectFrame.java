/*
 * Shows a modal dialog in which the user picks which regulation classes of genes and compounds to
 * map, and turns the picks into a six-character 0/1 pattern. createF builds the dialog and calls
 * init. init's createDialog lays out the two check-box groups and the buttons, enables each group
 * from the owner frame's nowStatus, ticks every enabled box and shows the dialog. Because the
 * dialog is modal, that last step blocks until OK or Cancel disposes of it. After that, getPattern
 * returns the pattern, or null if OK was not pressed. Every check-box toggle reruns setStatus, so
 * OK stays enabled only while at least one box is ticked.
 */
package keg.array.service;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import keg.array.controller.KegArrayFrame;

public class ColorSelectFrame extends JDialog implements ActionListener{

    private JPanel p_m;
    private JPanel p_c;
    private JPanel p_b;

    private JPanel p_c_u;
    private JPanel p_c_n;
    private JPanel p_c_d;

    private JLabel l_m;

    private JCheckBox ch1;
    private JCheckBox ch2;
    private JCheckBox ch3;

    private JButton b_go;
    /**
     * Stays null unless OK is pressed; then it holds three gene digits followed by three compound
     * digits.
     */
    private String pattern = null;
    /**
     * The owner frame, read for its position and for its nowStatus flags.
     */
    private KegArrayFrame frame;

    private JButton b_ok;
    private JButton b_cancel;

    private JCheckBox ckb_gup;
    private JCheckBox ckb_gnon;
    private JCheckBox ckb_gdown;
    private JCheckBox ckb_cup;
    private JCheckBox ckb_cnon;
    private JCheckBox ckb_cdown;

    /**
     * Kept as fields so that setStatus can grey or blacken the group titles.
     */
    private TitledBorder t_borderG;
    private TitledBorder t_borderC;

    public static final String B_OK      = "OK";
    public static final String B_CANCEL  = "Cancel";

    public static final String L_GUP     = "Up-regulated genes";
    public static final String L_GNON    = "Non-regulated genes";
    public static final String L_GDWON    = "Down-regulated genes";
    public static final String L_CUP     = "Up-regulated compounds";
    public static final String L_CNON    = "Non-regulated compounds";
    public static final String L_CDWON   = "Down-regulated compounds";

    public static final String L_GENE    = "GENES";
    public static final String L_CPD     = "COMPOUNDS";

    public static final String L_CSSUB   = "Mapping targets";

    /**
     * Passing true makes the dialog modal and owned by f.
     */
    public ColorSelectFrame( KegArrayFrame f ){
        super( f, true );
        frame = f;
    }
    
    /**
     * Returns only after the dialog has been closed, since init ends in a blocking
     * setVisible(true) on a modal dialog.
     */
    public static ColorSelectFrame createF( String pathway_number, KegArrayFrame f ){
        ColorSelectFrame sp = new ColorSelectFrame( f );
	sp.init( pathway_number );
        return sp;
    }

    public String getPattern(){
        return pattern;
    }

    public void init( String pathway_number ){

	// The title also steers setStatus, which enables compounds only when the title ends with
	// "PathwayMap", that is, only when pathway_number does.
	setTitle( L_CSSUB +" -- "+ pathway_number );
        setModal( true );
	createDialog();
    }

    public void quit(){
        dispose();
    }

    public void createDialog(){

	Container cp = getContentPane();
	cp.setLayout( new BorderLayout() );
        
        JPanel main_panel = new JPanel();
        main_panel.setLayout( new BoxLayout( main_panel, BoxLayout.Y_AXIS ) );
        
        main_panel.add( createG() );
        main_panel.add( createC() );
        main_panel.add( createB() );
        // Must run before the isEnabled checks below, which depend on the enabled state it sets.
        setStatus(); 

	cp.add( main_panel, BorderLayout.CENTER );
        Point parentLoc = frame.getLocation(); 
        // Places the dialog 80 pixels to the right of and 200 below the owner's corner; only x is
        // clamped at 0.
        int loc_x = (int)parentLoc.getX()+80; 
        
        if  ( loc_x < 0 ) loc_x = 0;
        
        int loc_y = (int)parentLoc.getY()+200;
        
        setLocation(loc_x, loc_y);
	// pack sizes the dialog to its 300-wide panels without moving it.
	pack();
        
        // Starts with every enabled box ticked. Disabled boxes stay unticked from createG and
        // createC, so they add 0 to the pattern.
        if( ckb_gup.isEnabled() )
        ckb_gup.setSelected( true );
        if( ckb_gnon.isEnabled() )
        ckb_gnon.setSelected( true );
        if( ckb_gdown.isEnabled() )
        ckb_gdown.setSelected( true );
        if( ckb_cup.isEnabled() )  
        ckb_cup.setSelected( true );
        if( ckb_cnon.isEnabled() ) 
        ckb_cnon.setSelected( true );
        if( ckb_cdown.isEnabled() )
        ckb_cdown.setSelected( true );
        // setSelected fires no action event, so setStatus is called again to enable OK for the new
        // selections.
        setStatus();
	setVisible( true );
    }
    
    private JPanel createG(){
        JPanel genes_panel = new JPanel();
        genes_panel.setPreferredSize( new Dimension( 300, 100 ) );
        genes_panel.setLayout( new BorderLayout() );
        JPanel p_buttons = new JPanel();
        p_buttons.setLayout( new BoxLayout( p_buttons, BoxLayout.Y_AXIS ) );

	ckb_gup = new JCheckBox( L_GUP );
	ckb_gnon = new JCheckBox( L_GNON );
	ckb_gdown = new JCheckBox( L_GDWON );

        // The boxes start unticked here; createDialog decides which to tick once the enabled state
        // is known.
        ckb_gup.setSelected( false );
        ckb_gnon.setSelected( false );
        ckb_gdown.setSelected( false );

	ckb_gup.addActionListener( this );
	ckb_gnon.addActionListener( this );
	ckb_gdown.addActionListener( this );

	p_buttons.add( ckb_gup );
	p_buttons.add( ckb_gnon );
	p_buttons.add( ckb_gdown );
        
        genes_panel.add( p_buttons, BorderLayout.CENTER );
        EtchedBorder etchedborderG = new EtchedBorder(2); 
        t_borderG =
                new TitledBorder(etchedborderG,L_GENE,TitledBorder.LEFT, TitledBorder.TOP);
        genes_panel.setBorder(t_borderG); 
        return genes_panel;
    }
    
    private JPanel createC(){
        JPanel compounds_panel = new JPanel();
        compounds_panel.setPreferredSize( new Dimension( 300, 100 ) );
        compounds_panel.setLayout( new BorderLayout() );
        JPanel p_buttons = new JPanel();
        p_buttons.setLayout( new BoxLayout( p_buttons, BoxLayout.Y_AXIS ) );
	ckb_cup = new JCheckBox( L_CUP );
	ckb_cnon = new JCheckBox( L_CNON );
	ckb_cdown = new JCheckBox( L_CDWON );
        
        ckb_cup.setSelected( false );
        ckb_cnon.setSelected( false );
        ckb_cdown.setSelected( false );

	ckb_cup.addActionListener( this );
	ckb_cnon.addActionListener( this );
	ckb_cdown.addActionListener( this );

	p_buttons.add( ckb_cup );
	p_buttons.add( ckb_cnon );
	p_buttons.add( ckb_cdown );
        
        
        compounds_panel.add( p_buttons, BorderLayout.CENTER );
        EtchedBorder etchedborderC = new EtchedBorder(2); 
        t_borderC =
                new TitledBorder(etchedborderC,L_CPD,TitledBorder.LEFT, TitledBorder.TOP);
        compounds_panel.setBorder(t_borderC); 
        return compounds_panel;
    }
    
    private JPanel createB(){
        JPanel p_buttons = new JPanel();
        
	b_ok = new JButton( B_OK );
	b_cancel = new JButton( B_CANCEL );

	b_ok.addActionListener( this );
	b_cancel.addActionListener( this );
        
        p_buttons.setLayout(new FlowLayout());
        p_buttons.setPreferredSize( new Dimension( 300, 40 ) );

	// Cancel is added first, so FlowLayout shows it to the left of OK.
	p_buttons.add( b_cancel );
        p_buttons.add( b_ok );
	return p_buttons;
    }

    private void setStatus(){
        int i = 0;
        // nowStatus must hold at least three "/"-separated fields. Field 0 is the gene flag and
        // field 2 the compound flag, and each enables its group only when it is exactly "t". For
        // "t/a/f", genes are enabled and compounds are disabled.
        String ss = frame.nowStatus;
        String s[] = ss.split( "/" );
        ss = s[0]; /* Gene */
        String ss2 = s[1];
        if( ( s[2].equals( "t" )) && ( getTitle().endsWith( "PathwayMap" ) ) ){
            t_borderC.setTitleColor( Color.black ); 
            ckb_cup.setEnabled( true );
            ckb_cnon.setEnabled( true );
            ckb_cdown.setEnabled( true );
        }
        else{
            t_borderC.setTitleColor( Color.gray ); 
            ckb_cup.setEnabled( false );
            ckb_cnon.setEnabled( false );
            ckb_cdown.setEnabled( false );
        }

        if( ss.equals( "t" )){
            t_borderG.setTitleColor( Color.black );
            ckb_gup.setEnabled( true );
            ckb_gnon.setEnabled( true );
            ckb_gdown.setEnabled( true );
        }
        else{
            t_borderG.setTitleColor( Color.gray );
            ckb_gup.setEnabled( false );
            ckb_gnon.setEnabled( false );
            ckb_gdown.setEnabled( false );
        }
        // OK is enabled while any box is ticked, so a pattern of six zeros cannot be submitted.
        b_ok.setEnabled(ckb_cdown.isSelected()||
                        ckb_cnon.isSelected()||
                        ckb_gdown.isSelected()||
                        ckb_gnon.isSelected()||
                        ckb_cup.isSelected()||
                        ckb_gup.isSelected());
    }

    public void actionPerformed( ActionEvent e ){

	if( e.getSource() == b_ok ){
            // Genes come first, then compounds, each in up, non, down order: ticking only gene up
            // and gene down gives "101000".
            pattern = getGPattern() + getCPattern();
            
	    setVisible( false );
	    dispose();
	}
	else if( e.getSource() == b_cancel ){
	    setVisible( false );
	    dispose();
	}
        else if( e.getSource() == ckb_cdown ||
                 e.getSource() == ckb_cnon ||
                 e.getSource() == ckb_gdown ||
                 e.getSource() == ckb_gnon ||
                 e.getSource() == ckb_cup ||
                 e.getSource() == ckb_gup 
                 ){
            // Here a toggle changes only the OK button's state, because the group enabling is
            // recomputed from the same nowStatus and title.
            setStatus();
        }
    }
    
    /**
     * Each box adds 1 if ticked and 0 otherwise, in up, non, down order.
     */
    private String getGPattern(){
        String  pattern = null;
        StringBuffer buf = new StringBuffer();

        if( ckb_gup.isSelected() ) buf.append(1);
        else buf.append(0);
        if( ckb_gnon.isSelected() ) buf.append(1);
        else buf.append(0);
        if( ckb_gdown.isSelected() ) buf.append(1);
        else buf.append(0);
	return buf.toString();
    }
    /**
     * Uses the same encoding as getGPattern for the compound boxes; disabled compound boxes are
     * never ticked, so they yield 000.
     */
    private String getCPattern(){
        String  pattern = null;
        StringBuffer buf = new StringBuffer();
        if( ckb_cup.isSelected() ) buf.append(1);
        else buf.append(0);
        if( ckb_cnon.isSelected() ) buf.append(1);
        else buf.append(0);
        if( ckb_cdown.isSelected() ) buf.append(1);
        else buf.append(0);
	return buf.toString();
    }
}
