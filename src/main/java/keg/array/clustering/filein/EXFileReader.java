/*
 * Reads expression files and turns each gene's rows into control/target ratios kept in
 * Data.gene_ratios. Each public entry point resets Data and gets one reader per source: a local
 * file, a remote fetch through GenomeNetTalker, or a file: URL. It then calls readFile, with b
 * true for the first source and false for the rest. readFile skips an optional header, checks that
 * every source names the same organism through the static org3, and checks each row's column count
 * against datClmMastar. It stores (targetA - targetB) / (controlA - controlB) for each gene.
 * Data.demention is then set to the number of sources read, and errors appear as dialogs on
 * parent.
 */
package keg.array.clustering.filein;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;

import keg.array.clustering.correlation.Data;
import keg.array.controller.KegArrayFrame;
import keg.array.datamodel.ArrayDataReader;
import keg.array.service.GenomeNetTalker;
import keg.array.util.ResourceUtil;

/*******************************************************************************************
 *     EXファイル読み込みクラス
 * 
 *     処理内容： EXファイルを読み込み遺伝子名と値を取り出し
 * 
 *     読み込むファイル例
 *     K02574   1.00000      0.93664      0.00100      0.07417 
 * 
 *******************************************************************************************/
public class EXFileReader {
	
	public static String org3 = null;               // ２つのソースのorganisum3字省略形が同一かをチェックするため
	private boolean bMaster = false;
	/**
	 * Shared across readFile calls so later sources must match the first row's count; only
	 * readFilesFromModel resets it to 0.
	 */
	private static int datClmMastar = 0;            // 最初のデータ行の項目数
	
	
	
