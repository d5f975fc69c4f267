package keg.array.controller;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import keg.array.PreferencesPanel_Network;
import keg.array.clustering.controller.CtrlFrame;
import keg.array.controller.util.ExpDB_Talker;
import keg.array.controller.util.LocalFile_Talker;
import keg.array.datamodel.ArrayDataReader;
import keg.array.datamodel.DataSet;
import keg.array.datamodel.Exp_DBMgr;
import keg.array.datamodel.Exp_Graph;
import keg.array.datamodel.Exp_Node;
import keg.array.service.ColorSelectFrame;
import keg.array.service.GenomeNetTalker;
import keg.array.service.KEGGDASTalker;
import keg.array.service.ServerTalker;
import keg.array.service.iKegCGITalker;
import keg.array.util.BrowserOpener;
import keg.array.util.PropertiesManager;
import keg.array.util.ProxyManager;
import keg.array.view.IDataReader;
import keg.array.view.IViewer;
import keg.idconv.IDConverter;

/**
 * The main window: menus, the data sets read so far and the views of the current data.
 */
public class KegArrayFrame extends JFrame {
	public static final ArrayDataReader reader = new ArrayDataReader();

	public CtrlFrame clusteringPanel;
	/** gene data loaded / unused / compound data loaded, each "t" or "f". */
	public String nowStatus = "f/-/f";
	public String nowFilename = "";
	public Hashtable htDataSet = new Hashtable();

	private double intensityTH = 2.0;
	private Hashtable graphs = new Hashtable();
	/** Data type to the data set its views show. */
	private Hashtable dataSets = new Hashtable();
	private FrameController viewController = new FrameController(graphs);
	private JMenuItem convTableItem;
	private JDialog preferencesBox;
	/** The name of the built-in link target of PreferencesPanel_Network. */
	private static final String BUILTIN_SERVER = "GenomeNet KEGG";

	public KegArrayFrame() {
		super("KegArray");
		reader.setFrame(this);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JMenuBar bar = new JMenuBar();
		bar.add(createFileMenu());
		bar.add(createViewMenu());
		bar.add(createMapMenu());
		bar.add(createToolsMenu());
		setJMenuBar(bar);
		setSize(480, 120);
		// Centred on the screen, so that the windows centred on it open on the screen.
		setLocationRelativeTo(null);
		setResourceServer(getResourceServerName(), PropertiesManager.getProperties("ResourceServer"));
		if (PropertiesManager.getProperties("PROXYSERVER").length() > 0) {
			ProxyManager.setProxy(PropertiesManager.getProperties("PROXYSERVER"), PropertiesManager.getProperties("NO_PROXYSERVER"));
		}
	}

