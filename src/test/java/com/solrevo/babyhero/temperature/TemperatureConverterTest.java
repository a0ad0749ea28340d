package com.solrevo.babyhero.temperature;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Tenths of a degree to degrees over -100.0..100.0; -101 marks a reading below that range, 101 above. */
public class TemperatureConverterTest {
	@Test
	public void convertsTenthsToDegreesUpToTheEdgesOfTheRange() {
		assertEquals(36.5f, TemperatureConverter.convert(365), 0);
		assertEquals(-100f, TemperatureConverter.convert(-1000), 0);
		assertEquals(100f, TemperatureConverter.convert(1000), 0);
	}

	@Test
	public void marksReadingsOutsideTheRange() {
		assertEquals(-101f, TemperatureConverter.convert(-1001), 0);
		assertEquals(101f, TemperatureConverter.convert(1001), 0);
	}
}
