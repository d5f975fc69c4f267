/*
 * Builds an Exp_Graph of expression nodes in one of two ways: from an already parsed DataSet
 * (readFileNew), or by parsing a text reader line by line (readFile). The column count of the
 * first data row picks two-color ratio data or one-color expression data, each with or without
 * array coordinates. Without coordinates the graph computes node locations. When ID conversion
 * applies, match counts and dialogs decide whether loading goes on. Format errors gather in a
 * Logging instance, and showErrorDialog decides whether to abort or skip faulty rows. setFrame
 * must be given a KegArrayFrame before either read, because both cast it and ask it for the
 * intensity threshold.
 */
package keg.array.datamodel;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import keg.array.controller.KegArrayFrame;
import keg.array.util.Logging;
import keg.array.util.ResourceUtil;
import keg.idconv.ConversionT_Frame;
import keg.idconv.IDConverter;

public class ArrayDataReader {
	private JFrame frame;
	private Logging log;
	public JFrame now_conversion;
	/**
	 * Organism prefixes of converted IDs, rebuilt by isMixORG and handed to setAnotherNodeName in
	 * readFileNew.
	 */
	private Hashtable orghash;
	/**
	 * Load progress in percent (25, 50, 75, 100), polled through getStep.
	 */
	private int _progressValue;

	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	/**
	 * Returns null when the DataSet has no nodes, or when the conversion result dialog yields 0.
	 */
	public Exp_Graph readFileNew(DataSet current_dataSet) {

		Exp_Graph layout = new Exp_Graph();

		Hashtable node_index = new Hashtable();

		KegArrayFrame main_frm = (KegArrayFrame) this.frame;

		layout.clear();

		double mapColorTH = main_frm.getIntensityTH();
		orghash = new Hashtable();

		layout.setRepaintLockFlag(false); // Repaint Lock flag is off
		layout.setIsMixORG(false); // Is mixORG flag is off
		layout.setOrganism(current_dataSet.getOrganism());
		layout.setOrganism_cpd(current_dataSet.getOrganism_cpd());
		layout.setDB("---");

		layout.bconv = current_dataSet.isBconv(); // ID-conv

		ArrayList nodes = current_dataSet.getNodes();
		if (nodes.size() == 0) {
			// An empty node list under conversion is reported through the failure dialog (flag 0)
			// before returning null.
			if (layout.bconv)
				this.showConvertedResult(0, layout.getMixOrgState());
			return null;
		}

		for (int i = 0; i < nodes.size(); i++) {
			Exp_Node newNode = new Exp_Node(layout);
			Node tmp_node = (Node) nodes.get(i);
			// Node IDs are the list indexes as strings, so they follow the DataSet order.
			newNode.setID(Integer.toString(i));
			newNode.setName(tmp_node.getName());

			// Cases fall through on purpose: 4 adds array coordinates and then falls into the
			// two-color ratio case 2, and 7 adds coordinates and falls into the one-color case 5.
			// Any other type sets no values and leaves the layout's data type as it was.
			switch (current_dataSet.getDataType()) {
				case 4:
					newNode.setLocationOnArray(tmp_node.getX(), tmp_node.getY());
				case 2:
					newNode.setRatio(tmp_node.getRatio(), 2);
					layout.setDataType(2);
					break;
				case 7:
					newNode.setLocationOnArray(tmp_node.getX(), tmp_node.getY());
				case 5:
					newNode.setExpressionData(tmp_node.getExpCI(), tmp_node.getExpCB(), tmp_node.getExpSI(),
							tmp_node.getExpSB());
					layout.setDataType(1);
					break;
			}

			if (layout.bconv)
				newNode.setOutsideDB(tmp_node.getOutsideDBID());

			layout.addNode(newNode, mapColorTH);

			// Only types 5 and 2 carry no coordinates, so only they have locations computed. This
			// runs after every node is added, not once at the end.
			if (layout.getDataType() == 1) {
				if (current_dataSet.getDataType() == 5)
					layout.setLocationbyComputer();
			}
			else { // two color
				if (layout.getDataType() == 2) {
					if (current_dataSet.getDataType() == 2)
						layout.setLocationbyComputer();
				}
			}

		}

		// ID-conv
		if (layout.bconv) {

			Hashtable conversion = current_dataSet.getConvTable();
			layout.setIsMixORG(this.isMixORG(conversion));
			layout.setAnotherNodeName(conversion, orghash);

			// Copies the conversion table into rows of {outside ID, converted ID} for the
			// ConversionT_Frame details window.
			java.util.List elements = Collections.list(conversion.keys());
			String[][] tmp_obj = new String[elements.size()][2];
			for (int i = 0; i < elements.size(); i++) {
				tmp_obj[i][0] = (String) elements.get(i);
				tmp_obj[i][1] = (String) conversion.get(elements.get(i));
			}

			ConversionT_Frame clFrame = new ConversionT_Frame();
			IDConverter.clFrame = clFrame;
			clFrame.createFrame(current_dataSet.getConvDB(), tmp_obj);

			// 1: every outside ID is in the table, 2: some are, 0: none is; 0 from the dialog ends the load.
			int converted = 0;
			for (int i = 0; i < nodes.size(); i++) {
				if (conversion.containsKey(((Node) nodes.get(i)).getOutsideDBID())) converted++;
			}
			// Example: with 10 nodes, 10 found gives 1, 7 found gives 2, and 0 found gives 0.
			int result = (converted == nodes.size()) ? 1 : (converted == 0) ? 0 : 2;
			// showConvertedResult returns 0 for a failed conversion, a closed dialog or "No
			// (Details)". Each of these drops the graph.
			if (this.showConvertedResult(result, layout.getMixOrgState()) == 0) {
				return null;
			}
		}

		_progressValue = 100; // 100%

		return layout;
	}

