/*
 * Formats numbers as fixed labels, given as parallel arrays of values and labels. Parsing is
 * unsupported.
 */
package nl.ixvodex.util;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;

/**
 * Formats numbers to labels as provided at initialization.
 */
public class LabelNumberFormat extends NumberFormat {
	private Map labels;

	public LabelNumberFormat(final double[] values, final String[] labels) {
		if (values == null) throw new IllegalArgumentException("values == null");
		if (labels == null) throw new IllegalArgumentException("labels == null");
		if (values.length != labels.length) throw new IllegalArgumentException("values.length != labels.length");
		this.labels = new HashMap(values.length);
		// Keys are boxed Doubles, so lookup uses Double.equals: 0.0 and -0.0 differ, and NaN
		// matches NaN. A duplicate value keeps the later label.
		for (int i = 0; i < values.length; i++) this.labels.put(new Double(values[i]), labels[i]);
	}

	public Number parse(String source, ParsePosition parsePosition) {
		throw new UnsupportedOperationException();
	}

	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		// A value with no label makes get return null, which append writes as "null".
		return toAppendTo.append(labels.get(new Double(number)));
	}

	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
		// The long is widened to double, so 3L finds the label stored for 3.0.
		return toAppendTo.append(labels.get(new Double(number)));
	}
}
