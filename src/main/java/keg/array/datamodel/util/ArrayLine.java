/*
 * Evaluates a piecewise linear function through stored (x, y) points, and extrapolates from the
 * end segments outside their x range. getValue reads the list in its current order, so sort must
 * run after the last setPoint and before any lookup.
 */
package keg.array.datamodel.util;

import java.util.ArrayList;
import java.util.Collections;

/* piecewise linear interpolation over input data points */
public class ArrayLine{
    private ArrayList points = new ArrayList();
    
    public static void main( String[] args ){
        ArrayLine a = new ArrayLine();
        a.setPoint( 1,2 );
        a.setPoint( 2,4 );
        a.setPoint( 3,6 );
        a.setPoint( 0.5, 1 );
        a.sort();
    }
    
    public void clean(){
        points = null;
        points = new ArrayList();
    }
    
    public void sort(){
	Collections.sort( points );
    }
    
    /**
     * Fewer than two points give 0. Otherwise index is the right end of a segment: it is 1 below
     * the range, and the last point above the range or at the last x. In between it is the first
     * point whose x lies above the query. With points (0.5,1),(1,2),(2,4),(3,6) and x = 1.5, index
     * 2 gives slope (4-2)/(2-1) = 2 and intercept 4 - 2*2 = 0, so the result is 3.
     */
    public double getValue( double x ){
	int index = points.size() - 1;
        
        if( points.size() < 2 ){
	    return 0;
        }
        
        if( (( Point )points.get( 0 ))._x > x ){
            index = 1;
        }
	else if( (( Point )points.get( points.size()-1 ))._x < x ){
	    index = points.size() - 1;
	}
        else{
	    for( int i = 0; i < points.size(); i++ ){
		if( (( Point )points.get( i ))._x > x ){
		    index = i;
		    break;
		}
	    }
	}
	Point p1 = ( Point )points.get( index-1 );
	Point p2 = ( Point )points.get( index );
	double a = ( p2._y - p1._y ) / ( p2._x - p1._x );
	double b = p2._y - a * p2._x;
        return  a * x + b;
    }

    public int getArraySize(){
        sort();
        for( int i = 0; i < points.size(); i++ ){
            Point p = ( Point )points.get( i );
        }
        return points.size();
    }

    public void setPoint( double x, double y ){
        Point p = new Point( x, y );
        points.add( p );
    }
    
    class Point implements Comparable{
        public double _x;
        public double _y;
        Point( double x, double y ){
            _x = x;
            _y = y;
        }

	/**
	 * Points are ordered by x alone, so points with equal x compare as equal whatever their y.
	 */
	public int compareTo( Object p ){
	    return Double.compare( _x, (( Point )p)._x );
	}
    }
}
