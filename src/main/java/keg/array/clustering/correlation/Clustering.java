package keg.array.clustering.correlation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Hierarchical clustering of the genes of Data: average linkage, distance 1 - Pearson correlation
 * of the log ratios.
 */
public class Clustering {

	/**
	 * The genes that have a ratio in every source, in the leaf order of the tree. A ratio that
	 * has no log (0, or a control difference of 0) is no ratio.
	 */
	public static String[] treeOrder() {
		ArrayList names = new ArrayList();
		ArrayList profiles = new ArrayList();
		for (Iterator it = new TreeSet(Data.gene_ratios.keySet()).iterator(); it.hasNext();) {
			String name = (String) it.next();
			String[] v = ((String) Data.gene_ratios.get(name)).split(",");
			if (v.length != Data.demention) continue;
			double[] p = new double[v.length];
			boolean ok = true;
			for (int i = 0; i < v.length; i++) {
				p[i] = Math.log(Double.parseDouble(v[i]));
				ok &= !Double.isNaN(p[i]) && !Double.isInfinite(p[i]);
			}
			if (ok) {
				names.add(name);
				profiles.add(p);
			}
		}
		int n = names.size();
		double[][] d = new double[n][n];
		ArrayList[] members = new ArrayList[n];
		for (int i = 0; i < n; i++) {
			members[i] = new ArrayList();
			members[i].add(names.get(i));
			for (int j = 0; j < i; j++) {
				d[i][j] = d[j][i] = 1 - pearson((double[]) profiles.get(i), (double[]) profiles.get(j));
			}
		}
		// Nearest-neighbour chain: merge two clusters once each is the other's nearest.
		int[] chain = new int[n];
		int top = 0;
		for (int left = n; left > 1;) {
			if (top == 0) chain[top++] = first(members);
			int a = chain[top - 1];
			int b = (top > 1) ? chain[top - 2] : -1;
			for (int k = 0; k < n; k++) {
				if (k != a && members[k] != null && (b < 0 || d[a][k] < d[a][b])) b = k;
			}
			if (top > 1 && b == chain[top - 2]) {
				top -= 2;
				int na = members[a].size();
				int nb = members[b].size();
				for (int k = 0; k < n; k++) {
					d[b][k] = d[k][b] = (na * d[a][k] + nb * d[b][k]) / (na + nb);
				}
				members[b].addAll(members[a]);
				members[a] = null;
				left--;
			} else {
				chain[top++] = b;
			}
		}
		return (n == 0) ? new String[0] : (String[]) members[first(members)].toArray(new String[n]);
	}

	private static int first(ArrayList[] members) {
		int i = 0;
		while (members[i] == null) i++;
		return i;
	}

	private static double pearson(double[] x, double[] y) {
		double mx = 0, my = 0;
		for (int i = 0; i < x.length; i++) {
			mx += x[i] / x.length;
			my += y[i] / y.length;
		}
		double sxy = 0, sxx = 0, syy = 0;
		for (int i = 0; i < x.length; i++) {
			sxy += (x[i] - mx) * (y[i] - my);
			sxx += (x[i] - mx) * (x[i] - mx);
			syy += (y[i] - my) * (y[i] - my);
		}
		return (sxx == 0 || syy == 0) ? 0 : sxy / Math.sqrt(sxx * syy);
	}
}
