package com.solrevo.babyhero.temperature;

/**
 * 温度换算: 十分之一度 -> 度. 能读的范围是 -100.0℃ 到 100.0℃; 低于范围返回 -101(低温), 高于范围返回 101(高温)
 */
public class TemperatureConverter {
	public static float convert(int tenths) {
		if (tenths < -1000) {
			return -101;
		}
		if (tenths > 1000) {
			return 101;
		}
		// For example, 365 gives 36.5. The bounds themselves (±1000) still convert, giving ±100.0.
		return tenths / 10f;
	}
}
