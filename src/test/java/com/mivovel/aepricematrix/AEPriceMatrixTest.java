package com.mivovel.aepricematrix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AEPriceMatrixTest {
	@Test
	public void convertsByTierFromTheAsset() {
		AEPriceMatrix m = AEPriceMatrix.getInstance(RuntimeEnvironment.getApplication());
		// Exact tiers: 6 CNY converts to 0.99 USD, and 4.99 USD to 600 JPY.
		assertEquals(0.99f, m.convert(6, "CNY", "USD"), 1e-4);
		assertEquals(600f, m.convert(4.99f, "USD", "JPY"), 1e-3);
		// between tiers: the next higher tier's ratio (20 CNY -> tier 25/3.99)
		assertEquals(20 * 3.99f / 25, m.convert(20, "CNY", "USD"), 1e-4);
		// above the last tier: the last tier's ratio
		assertEquals(100 * 8.99f / 68, m.convert(100, "CNY", "EUR"), 1e-4);
		// An unknown currency gives 0, compared with no tolerance.
		assertEquals(0f, m.convert(6, "CNY", "XYZ"), 0f);
	}
}