	/****************************************************************************
	 * クラスター解析起動用メソッド
	 * ローカルファイルのリストからファイル名の配列をもらいファイルのデータを読み込む
	 * 引数：ファイル名の文字列配列
	 * 戻り値：ファイル読み込みの正否
	 ***************************************************************************/
	public static boolean readFilesFromStrArrayFromFile(KegArrayFrame parent, String [] fnames){
		// org3 and datClmMastar are not reset here, so a previous batch's organism and column
		// count still apply.
		Data.init();
		int counter = 0; // ファイルカウンター・・・demention格納用にカウント
		int i = 0;
		boolean bMaster = false;
		for(i = 0; i < fnames.length; i++){		
			String fname = fnames[i];
				// try-with-resources closes each file even when readFile returns false early.
				try (BufferedReader bfr = 
					new BufferedReader(new InputStreamReader(new FileInputStream(fname)))) {
					if(!bMaster) {
						if(!readFile(parent,bfr, true)) return false; // １つ目のファイルは値を登録
						bMaster = true;
					} else {
						if(!readFile(parent,bfr, false)) return false; // ２つ目以降のファイルは既存の遺伝子のみ値を連結
					}
					counter++;
				} catch(IOException e) {

					System.out.println("EXFileReader");
					e.printStackTrace();
					// One unreadable file ends the run before Data.demention is assigned.
					return false;
				}
		}
		Data.demention = counter; // 対象ファイルの数
		bMaster = true;
		return true;
	}
	/****************************************************************************
	 * クラスター解析起動用メソッド
	 * ＫＥＧＧＤＢからファイル名の配列をもらいファイルのデータを読み込む
	 * 引数：ファイル名の文字列配列
	 * 戻り値：無し
	 ***************************************************************************/
	public static void readFilesFromStrArrayFromDB(KegArrayFrame parent, String [] fnames){
		// A failed fetch shows a dialog and the file is left out of demention; a format error stops
		// the reading, with demention left unchanged.
		Data.init();
		int counter = 0; // ファイルカウンター・・・demention格納用にカウント
		int i = 0;
		for(i = 0; i < fnames.length; i++){
			
			String fname = fnames[i];
			/*---- ＫＥＧＧＤＢからのキャッチ ----*/
			try{
				
		        // The name is passed to cnvBget unchanged, whereas readFilesFromModel adds an ex:
		        // prefix.
		        BufferedReader in = GenomeNetTalker.cnvBget(fname);
		        
		        // b depends on the index, not on the first successful fetch; if source 0 fails,
		        // later sources can only append to entries that already exist.
		        if(i == 0) {
					if(!readFile(parent,in, true)) return; // リストタイプの時は１つ目で記述The Organism Check:を実行

				} else {
					if(!readFile(parent,in, false)) return; // ２つ目以降のファイルの判別は遺伝子名のみ
				}
				
			} catch(Exception e){
				System.out.println("GenomeNetTalker cnvBget:");
				String[] errorMsg = GenomeNetTalker.getErrMsg(e);
				parent.showErrDialog(errorMsg[1], errorMsg[0]);
				e.printStackTrace();
				continue;
			}
			counter++;
		}
		Data.demention = counter; // 対象ファイルの数
		
	}
	/**********************************************************************************
	 * 読み込むファイル群の数だけ読み込みメソッドを呼び出す
	 * 引数：fnames・・・読み込むファイル名のモデル
	 * 戻り値：ｂｏｏｌｅａｎ・・・ファイル読み込みの正否
	 * 
	 ************************************************************************************/
	public static boolean readFilesFromModel(KegArrayFrame parent, DefaultComboBoxModel fnames){

		// Starts a fresh organism and column check for this batch.
		EXFileReader.org3 = "";  // 初期化
		BufferedReader bfr = null;
		Data.init();

		int counter = 0; // ファイルカウンター・・・demention格納用にカウント
		EXFileReader.datClmMastar = 0; // 0 で初期化
		for(int i = 0; i < fnames.getSize(); i++){		
	 		String fname = (String)fnames.getElementAt(i);
	 		
			try {
				
				// Names beginning with file:/ are opened as URLs; any other name is fetched
				// remotely.
				if(fname.startsWith("file:/")) {
					
					InputStream inputStream = new URL(fname).openStream();
					bfr = new BufferedReader(new InputStreamReader(inputStream));

				} else {
					bfr = GenomeNetTalker.cnvBget("ex:"+fname);
				}

					if(i == 0) {
						if(!readFile(parent,bfr, true)) return false; // リストタイプの時は１つ目で記述The Organism Check:を実行
					} else {
						if(!readFile(parent,bfr, false)) return false; // ２つ目以降のファイルの判別は遺伝子名のみ
					}
					if(bfr != null) bfr.close();
					
					// Counted only when readFile succeeded and no exception was thrown.
					counter++;
			} catch(MalformedURLException e) {
				System.out.println("EXFileReader");
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("EXFileReader");
				e.printStackTrace();
			
			} catch(Exception e){
				System.out.println("GenomeNetTalker cnvBget:");
				String[] errorMsg = GenomeNetTalker.getErrMsg(e);
				parent.showErrDialog(errorMsg[1], errorMsg[0]);
				e.printStackTrace();
			}
		}
		Data.demention = counter; // 対象ファイルの数
	
		
		return true;
	}
	/**********************************************************************************
	 * 読み込む配列単位でファイルを読み込む
	 * 引数：inBuf, b・・・１つ目のファイルか否か（trueなら値を登録、falseなら既存の値に連結）
	 * 戻り値：ｂｏｏｌｅａｎ型
	 * 
	 ************************************************************************************/	 
	private static boolean readFile(KegArrayFrame parent, BufferedReader inBuf,boolean b){
	    String line = null;            // Bufferから拾った行文字列
	    String c_orgName = null;
	    int datClm = 0;
	    // 項目の各読込み値を格納
	    String s = null;               // 読込みデータの第一項目(遺伝子名)
	
    	boolean bOrganization = false; // ENTRY行読込みフラグ
    	boolean bGene = false;         // GENE行読込みフラグ・・・GENE行以降(ヘッダあり)
    	boolean bGeneOrg = false;      // 生物種(CODE行または#organism:)読込み済みフラグ
    	boolean ecFormat = false;
		try{
			
	    // Header mode starts at an ENTRY line and skips to the '  GENE' line; a file without ENTRY
	    // goes straight to data lines and must name its organism with a '#organism:' line first.
	    while((line = inBuf.readLine()) != null){
	    	int linlen = line.length();
	    	
	    	if(linlen < 1) continue; // 空行はスキップする
	    	
		    	String xx = null;
		    	String[] xxx = null;
		    	String head = null;
		    	
			/*
			 * header領域の読込み
			 * */
			if(bOrganization == false && line.startsWith("ENTRY")){
				bOrganization = true;
				continue;
			}
			// Only in header mode does '///' end the read; otherwise it falls through to the data
			// checks.
			if(bOrganization ==  true && line.startsWith("///")) {
				return true; // ファイルの最後
			}
			if(bOrganization ==  true && line.startsWith("  GENE")) {
				bGene = true;      // GENE行から遺伝子名を読み込む
				continue;
			}
			if(bOrganization ==  true && line.startsWith("  CODE")) {
				// Example: '  CODE' plus six spaces then 'ECO' gives 'eco'; the value is not
				// trimmed, so trailing spaces count in the comparison.
				String c_cell = line.substring(12).toLowerCase(); // 12字目以降が生物種コード
				// 複数ソースの場合は同一生物種かをチェック

			
				if(org3 == null || org3.equals("")) {
					org3 = c_cell;
				} else {
					if(org3.equals(c_cell) == false) {
						putOrgErrMsg(parent, org3, c_cell);
						return false;
					}
					
				}
				
				bGeneOrg = true;
				
				continue;
			}
			
		// Header以降のGENE行以降の数値を読み込む
			if(bGene == true){
				String syo = line.trim();
			}
			if(bOrganization ==  true && bGene == false) {
				continue; // GENE行まで読み飛ばす
			}
		// ORGANISMから３文字の省略形を読み込み保持、他のリストと同一かをチェック
			if(line.indexOf("#") == 0) {
				String comment = line.replaceAll("\\s", ""); // すべての空白を削除
				comment = comment.toLowerCase();             // "#Organism:eco"などの大文字表記に対応
				if(comment.startsWith("#organism:")){
					String w = comment.substring(10);
					if(w.length() == 0){
						showErrLineDialog(parent, null,5);
						return false;
					}
					
					if(org3 == null || org3.equals("")) {
						org3 = w;
	
					} else {
						if(org3.equals(w) == false) {
							putOrgErrMsg(parent, org3, w);
							return false;
						}
						
					}
					
					bGeneOrg = true;
				} 
				continue;
			}
  	
			// Data rows are accepted only after an organism has been named, either by CODE or by
			// #organism:.
			if(bGeneOrg == false) {
				showErrLineDialog(parent, null, 5); // ヘッダ無しエラー
				return false;

			}
					
		
			StringTokenizer stPersarLine = new StringTokenizer(line);
      
			int kasaCol = stPersarLine.countTokens(); // 検査行の項目数をカウント
			// A data row needs a gene name plus four values, so fewer than 5 tokens is reported as
			// the wrong data type.
			if(kasaCol < 5) {
			
				showErrLineDialog(parent, null, 3); // 発現頻度表のカサの行Data type = expressionが存在しない
				return false;
			}

			/************************************************************* 
		          発現頻度ファイルのフォーマットのチェック           
		          最初のデータ行の項目数を取得して後の項目数と照合
			*************************************************************/    
			if(EXFileReader.datClmMastar == 0) {
				// The first data row fixes the expected count for this and later sources;
				// chkColumnNum decides what counts as a match.
				EXFileReader.datClmMastar = stPersarLine.countTokens();
			} else{
				if(ArrayDataReader.chkColumnNum(EXFileReader.datClmMastar, stPersarLine.countTokens()) == false) {
					showErrLineDialog(parent, line, 2);
					return false;
				}

		    }
			/*******************************************************************
			 * ７項目以上の行は遺伝子名の後の２項目を読み飛ばす
			 */
			s = stPersarLine.nextToken(); // 遺伝子名
			
			// The test uses the first row's count, not this row's; with 7 or more columns, tokens
			// 2 and 3 are skipped so the four values are always the next four tokens.
			if(EXFileReader.datClmMastar >= 7) {
				stPersarLine.nextToken();                   // 読み飛ばす
				stPersarLine.nextToken();                   // 読み飛ばす
			}	
			
		
			// control・targetの発現値取得
			float f0 = 0; float f1 = 0; float f2 = 0; float f3 = 0;
			try{
			   f0 = Float.parseFloat(stPersarLine.nextToken()); // control a
			   f1 = Float.parseFloat(stPersarLine.nextToken()); // control b
			   f2 = Float.parseFloat(stPersarLine.nextToken()); // target a                                                                                        
			   f3 = Float.parseFloat(stPersarLine.nextToken()); // target b
			} catch(NumberFormatException e){
			   showErrLineDialog(parent, line, 1);
			   return false;
			}
			// control・targetの差から比を求めて登録する
		    float val1 = f0 - f1;
		    float val2 = f2 - f3;
		    // A dropped gene is also removed if an earlier source stored it, and b false never
		    // adds genes, so later sources can only shrink the gene set.
		    if(val1 < 0 || val2 < 0) {  // 差が負なら除外
		    	if(Data.gene_ratios.containsKey(s)) Data.gene_ratios.remove(s);
		    	continue;
		    }
		    if((val1 < Data.threshold)||(val2 < Data.threshold)) { // 差が閾値未満なら除外
		    	if(Data.gene_ratios.containsKey(s)) Data.gene_ratios.remove(s);
		    	continue;
		    }
		    // ２つ目以降のデータは比を連結させる
		    String vl = (Float.toString(val2 / val1));
		    // With b true, a gene repeated within the first source keeps only its last ratio.
		    if(b) {
		    	Data.gene_ratios.put(s, vl);
		    } else {
	    		// Genes not stored by the first source are ignored, so a surviving gene holds one
	    		// ratio per source that kept it, e.g. "2.0,1.5".
	    		if(Data.gene_ratios.containsKey(s)) {
	    			String sub = (String)Data.gene_ratios.get(s);
	    			sub += "," + vl;
	    			Data.gene_ratios.remove(s); // エントリの書き換え
	    			Data.gene_ratios.put(s, sub);
	    		}
	    	}
			}
	    	}catch(NumberFormatException e){
				   System.out.println("EXFileReader");
	    			e.printStackTrace();
				   return false;
			} catch (IOException e) {
				System.out.println("EXFileReader");
				e.printStackTrace();
				return false;
		    }
			
			// Reaching end of stream without '///' also counts as success.
			return true;	
	}
			
