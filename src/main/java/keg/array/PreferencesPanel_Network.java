/*
 * Builds and drives the Network preferences page, which holds a combo box for the link action
 * target server, a browser program field and proxy fields. open() loads the server list, the
 * current selection, the browser and the proxy values from stored properties. Apply calls
 * setParam(), which passes the choice to the frame, BrowserOpener and ProxyManager and then saves
 * the properties. Combo index 0 is always the built-in server, while later indexes map through the
 * keys list and the ht table, which setListItemsFromProperty rebuilds together. checkStat
 * recomputes which fields are enabled around every action, so the proxy fields become editable
 * only when the OS name lacks Mac OS X.
 */
package keg.array;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import keg.array.controller.KegArrayFrame;
import keg.array.util.BrowserOpener;
import keg.array.util.IPrefPanel;
import keg.array.util.PropertiesManager;
import keg.array.util.ProxyManager;
import keg.array.util.ResourceServerEditDialog;

public class PreferencesPanel_Network extends JPanel implements IPrefPanel,
		ActionListener {
	/**
	 * Owner window: it receives the chosen resource server and supplies the current server name
	 * and the parent for the edit dialog.
	 */
	private KegArrayFrame frame;

	private Border enabelB, disableB;

	private JTextField tf_browser, tf_proxy, tf_noproxy;

	private JLabel l_browser, l_proxy, l_noproxy, l_example;

	private JButton b_browser, b_apply, b_resourceEdit;

	private JPanel networkSettingPanel;

	private JComboBox cb_resource;
    
	private final String __ResourceServerList__ = "ResourceServerList";
	
	/**
	 * Combo index of the built-in server entry, which never comes from properties; getServerName
	 * and getServerURL treat only this index specially.
	 */
	private static final int __KEGG__=0;
    
    // Is Mac OS X or not?
    public static final boolean MAC_OS_X = (System.getProperty("mrj.version") != null); 

	/**
	 * Names of property-defined servers in combo order, so a combo index i above zero maps to
	 * keys.get(i - 1).
	 */
	ArrayList keys = new ArrayList();

	/**
	 * Maps each property-defined server name to its trimmed URL; a repeated name keeps the last
	 * URL read.
	 */
	Hashtable ht = new Hashtable();

	private JPanel browserP;

	private JPanel proxyP;

	public PreferencesPanel_Network(KegArrayFrame frame) {
		this.frame = frame;
		createNetPanel();
		// The panel is built with the proxy fields disabled; checkStat then enables them unless
		// the OS name contains Mac OS X.
		checkStat();
	}

	private void createNetPanel() {
		setLayout(new BorderLayout());
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(getLinkActionPanel());
		browserP = getBrowserSettingPanel();
		p.add(browserP);
		proxyP = getProxySettingPanel();
		p.add(proxyP);
		// Runs after browserP and proxyP are assigned, so their state is set too; passing false
		// keeps the proxy fields off until checkStat decides.
		setEnableAboutNetworkSettingPanel(false);
		add(p, BorderLayout.NORTH);
		add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JPanel getLinkActionPanel() {
		JPanel p1 = new JPanel();
		p1.setLayout(new BorderLayout());
		JPanel p2 = new JPanel();
		JPanel p5 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		p5.setLayout(new FlowLayout(FlowLayout.RIGHT));
		cb_resource = new JComboBox();
		b_resourceEdit = new JButton("Edit items");
		b_resourceEdit.addActionListener(this);
		// Index 0 is added before any property list is read, and getServerName takes its fixed
		// branch for it, so keys is not consulted yet.
		cb_resource.addItem(getServerName(__KEGG__));
		cb_resource.setSelectedItem(getServerName(__KEGG__));
		// Selecting an entry only re-runs checkStat in actionPerformed; the choice takes effect
		// when Apply is pressed.
		cb_resource.addActionListener(this);
		p2.add(cb_resource);
		p5.add(b_resourceEdit);
		p1.add(p2, BorderLayout.WEST);
		p1.add(p5, BorderLayout.EAST);
		EtchedBorder etchedBorder = new EtchedBorder(2);
		p1
				.setBorder(new TitledBorder(etchedBorder, "Link action target",
						TitledBorder.LEFT, TitledBorder.TOP));
		return p1;
	}

	private JPanel getBrowserSettingPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		JPanel p1 = new JPanel();
		p1.setLayout(new BorderLayout());
		EmptyBorder rowBorder = new EmptyBorder(0, 10, 10, 5);
		p1.setBorder(rowBorder);
		l_browser = new JLabel(" - Browser Program:   ");
		JPanel p1East = new JPanel();
		p1East.setLayout(new BorderLayout());
		b_browser = new JButton("Browse");
		tf_browser = new JTextField();
		b_browser.addActionListener(this);
		// Pressing Enter here only refreshes enablement; the path is stored on Apply.
		tf_browser.addActionListener(this);
		p1East.add(b_browser, BorderLayout.EAST);
		p1East.add(tf_browser, BorderLayout.CENTER);
		p1.add(l_browser, BorderLayout.WEST);
		p1.add(p1East, BorderLayout.CENTER);
		p.add(p1);
		EtchedBorder etchedBorder = new EtchedBorder(2);
		panel.setBorder(new TitledBorder(etchedBorder, "Browser Preference",
				TitledBorder.LEFT, TitledBorder.TOP));
		panel.add(p, BorderLayout.NORTH);
		return panel;
	}

	private JPanel getProxySettingPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		JPanel p1 = new JPanel();
		JPanel p2 = new JPanel();
		JPanel p3 = new JPanel();
		p1.setLayout(new BorderLayout());
		p2.setLayout(new BorderLayout());
		p3.setLayout(new FlowLayout(FlowLayout.RIGHT));

		EmptyBorder row1Border = new EmptyBorder(0, 10, 2, 5);
		EmptyBorder row2Border = new EmptyBorder(0, 50, 0, 5);
		EmptyBorder row3Border = new EmptyBorder(0, 10, 0, 5);
		p1.setBorder(row1Border);
		p2.setBorder(row2Border);
		p3.setBorder(row3Border);

		l_proxy = new JLabel(" - Proxy Server");
		l_noproxy = new JLabel("no proxy for");
		l_example = new JLabel("example) localhost,127.0.0.1,domain.nam");
		JPanel p1East = new JPanel();
		JPanel p2East = new JPanel();
		JPanel p3East = new JPanel();
		p1East.setLayout(new BorderLayout());
		p2East.setLayout(new BorderLayout());
		p3East.setLayout(new BorderLayout());
		p2East.setPreferredSize(new Dimension(430, 20));
		p3East.setPreferredSize(new Dimension(430, 20));
		tf_noproxy = new JTextField();
		tf_proxy = new JTextField();
		tf_noproxy.addActionListener(this);
		tf_proxy.addActionListener(this);
		p2East.add(tf_proxy, BorderLayout.CENTER);
		p3East.add(tf_noproxy, BorderLayout.CENTER);
		p1.add(l_proxy, BorderLayout.WEST);
		p1.add(p2East, BorderLayout.EAST);
		p2.add(l_noproxy, BorderLayout.WEST);
		p2.add(p3East, BorderLayout.EAST);
		p3.add(l_example);
		p.add(p1);
		p.add(p2);
		p.add(p3);
		EtchedBorder etchedBorder = new EtchedBorder(2);
		panel.setBorder(new TitledBorder(etchedBorder,
				"Proxy Preference (FOR NOT MacOS X)", TitledBorder.LEFT,
				TitledBorder.TOP));
		panel.add(p, BorderLayout.NORTH);
		return panel;
	}

	private JPanel getButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		b_apply = new JButton("Apply");
		b_apply.addActionListener(this);
		panel.add(b_apply);
		return panel;
	}

	private void setEnableAboutNetworkSettingPanel(boolean b) {
        // The browser fields are editable only when java.awt.Desktop is unsupported, regardless of
        // b.
        boolean browserEnabled = !Desktop.isDesktopSupported();
        
		if (l_browser != null) {
			l_browser.setEnabled(browserEnabled);
			tf_browser.setEnabled(browserEnabled);
			b_browser.setEnabled(browserEnabled);
		}
        if(browserP != null)
            browserP.setEnabled(browserEnabled);
		if (l_proxy != null) {
			l_proxy.setEnabled(b);
			tf_proxy.setEnabled(b);
			// The no-proxy list is editable only when b is true and a proxy host has been typed;
			// an empty proxy field disables it whatever b is.
			if (tf_proxy.getText() != null && tf_proxy.getText().length() > 0) {
				l_noproxy.setEnabled(b);
				tf_noproxy.setEnabled(b);
				l_example.setEnabled(b);
			} else {
				l_noproxy.setEnabled(false);
				tf_noproxy.setEnabled(false);
				l_example.setEnabled(false);
			}

		}
        // The proxy panel's own enabled state follows the OS name directly, not b.
        if(proxyP != null)
            proxyP.setEnabled((System.getProperty("os.name").indexOf("Mac OS X")==-1));
	}

	public void setParam() {
		// The selected index picks the URL: 0 gives the built-in URL, and 3 gives the ht entry for
		// keys.get(2).
		String url = this.getServerURL(cb_resource.getSelectedIndex());
		frame.setResourceServer((String) cb_resource.getSelectedItem(), url);

		// An empty browser field leaves the previous BrowserOpener setting and property untouched.
		if (tf_browser != null && tf_browser.getText().length() != 0) {
			BrowserOpener.setBrowserProgram(tf_browser.getText());
            PropertiesManager.setProperties(
                    "BROWSERPROGRAM",
                    tf_browser.getText());
		}

		if (tf_proxy.getText() == null)
			tf_proxy.setText("");
		if (tf_noproxy.getText() == null)
			tf_noproxy.setText("");
		// The proxy properties are saved only when ProxyManager.setProxy reports success;
		// otherwise the stored values stay as they were.
		if (ProxyManager.setProxy(tf_proxy.getText(), tf_noproxy.getText())) {
			PropertiesManager
					.setProperties("PROXYSERVER",
							tf_proxy.getText());
			PropertiesManager.setProperties(
					"NO_PROXYSERVER", tf_noproxy.getText());
		}

		// Persists the properties even when neither the browser branch nor the proxy branch
		// changed anything.
		PropertiesManager.storeProperties();
	}

	public void open() {
		// The list is rebuilt first, so the frame's current server name can be matched among the
		// loaded items.
		setListItemsFromProperty();
		cb_resource.setSelectedItem(frame.getResourceServerName());
		tf_browser.setText(BrowserOpener.getBrowserProgram());
		tf_proxy.setText(PropertiesManager
				.getProperties("PROXYSERVER"));
		// The no-proxy value is loaded only when a proxy host is stored; otherwise the field keeps
		// its earlier text.
		if (PropertiesManager.getProperties("PROXYSERVER")
				.length() > 0) {
			tf_noproxy
					.setText(PropertiesManager
							.getProperties("NO_PROXYSERVER"));
		}
		// Refreshes enablement now that tf_proxy is filled, since the state of the no-proxy fields
		// depends on its text.
		checkStat();
	}

	public String getTitle() {
		return "Network";
	}

	private void checkStat() {
        if(System.getProperty("os.name").indexOf("Mac OS X")==-1){
			setEnableAboutNetworkSettingPanel(true);
        }
	}

	public void actionPerformed(ActionEvent e) {
		// Enablement is refreshed before and after handling, so the no-proxy fields track the
		// proxy text after any event, including Enter in a text field or a combo selection.
		checkStat();
		Object obj = e.getSource();
		if (obj == b_apply) {
			setParam();
		} else if (obj == b_browser) {
			setBrowserProgramPath();
		} else if (obj == b_resourceEdit) {
			ResourceServerEditDialog.show(frame.getPreferencesBox());
			// Reloads the entries once the dialog call returns, so changes to the stored list show
			// up in the combo box.
			setListItemsFromProperty();
		}
		checkStat();
	}

	private void setListItemsFromProperty() {
		int sz = cb_resource.getItemCount();
		// Removes every entry above index 0 so that the built-in server remains; keys and ht are
		// then cleared to stay aligned with combo index minus one.
		while (cb_resource.getItemCount() > 1) {
			cb_resource.removeItemAt(1);
			sz--;
		}
		this.keys.clear();
		this.ht.clear();
		String str = PropertiesManager.getProperties(__ResourceServerList__);
		// Each line is name, tab, URL. Lines with fewer than two tab-separated fields are skipped,
		// and so is a last field without its pair; names and URLs are trimmed.
		StringTokenizer st0 = new StringTokenizer(str, "\n");

		while (st0.hasMoreTokens()) {
			String temp = st0.nextToken();
			StringTokenizer st = new StringTokenizer(temp, "\t");

			if (st.countTokens() > 1) {
				// Consumes fields two at a time, so a line with name1, url1, name2, url2 adds two
				// servers. A duplicate name adds a second combo entry and a second keys element,
				// but both resolve to the last URL put in ht.
				while (st.countTokens() > 1) {
					String name = st.nextToken().trim();
					String url = st.nextToken().trim();
					cb_resource.addItem(name);
					keys.add(name);
					ht.put(name, url);
				}
			}
		}
	}

	private void setBrowserProgramPath() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int ret = chooser.showOpenDialog(this);
		// Cancelling the chooser leaves the field unchanged; the chosen path is stored only when
		// Apply is pressed.
		if (ret == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			tf_browser.setText(file.getAbsolutePath());
		}
	}

	/**
	 * Index 0 returns a fixed URL. Any other index i reads the name at keys position i - 1 and
	 * looks up its URL, returning an empty string only for a null name.
	 */
	private String getServerURL(int i) {
		if (i == __KEGG__) {
			return "https://www.genome.jp/";		
		} else {
			String key = (String) keys.get(i-1);
			if (key != null) {
				return (String) ht.get(key);
			} else {
				return "";
			}
		}
	}

	/**
	 * Uses the same index mapping as getServerURL but returns the name instead of its URL.
	 */
	private String getServerName(int i) {
		if (i == __KEGG__) {
			return "GenomeNet KEGG";
		} else {
			String key = (String) keys.get(i-1);
			if (key != null) {
				return key;
			} else {
				return "";
			}
		}
	}
    
}
