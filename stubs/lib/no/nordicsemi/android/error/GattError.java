// Stand-in for Nordic's DFU library (its served versions don't fit): see the class comment below.
package no.nordicsemi.android.error;

import no.nordicsemi.android.dfu.DfuBaseService;

/*
 * Stand-in for Nordic's DFU library error texts (no.nordicsemi.android.error.GattError), not used
 * for the reasons given in the DfuBaseService stand-in: names the errors that stand-in reports.
 */
public class GattError {

	public static String parse(int error) {
		switch (error) {
		case DfuBaseService.ERROR_FILE_NOT_FOUND:
			return "DFU FILE NOT FOUND";
		case DfuBaseService.ERROR_FILE_INVALID:
			return "DFU FILE INVALID";
		case DfuBaseService.ERROR_FILE_IO_EXCEPTION:
			return "DFU FILE IO EXCEPTION";
		// Unlike Nordic's library, GATT and other DFU codes land here.
		default:
			return "UNKNOWN (" + error + ")";
		}
	}
}