	private static void putOrgErrMsg(KegArrayFrame parent, String org1, String org2){
		String errMsg = ResourceUtil.getResource("MULTI_ORG_ERR_MSG");
		String errTtl = ResourceUtil.getResource("MULTI_ORG_ERR_TTL");
		// Shows the organism already held and the conflicting one side by side.
		String detailsMsg = errMsg + "\n("+org1+" : "+org2+")";
		parent.showErrDialog(detailsMsg+"\n"+ResourceUtil.getResource("COMMON_STOP_PRG"), errTtl);	    
	}
	// ヘッダなしデータのエラー
	private static void putNoHeadderErrMsg(KegArrayFrame parent){

	// Pairs the header-format message with the column-error title.
	parent.showErrDialog(ResourceUtil.getResource("FORMAT_HEADER_ERR_MEG") + "\n" 
				      + ResourceUtil.getResource("COMMON_STOP_PRG"),
			ResourceUtil.getResource("FORMAT_CLM_ERR_TTL"));
	}
	
	
	/**************************************************************************
	 * エラー種別ごとにエラーダイアログを表示する
	 * line には異常行を渡す（無い場合はnull）
	 * 
	 ************************************************************************/
	public static void showErrLineDialog(KegArrayFrame parent, String line, int kind){
			
		String errMsg = ""; String errTtl = "";
			
		// Kinds 1, 2 and 4 add the offending line after the message, kinds 3 and 5 ignore it, and
		// any other kind shows empty text.
		switch(kind){
			
				case 1:  // 読み込み値NumberFormat  
				
		   errMsg = ResourceUtil.getResource("FORMAT_NUM_ERR_MSG") 
					+ "\n\n" + line;
		   errTtl = ResourceUtil.getResource("FORMAT_NUM_ERR_TTL");	
		   break;
				case 2:  //  項目数ずれ
				
					errMsg = ResourceUtil.getResource("FORMAT_CLM_ERR_MSG")
						+ "\n\n" + line;
					errTtl = ResourceUtil.getResource("FORMAT_CLM_ERR_TTL");
	   break;
		case 3:  // 項目数不足
		    errMsg = ResourceUtil.getResource("DATA_TYPE_ERR_MSG") + "\n"
		    + ResourceUtil.getResource("COMMON_SEE_README") + "\n"
		    + ResourceUtil.getResource("COMMON_STOP_PRG");
							
		    errTtl = ResourceUtil.getResource("DATA_TYPE_ERR_TTL");
		    break;
				case 4: // KEGG IDでない遺伝子名
					 
						errMsg = ResourceUtil.getResource("NOTKEGGID_MSG") + "\n" 
								 + ResourceUtil.getResource("COMMON_STOP_PRG")
								+ "\n\n" + line;   // 異常データの場所通知
						errTtl = ResourceUtil.getResource("NOTKEGGID_TTL");
				break;
				case 5:  // ORGANISM行なし
						
									errMsg = ResourceUtil.getResource("FORMAT_HEADER_ERR_MEG") + "\n" 
											+ ResourceUtil.getResource("COMMON_STOP_PRG");
					
									errTtl = ResourceUtil.getResource("FORMAT_HEADER_ERR_TTL");
					break;
				}
			
		parent.showErrDialog(errMsg, errTtl);
	}

}
