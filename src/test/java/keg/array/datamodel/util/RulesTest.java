/*
 * Checks three helpers on their own: the data reader's column-count rule, interpolation in
 * ArrayLine, and critical values of the standard normal distribution.
 */
package keg.array.datamodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import keg.array.datamodel.ArrayDataReader;

/**
 * The rules the data reading rests on.
 */
public class RulesTest {
	@Test
	public void columnCountsAbove7CountAs7() {
		// Nine columns pass when 7 are expected, while 5 expected needs exactly 5.
		assertTrue(ArrayDataReader.chkColumnNum(9, 7));
		assertTrue(ArrayDataReader.chkColumnNum(5, 5));
		assertFalse(ArrayDataReader.chkColumnNum(5, 4));
	}

	@Test
	public void lineInterpolatesAndExtendsItsEnds() {
		ArrayLine a = new ArrayLine();
		assertEquals(0, a.getValue(1), 0);
		a.setPoint(2, 4);
		a.setPoint(1, 2);
		a.setPoint(3, 10);
		a.sort();
		// Points are added out of order and then sorted; 1.5 lies halfway between (1,2) and (2,4),
		// giving 3.
		assertEquals(3, a.getValue(1.5), 1e-9);
		assertEquals(7, a.getValue(2.5), 1e-9);
		// Past either end, the nearest segment's slope continues: 0 gives 2 - 2 = 0, and 4 gives
		// 10 + 6 = 16.
		assertEquals(0, a.getValue(0), 1e-9);
		assertEquals(16, a.getValue(4), 1e-9);
	}

	@Test
	public void criticalValuesOfTheNormalDistribution() {
		// pxg gives the z value whose two-sided tail is p: 0.05 gives 1.96, and p of 1 gives 0.
		assertEquals(1.95996, StandardNormalDistribution.pxg(0.05), 1e-4);
		assertEquals(2.57583, StandardNormalDistribution.pxg(0.01), 1e-4);
		assertEquals(5.32672, StandardNormalDistribution.pxg(1e-7), 1e-3);
		assertEquals(0, StandardNormalDistribution.pxg(1.0), 1e-9);
	}
}
