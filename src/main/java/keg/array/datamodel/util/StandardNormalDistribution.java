/*
 * Maps a significance level x to a critical value in closed form. With alpha = x / 2 and z = -ln(4
 * alpha (1 - alpha)), the result is sqrt(z * P(z)), where P is a degree-14 polynomial whose
 * coefficient set depends on how small alpha is. main prints results for a spread of levels,
 * including two outside 0..1.
 */
package keg.array.datamodel.util;

public class StandardNormalDistribution{
    /* two-sided critical value of the standard normal distribution
       for significance level x (polynomial approximation) */
    public static double pxg( double x ){
        double alpha = x / 2.0;
        
        double c1 = 1.61614603871299e-16;
        double c2 = -1.78837229464158e-14;
        double c3 = 8.88943322341436e-13;
        double c4 = -2.61195052190738e-11;
        double c5 = 5.00533655324426e-10;
        double c6 = -6.46627744010232e-09;
        double c7 = 5.53751002988654e-08;
        double c8 = -2.8362917434063e-07;
        double c9 = 5.39877747512783e-07;
        double c10 = 1.22127251950965e-06;
        double c11 = 1.54574365345128e-05;
        double c12 = -0.000234768842092152;
        double c13 = -0.000830686207721635;
        double c14 = 0.0370684581838722;
        double c15 = 1.57079636931376;
        double d1 = 4.75993226875073e-21;
        double d2 = -1.6081015895105e-18;
        double d3 = 2.47926693002221e-16;
        double d4 = -2.3107922829033e-14;
        double d5 = 1.45374571956651e-12;
        double d6 = -6.52519616362467e-11;
        double d7 = 2.15245004110748e-09;
        double d8 = -5.28966690546445e-08;
        double d9 = 9.68810841143746e-07;
        double d10 = -1.30151504271833e-05;
        double d11 = 0.000122266235739026;
        double d12 = -0.000686950369052696;
        double d13 = 0.000323268032864241;
        double d14 = 0.0354191456970913;
        double d15 = 1.57180584930853;
        // 4 alpha (1 - alpha) is symmetric about alpha = 0.5, so x = 1.2 (alpha 0.6) gives the
        // same z as x = 0.8. x = 1 gives ln 1 = 0, so z = 0 and the result is 0. Negative x makes
        // the log argument negative, so the result is NaN.
        double z = -1*Math.log(4 * alpha * ( 1 - alpha ));
        
        double ret;
        
        // Below alpha = 3e-07 the coefficients d1..d15 replace c1..c15. Both branches evaluate the
        // polynomial by Horner's rule from the highest coefficient down, and the final
        // multiplication by z sits inside the square root.
        if( alpha >= 3e-07 )
            ret = Math.sqrt(((((((((((((((
                c1 * z + c2 ) * z + c3 ) * z + c4 ) * z + c5 ) * z + c6 ) * z + c7 ) * z + c8 ) * z
                + c9 ) * z + c10 ) * z + c11 ) * z + c12 ) * z + c13 ) * z + c14 ) * z + c15 ) * z );
        else
            ret = Math.sqrt(((((((((((((((
                d1 * z + d2 ) * z + d3 ) * z + d4 ) * z + d5 ) * z + d6 ) * z + d7 ) * z + d8 ) * z
                + d9 ) * z + d10 ) * z + d11 ) * z + d12 ) * z + d13 ) * z + d14 ) * z + d15 ) * z );
        
        return ret;
    }
    
    public static void main(String[] arg){
        
        double x=1.2;
        // Multiplying by 100000, rounding, and dividing back keeps five decimal places.
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        x=-0.2;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        
        x=1.0;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        x=0.99;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        x=0.7;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        x=0.5;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        x=0.4;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        x=0.2;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        x=0.1;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        x=0.05;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
        x=0.01;
        System.err.println(x+":"+(double)Math.round(pxg( x )*100000)/100000);
    }
}