	private JMenuItem item(JMenu menu, String label, ActionListener action) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(action);
		menu.add(item);
		return item;
	}

	private JMenu createFileMenu() {
		JMenu menu = new JMenu("File");
		item(menu, "Open gene data...", e -> LocalFile_Talker.getStream(this, "gene"));
		item(menu, "Open compound data...", e -> LocalFile_Talker.getStream(this, "cpd"));
		item(menu, "Open from EXPRESSION...", e -> ExpDB_Talker.getStream(this, "gene"));
		menu.addSeparator();
		item(menu, "Preferences...", e -> getPreferencesBox().setVisible(true));
		menu.addSeparator();
		item(menu, "Quit", e -> System.exit(0));
		return menu;
	}

	/**
	 * Made anew at each opening: show / hide each view of the current data, and the colour pattern.
	 */
	private JMenu createViewMenu() {
		JMenu menu = new JMenu("View");
		menu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				menu.removeAll();
				for (Object o : viewController.current) {
					IViewer view = (IViewer) o;
					JCheckBoxMenuItem item = new JCheckBoxMenuItem(view.getAppTitle(), view.isVisibleView());
					item.addActionListener(a -> view.setVisibleView(item.isSelected()));
					menu.add(item);
				}
				JMenu pattern = new JMenu("Colour pattern");
				item(pattern, "Linear", a -> viewController.setColorPattern(Exp_Node.LINER));
				item(pattern, "Classes", a -> viewController.setColorPattern(Exp_Node.CC));
				menu.add(pattern);
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		return menu;
	}

	private JMenu createMapMenu() {
		JMenu menu = new JMenu("Map");
		item(menu, "Pathway map...", e -> mapAction("PathwayMap"));
		item(menu, "Genome map...", e -> mapAction("GenomeMap"));
		item(menu, "KEGG DAS...", e -> mapAction("KEGGDAS"));
		item(menu, "BRITE...", e -> mapAction("BRITE"));
		return menu;
	}

	/**
	 * Sends the nodes of the classes chosen in ColorSelectFrame, with their display colours, to
	 * the map of this kind, and opens the page that comes back.
	 */
	private void mapAction(String kind) {
		String pattern = ColorSelectFrame.createF(kind, this).getPattern();
		if (pattern == null) {
			return;
		}
		ArrayList ids = new ArrayList();
		ArrayList cols = new ArrayList();
		addMapTargets("gene", pattern.substring(0, 3), ids, cols);
		addMapTargets("cpd", pattern.substring(3), ids, cols);
		String org = getOrganism("gene");
		String[] id = (String[]) ids.toArray(new String[0]);
		String[] col = (String[]) cols.toArray(new String[0]);
		URL url;
		if (kind.equals("PathwayMap")) {
			url = ServerTalker.talker.color_Pathway_By_Genes(org, id, col);
		} else if (kind.equals("GenomeMap")) {
			url = ServerTalker.talker.get_GenomeMap(org, id, col);
		} else if (kind.equals("KEGGDAS")) {
			KEGGDASTalker.getMap_keggdas(org, id, col);
			return;
		} else {
			StringBuffer rule = new StringBuffer();
			for (int i = 0; i < id.length; i++) {
				rule.append(id[i]).append('\t').append(col[i]).append('\n');
			}
			// The organism's own BRITE hierarchy is the one searched.
			url = GenomeNetTalker.showHtext(org + "00001", org, rule.toString());
		}
		if (url != null) {
			BrowserOpener.showURL(url);
		}
	}

	/**
	 * Adds the nodes of the current data of that type whose class (digit 0 up, 1 non, 2 down) is
	 * "1" in pattern.
	 */
	private void addMapTargets(String type, String pattern, ArrayList ids, ArrayList cols) {
		Exp_Graph graph = (Exp_Graph) graphs.get(type);
		if (graph == null) {
			return;
		}
		for (Object o : graph.getNodes()) {
			Exp_Node node = (Exp_Node) o;
			if (pattern.charAt(1 - node.getClassification()) == '1') {
				Color c = node.getColor(Exp_Node.LINER);
				ids.add(node.getKEGGID());
				cols.add(String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue()));
			}
		}
	}

	private JMenu createToolsMenu() {
		JMenu menu = new JMenu("Tools");
		convTableItem = item(menu, "ID conversion table", e -> IDConverter.showDetail());
		convTableItem.setEnabled(false);
		item(menu, "Clustering...", e -> {
			if (clusteringPanel == null) {
				clusteringPanel = new CtrlFrame(this);
			}
			clusteringPanel.setVisible(true);
		});
		return menu;
	}

	/** Fold-change threshold of the up / down classes. */
	public double getIntensityTH() {
		return intensityTH;
	}

	public void idCnvFlagON() {
		convTableItem.setEnabled(true);
	}

	public Component getDialog() {
		return this;
	}

	public void showErrDialog(String msg, String title) {
		JOptionPane.showMessageDialog(this, msg, title, JOptionPane.WARNING_MESSAGE);
	}

	/** The organism code of the current gene data. */
	public String getOrganism(String kind) {
		Exp_Graph graph = (Exp_Graph) graphs.get("gene");
		return (graph == null) ? "" : graph.getOrganism();
	}

	/**
	 * Stores the link target and makes it the current talker: GenomeNetTalker for the built-in
	 * item (or none chosen yet), an iKegCGITalker at url for any other.
	 */
	public void setResourceServer(String name, String url) {
		PropertiesManager.setProperties("ResourceServerName", name);
		PropertiesManager.setProperties("ResourceServer", url);
		if (name.length() == 0 || name.equals(BUILTIN_SERVER)) {
			ServerTalker.talker = new GenomeNetTalker();
		} else {
			iKegCGITalker talker = new iKegCGITalker();
			talker.setServerName(url);
			ServerTalker.talker = talker;
		}
	}

	public String getResourceServerName() {
		return PropertiesManager.getProperties("ResourceServerName");
	}

	/**
	 * The preferences dialog, made once; each showing fills its page from the stored settings.
	 */
	public JDialog getPreferencesBox() {
		if (preferencesBox == null) {
			final PreferencesPanel_Network panel = new PreferencesPanel_Network(this);
			preferencesBox = new JDialog(this, "Preferences") {
				public void setVisible(boolean b) {
					if (b) {
						panel.open();
					}
					super.setVisible(b);
				}
			};
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(panel.getTitle(), panel);
			preferencesBox.getContentPane().add(tabs);
			preferencesBox.pack();
			preferencesBox.setLocationRelativeTo(this);
		}
		return preferencesBox;
	}

	public void addDataSet(String name, DataSet ds) {
		htDataSet.put(name, ds);
		nowFilename = name;
	}

	public DataSet getDataSet(String type) {
		return (DataSet) dataSets.get(type);
	}

	/**
	 * Builds the graph of the data set and shows it in the views of its type.
	 */
	public void readData_startNew(DataSet ds) {
		Exp_Graph graph = reader.readFileNew(ds);
		if (graph == null) {
			return;
		}
		String type = "cpd".equals(ds.getOrganism()) ? "cpd" : "gene";
		graphs.put(type, graph);
		dataSets.put(type, ds);
		Exp_DBMgr.setBconv(type, graph.bconv);
		nowStatus = (graphs.containsKey("gene") ? "t" : "f") + "/-/" + (graphs.containsKey("cpd") ? "t" : "f");
		showViews(type, graph);
	}

	/**
	 * The array image shows all data, the scatter plot and the MA plot one-colour data alone. The
	 * views of the type are hidden and their zoom windows disposed first, so that each view shown
	 * is sized for the new data.
	 */
	private void showViews(String type, Exp_Graph graph) {
		IViewer[] views = viewController.getViews(this, type);
		viewController.current.clear();
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibleView(false);
			views[i].dispose();
			((IDataReader) views[i]).clear();
			if (i == 0 || graph.getDataType() == 1) {
				views[i].setDataType(type);
				for (Object node : graph.getNodes()) {
					((IDataReader) views[i]).createNode((Exp_Node) node);
				}
				viewController.current.add(views[i]);
			}
		}
		Exp_DBMgr.paintUnLock(type);
		for (Object o : viewController.current) {
			IViewer view = (IViewer) o;
			view.repainting();
			if (view.isDefalutVisible()) {
				view.setVisibleView(true);
			}
		}
	}

	public FrameController getViewController() {
		return viewController;
	}
}