	/**
	 * Returns null when the user aborts on format errors or when any exception escapes parsing.
	 */
	protected Exp_Graph readFile (BufferedReader data, String dataOrganism) {

		int extNodesN = 0;
		Hashtable error_node = new Hashtable();
		String tmp_line = "";
		Exp_Graph layout = new Exp_Graph();
		ArrayList orgList = new ArrayList();

		// Check Format infomation
		int nNodes = 0;
		int line_N = 0;
		int header_column_N = 0;
		boolean errorFlag = false;
		boolean haveMetaInfo_ORG = false;
		boolean haveMetaInfo_DB = false;
		boolean isEntry = false;
		boolean isGene = false;
		boolean isFirstLine = true;

		KegArrayFrame main_frm = (KegArrayFrame) this.frame;
		layout.clear();

		// Format Check Logging
		this.log = new Logging();

		layout.bconv = false;
		layout.setRepaintLockFlag(false);
		layout.setIsMixORG(false);

		double mapColorTH = main_frm.getIntensityTH();
		String str_line = "";
		String entryID = null;
		String entryDB = "";

		// Compound data needs no "#organism:" line; the organism header counts as present from the
		// start.
		if (dataOrganism.equals("cpd")) {
			layout.setOrganism("cpd");
			haveMetaInfo_ORG = true;
		}

		// 定期的にプログレスバーの表示を更新する
		_progressValue = 25; // 25%

		String tmp = null;
		int nColumnsNum = -1;

		try {
			String org = null;

			while((tmp_line=data.readLine()) != null ){
				// Every raw line is echoed to standard error.
				System.err.println(tmp_line);
				line_N += 1;

				// nullとスペースと[tab]だけの行は無視 他の空白文字が必要ならばここに付け足す
				String _tmp_line = tmp_line.replaceAll(" ", "").replaceAll("\t", "");
				_tmp_line = _tmp_line.replaceAll("\n", "").replaceAll("\r", "");
				if (_tmp_line.length() == 0) {
					continue;
				}

				// #とそれ以降の文字列は無視する
				tmp = tmp_line;
				// Only a '#' after the first character is cut here, and only from the tokenizer
				// input; tmp_line keeps it. A line starting with '#' is handled below as meta
				// information.
				if (tmp_line.indexOf("#") > 0) {
					tmp = tmp_line.substring(0,tmp_line.indexOf("#"));
				}

				StringTokenizer st = new StringTokenizer(tmp);
				// The first line starting with ENTRY switches to entry mode. Then "///" ends
				// reading, "  GENE" starts the data rows, and "  CODE" gives the organism as the
				// lowercased text from column 12 on.
				if (isFirstLine ==true && tmp_line.startsWith("ENTRY")) {
					isEntry = true;
					isFirstLine = false;
					continue;
				}else if(isEntry==true && tmp_line.startsWith("///")){
					break;
				}else if (isEntry==true && tmp_line.startsWith("  GENE")) {
					isGene = true;
					continue;
				}else if (isEntry==true && tmp_line.startsWith("  CODE")) {
					org = tmp_line.substring(12).toLowerCase();
					layout.setOrganism(org);
					haveMetaInfo_ORG = true;
					continue;
				} if (isGene==true) {
					tmp_line.trim();
				}

				// In entry mode every line before GENE is skipped.
				if (isEntry==true && isGene==false) {
					continue;
				}

				if (tmp_line.length() == 0 || tmp_line.charAt(0) == '#') {
					// Meta lines are compared with all whitespace removed and lowercased.
					// "#organism:" must have a value or a code 2 error is logged. "#source:" names
					// the source DB and switches on ID conversion at the first data row.
					str_line = tmp_line.replaceAll("\\s","").toLowerCase();
					if (str_line.startsWith("#organism:")) {
						org = str_line.substring(10);
						if (org.length() == 0) {
							this.log.createFormatCheckLog(2,tmp_line);
							errorFlag = true;
							continue;
						}

						haveMetaInfo_ORG = true;

					} else if (str_line.startsWith("#source:")) {
						entryDB = str_line.substring(8).trim();
						haveMetaInfo_DB = true;
					} else {
						if (haveMetaInfo_ORG == true || haveMetaInfo_DB == true) {

						} else {
							layout.setDB("---");
						}
					}
					continue;
				}

				// Lines whose '#' comes after leading whitespace are comments too.
				if (tmp_line.trim().startsWith("#")) {
					continue;
				}

				// Columns are counted on the text before any inline '#'.
				nColumnsNum = st.countTokens();

				// header parsing
				if (nNodes == 0) {
					if (haveMetaInfo_ORG == false) {
						this.log.createFormatCheckLog(2,
								ResourceUtil.getResource("FORMAT_HEADER_ERR_MEG"));
						errorFlag = true;
					} else {
						if (haveMetaInfo_DB == true) {
							layout.setDB(entryDB);
							layout.setOrganism(org);

							// With a source DB, the user is told about the conversion, nodes take
							// outside IDs, and the frame's ID-conversion flag is turned on.
							this.convertInfo(entryDB.toUpperCase());
							layout.bconv = true;
							main_frm.idCnvFlagON();
						}
						else if (dataOrganism.equals("cpd")) {
                            layout.setOrganism_cpd(org);
                        }
						else {
							layout.setOrganism(org);
						}
					}
					header_column_N = nColumnsNum;

					Exp_Node newNode = new Exp_Node(layout);
					String name = st.nextToken();
					if (layout.bconv) {
						newNode.setOutsideDB(name);
						orgList.add(name);
					}
					else {
						newNode.setName(name);
					}

					// case check No.1
					if (nColumnsNum >= 7) {
						layout.setDataType(1);
						if (!this.setNodeLocationOnArray(newNode,st)) {
							// A parse failure always marks the row in error_node. It is logged and
							// raises errorFlag only when Exp_DBMgr.isSkip is false.
							if(! Exp_DBMgr.isSkip) {
								this.log.createFormatCheckLog(5,
										tmp_line);
								errorFlag = true;
							}
							error_node.put(Integer.toString(nNodes),"e");
						}
					}

					// case check No.2
					if (nColumnsNum >= 7 || nColumnsNum == 5) {
						layout.setDataType(1);

						if (!this.setNodeExpressionData(newNode, st)) {
							if(! Exp_DBMgr.isSkip) {
								this.log.createFormatCheckLog(5,
										tmp_line);
								errorFlag = true;
							}
							error_node.put(Integer.toString(nNodes), "e");
						}
					}

					// case check No.3
					if (nColumnsNum == 4) {
						layout.setDataType(2);
						if (!this.setNodeLocationOnArray(newNode, st)) {
							if(! Exp_DBMgr.isSkip) {
								this.log.createFormatCheckLog(5,
										tmp_line);
								errorFlag = true;
							}
							error_node.put(Integer.toString(nNodes), "e");
						}
					}

					// case check No.4
					if (nColumnsNum == 4 || nColumnsNum == 2) {
						layout.setDataType(2);
						if (!this.setNodeRatio(newNode, st)) {
							if(! Exp_DBMgr.isSkip) {
								this.log.createFormatCheckLog(5,
										tmp_line);
								errorFlag = true;
							}
							error_node.put(Integer.toString(nNodes), "e");
						}
					}
					newNode.setID(Integer.toString(nNodes));

					layout.addNode(newNode, mapColorTH);
				}
				else { // case to need to matching column

					// Later rows must match the header's column count after both are capped at 7.
					// A mismatch is logged as code 4 with its line number, but the row is still
					// parsed.
					if (chkColumnNum(header_column_N,nColumnsNum)) {

					} else {
						String errorLine = "line["+line_N +"] : "+"\t"+tmp_line;
						this.log.createFormatCheckLog(4, errorLine);
						error_node.put(Integer.toString(nNodes),"e");
						errorFlag = true;
					}

					// Later rows are parsed by the data type fixed at the header, not by their own
					// column count.
					if (layout.getDataType() == 1) { // one

						Exp_Node newNode = new Exp_Node(layout);
						String name = st.nextToken();
						if (layout.bconv) {
							newNode.setOutsideDB(name);
							orgList.add(name);
						}
						else {
							newNode.setName(name);
						}

						if (nColumnsNum >= 7) {
							if (!this.setNodeLocationOnArray(newNode, st)) {
								if(! Exp_DBMgr.isSkip) {
									String errorLine ="line["+line_N +"] : "+"\t"+tmp_line;
									this.log.createFormatCheckLog(5,errorLine);
									errorFlag = true;
								}
								error_node.put(Integer.toString(nNodes),"e");
							}
						}

						if (nColumnsNum >= 7 || nColumnsNum == 5) {
							if (!this.setNodeExpressionData(newNode, st)) {
								if (! Exp_DBMgr.isSkip) {
									String errorLine = "line["+line_N +"] : "+"\t"+tmp_line;
									this.log.createFormatCheckLog(5, errorLine);
									errorFlag = true;
								}
								error_node.put(Integer.toString(nNodes),"e");
							}
						}

						newNode.setID(Integer.toString(nNodes));
						layout.addNode(newNode,mapColorTH);
					}
					else if (layout.getDataType() == 2) { // two

						Exp_Node newNode = new Exp_Node(layout);
						String name = st.nextToken();
						if (layout.bconv) {
							newNode.setOutsideDB(name);
							orgList.add(name);
						}
						else {
							newNode.setName(name);
						}

						if (nColumnsNum >= 4) {
							if (!this.setNodeLocationOnArray(newNode, st)) {
								if (! Exp_DBMgr.isSkip) {
									String errorLine = "line["+line_N +"] : "+"\t"+tmp_line;
									this.log.createFormatCheckLog(5, errorLine);
									errorFlag = true;
								}
								error_node.put(Integer.toString(nNodes),"e");
							}
						}
						// The column guard keeps nextToken from running past the end of the row.
						if (nColumnsNum >= 2 && !this.setNodeRatio(newNode, st)) {
							if (! Exp_DBMgr.isSkip) {
								String errorLine  = "line["+line_N +"] : "+"\t"+tmp_line;
								this.log.createFormatCheckLog(5, errorLine);
								errorFlag = true;
							}
							error_node.put(Integer.toString(nNodes),"e");
						}

						newNode.setID(Integer.toString(nNodes));
						layout.addNode(newNode,mapColorTH);
					}
					else {
						// When the header set neither type, later rows add no node but are still
						// counted.
						System.out.println("/// DataType::NoClassification ///");
					}
				}
				// Every data row advances nNodes, so node IDs and error_node keys follow row
				// order.
				nNodes += 1;
			} // end of while

			data.close();

			// Check result for Logging
			if (errorFlag==true) {
				// showErrorDialog returning 1 aborts; otherwise the flagged rows are removed from
				// the graph.
				if (this.showErrorDialog() == 1){
					return null;
				}
				layout.skipNode(error_node);
			}

			// Progress passes 50 only for an instant; getStep adds conversion progress only while
			// the value is 50.
			_progressValue = 50; // 50%

			_progressValue = 75; // 75%

			// The layout is chosen by the column count of the first data line.
			if (layout.getDataType() == 1) {
				// A 5-column or 2-column header means the rows carry no coordinates.
				if (header_column_N == 5) {
					layout.setLocationbyComputer();
				}
			}
			else {
				if (layout.getDataType() == 2) {
					if (header_column_N == 2) {
						layout.setLocationbyComputer();
					}
				}
			}
		} catch(Exception e) {

			if (data!=null) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(( (KegArrayFrame)this.frame).getDialog(),"File : can not read.","Error:",JOptionPane.WARNING_MESSAGE);
			}

			return null;
		}

