/*
 * Wraps one Exp_Node for the array image view. It adds the pixel centre used for hit testing and
 * the colours used for drawing, and reads grid position, identifiers, colour and selection from
 * the wrapped node.
 */
package keg.array.view.arrayimgaes;

import java.awt.Color;

import keg.array.datamodel.Exp_Node;
import keg.array.view.INode;

/**
 * Exp_Nodeの位置情報をArrayImage用に保持するクラスです。
 *
 */
public class ArrayImage_Node implements INode{
	
	/**
	 * Pixel centre, written by ArrayImage.paintBackBuffer; it stays at 0,0 until the first paint,
	 * unlike getX and getY, which give grid coordinates.
	 */
	public int x = 0;					// 画面内座標。クリック判定に利用
    public int y = 0;
    public Color bgColor = Color.gray;
    public Color fgColor = Color.black;
    private Exp_Node n;
    
    public ArrayImage_Node(Exp_Node n){
    	
    	this.n = n;
    }
    
    public int getX(){
		return this.n.x;
	}
	
	public int getY(){
		return this.n.y;
	}

	/**
	 * ノード名を返却します。
	 * @return String
	 */
	public String getName(){
		return n.getName();
	}
	
	
	/**
	 * x,y座標を指定する事で、
	 * ノードと重なっているか確認を行います。
	 * @return boolean
	 */
	public boolean isInArea(int s_x, int s_y, int radius){
		
		// The test is strictly inside: a point exactly one radius away, such as 5 pixels right of
		// the centre with radius 5, is a miss.
		if(	(s_x - this.x)*(s_x - this.x) + (s_y - this.y)*(s_y - this.y) 
					< radius*radius ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 *	ノードがクリックによって選択された。
	 *	フラグの更新を行います。
	 *	フラグの参照はINodeのisSelected()を利用します。
	 */
	public void selectNode(){
		// The flag is stored on the wrapped Exp_Node, not on this wrapper.
		this.n.selected = true;
	}
	
	/**
	 * ノードがクリックによって、選択されたものか。のフラグの参照。
	 * @return boolean
	 */
	public boolean isSelected(){
		return this.n.selected;
	}
	
	/**
	 * ノードのKEGGID
	 */
	public String getKEGGID(){
		return n.getKEGGID();
	}
	
	public String getOSID(){
		return n.getOSDB();
	}
	
	/**
	 * カラーパターン別のステータス。常に0を返す。
	 * @return int
	 */
	public int getStatus(int p){
		return 0;
	}

	public Color getColor(int p){
		return this.n.getColor(p);
	}
	
}