		_progressValue = 100; // 100%

		return layout;
	}

	/**
	 * Tells the user which source DB the IDs are converted from.
	 */
	private void convertInfo (String db) {
		JOptionPane.showMessageDialog(((KegArrayFrame) this.frame).getDialog(), "ID-Conversion Program.\n( " + db + " to KEGGID )", "ID Conversion", JOptionPane.INFORMATION_MESSAGE);
	}

	private int showErrorDialog () {
		// 1: stop reading, 0: go on with the faulty nodes skipped

		if (this.log.haveHE()) {
			this.log.print(0);
			return 1;
		}
		else {
			this.log.print(1);
			return (Exp_DBMgr.isSkip == false) ? 1 : 0;
		}
	}

	/**
	 * Flag 0 warns and returns 0. Flag 1 reports success and returns 1, adding a notice when
	 * several organisms are mixed. Flag 2 asks whether to continue. Any other flag shows nothing
	 * and returns 0.
	 */
	private int showConvertedResult (int flag, boolean bOrg) {
		int ret = 0;
		String mes = new String();

		switch (flag) {

			case 0:
				JOptionPane.showMessageDialog(((KegArrayFrame) this.frame).getDialog(), ResourceUtil
					.getResource("CONVERSION_FAILED_MSG")
					+ ResourceUtil.getResource("CONVERSION_FAILED_MSG1"), ResourceUtil
					.getResource("CONVERSION_RESULT_TTL"), JOptionPane.WARNING_MESSAGE);
				return 0;

			case 1:
				if (bOrg) {
					mes = ResourceUtil.getResource("CONVERSION_SUCCESS_MSG1")
							+ ResourceUtil.getResource("CONVERSION_SUCCESS_MSG2") + "\n< NOTICE >\n" + ResourceUtil.getResource("CONVERSION_RESULT_NOTICE2");
				}
				else {
					mes = ResourceUtil.getResource("CONVERSION_SUCCESS_MSG1")
							+ ResourceUtil.getResource("CONVERSION_SUCCESS_MSG2");
				}

				JOptionPane.showMessageDialog(((KegArrayFrame) this.frame).getDialog(), mes, ResourceUtil
					.getResource("CONVERSION_RESULT_TTL"), JOptionPane.INFORMATION_MESSAGE);
				ret = 1;
				break;

			case 2:
				Object[] options = { "Yes", "No (Details)" };
				if (bOrg) {
					mes = ResourceUtil.getResource("CONVERSION_RESULT")
							+ ResourceUtil.getResource("CONVERSION_SUCCESS_MSG2") + "\n< NOTICE >\n"
							+ ResourceUtil.getResource("CONVERSION_RESULT_NOTICE1")
							+ ResourceUtil.getResource("CONVERSION_RESULT_NOTICE2")
							+ ResourceUtil.getResource("CONVERSION_RESULT_CONINUE");
				}
				else {
					mes = ResourceUtil.getResource("CONVERSION_RESULT")
							+ ResourceUtil.getResource("CONVERSION_SUCCESS_MSG2") + "\n< NOTICE >\n"
							+ ResourceUtil.getResource("CONVERSION_RESULT_NOTICE1")
							+ ResourceUtil.getResource("CONVERSION_RESULT_CONINUE");
				}

				int n = JOptionPane.showOptionDialog(((KegArrayFrame) this.frame).getDialog(), mes, ResourceUtil
					.getResource("CONVERSION_RESULT_TTL"), JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

				// CLOSED_OPTION means the dialog was closed without a choice. "No (Details)" shows
				// IDConverter.clFrame and leaves ret at 0. That frame is the one assigned in
				// readFileNew.
				if (n == JOptionPane.CLOSED_OPTION) {
					return 0;
				}

				// YES : 0
				// NO  : 1

				if (n == JOptionPane.YES_OPTION) {
					ret = 1;
				}
				else if (n == JOptionPane.NO_OPTION) {
					IDConverter.clFrame.setVisible(true);
				}
				else {
					ret = 0;
				}
				break;
		}
		return ret;
	}

	/**
	 * Reads the next two tokens as integer x and y; on a non-integer token the node is left
	 * unchanged and false is returned.
	 */
	private boolean setNodeLocationOnArray(Exp_Node newNode, StringTokenizer st) {
		int x = 0;
		int y = 0;

		try {
			x = Integer.parseInt(st.nextToken());
		} catch (NumberFormatException e1) {
			return false;
		}

		try {
			y = Integer.parseInt(st.nextToken());
		} catch (NumberFormatException e1) {
			return false;
		}
		newNode.setLocationOnArray(x, y);

		return true;
	}

	private boolean setNodeExpressionData(Exp_Node newNode, StringTokenizer st) {
		boolean ret = true;
		try {
			// The four values are parsed left to right from the next four tokens. One non-number
			// leaves the node without expression data.
			newNode.setExpressionData(Double.parseDouble(st.nextToken()),
					Double.parseDouble(st.nextToken()), Double.parseDouble(st
									.nextToken()),
					Double.parseDouble(st.nextToken()));

		} catch (NumberFormatException e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * A row with no token left makes nextToken throw NoSuchElementException, so readFile calls
	 * this only on rows that have a column for the ratio.
	 */
	private boolean setNodeRatio(Exp_Node newNode, StringTokenizer st) {
		try {
			// The constant 2 is the same value readFileNew passes for two-color ratios.
			newNode.setRatio(Double.parseDouble(st.nextToken()),
					2);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Counts above 7 are treated as 7, so 8 and 10 match, 7 and 9 match, but 5 and 4 do not.
	 */
	public static boolean chkColumnNum (int headerColumnNum,int counterColumnNum) {

		int standardNum = headerColumnNum;
		int columnNum 	= counterColumnNum;

		// 番号が7を超えた場合は ==7としてもよい…それ以外の番号ならば，<= one の部分を変更
		if (standardNum > 7) {
			standardNum = 7;
		}
		if (columnNum > 7) {
			columnNum = 7;
		}

		if (standardNum == columnNum) {
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Takes the part of each converted ID before ':' as its organism, so "hsa:1234" gives "hsa".
	 * More than one distinct prefix means mixed organisms.
	 */
	private boolean isMixORG (Hashtable sourceHash) {
		boolean ret = false;
		orghash = new Hashtable();

		Enumeration enum1 = sourceHash.keys();
		while (enum1.hasMoreElements()) {
			String key = (String) enum1.nextElement();
			key = (String) sourceHash.get(key);
			key = key.split(":")[0];

			if (!orghash.containsKey(key)) {
				orghash.put(key, "e");
			}
		}

		if (orghash.size() > 1) {
			ret = true;
		}

		return ret;
	}

	public int getStep() {
		// While the load sits at 50, a quarter of the converter's progress is added; for example,
		// a converter step of 40 gives 50 + 10 = 60.
		if (_progressValue == 50) {
			return _progressValue + ((IDConverter.getStep()) / 4);
		}
		else {
			return _progressValue;
		}
	}

	/**
	 * Lets callers reset or preset the progress value between loads.
	 */
	public void setStep (int inv) {
		_progressValue = inv;
	}
}
