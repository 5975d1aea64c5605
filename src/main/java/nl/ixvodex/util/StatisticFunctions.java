/*
 * Reduces a selected set of array entries to one statistic: max, min, mean, sum, count, standard
 * deviation or a percentile. Each statistic has a float form and a Coverage form that works cell
 * by cell. An ArraySegmentIterator gives the selection: next() returns a segment start or -1 when
 * done, and length() gives that segment's length. The fixed statistics are public constants that a
 * static initializer collects into the name map used by get. Percentile statistics come from
 * factory methods and are not in that map. Coverage results are built in a coverage with instant
 * compression off, which is switched back on before it is returned.
 */
package nl.ixvodex.util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.coverage.Coverage;

import org.apache.commons.math.stat.StatUtils;

public class StatisticFunctions {

	/**
	 * Keyed by each function's toString value and filled once by the static initializer below. It
	 * is not final because it is assigned inside that block.
	 */
	private static Map<String, StatisticFunction> map;

	private StatisticFunctions() {
	}

	/**
	 * Looks a function up by the name its toString returns, such as "meanSkipNaN". An unknown name
	 * gives null, as does the name of a percentile function, since those are never put in the map.
	 */
	public static StatisticFunction get(String name) {
		return map.get(name);
	}

	public static final StatisticFunction MAX = new StatisticFunction() {

		public String toString() {
			return "max";
		}

		// Any NaN in the selection ends the scan and returns NaN. An empty selection leaves res at
		// negative infinity and so also returns NaN. A selection of only negative infinities ends
		// the same way. Example: {1, 5, 3} gives 5.
		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			float res = Float.NEGATIVE_INFINITY;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					float v = a[i];
					if (Float.isNaN(v))
						return Float.NaN;
					if (v > res)
						res = v;
				}
			}
			if (res == Float.NEGATIVE_INFINITY)
				return Float.NaN;
			return res;
		}

		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
			// res stays null until the first coverage, so the first coverage is cloned rather than
			// changed. Each later coverage is folded into the clone with the max applied cell by
			// cell, with res as both target and operand.
			Coverage res = null;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					// A single null coverage in the selection makes the whole result null.
					if (v == null)
						return null;
					if (res == null) {
						res = v.clone();
						res.setInstantCompressionEnabled(false);
					} else {
						res.put(TwoArgFloatMathFunctions.MAX, res, v);
					}
				}
			}
			if (res == null) {
				return null;
			}
			// Compression stays off during the repeated put calls and is switched on only on the
			// finished coverage.
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	public static final StatisticFunction MAX_SKIP_NAN = new StatisticFunction() {

		public String toString() {
			return "maxSkipNaN";
		}

		// Same as MAX but NaN entries are passed over. Example: {NaN, 2, 7} gives 7. If every
		// entry is NaN or the selection is empty, res is still negative infinity and NaN is
		// returned.
		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			float res = Float.NEGATIVE_INFINITY;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					float v = a[i];
					if (Float.isNaN(v))
						continue;
					if (v > res)
						res = v;
				}
			}
			if (res == Float.NEGATIVE_INFINITY)
				return Float.NaN;
			return res;
		}

		// Null coverages are skipped instead of ending the call. The result is null only when
		// every selected coverage is null or nothing is selected.
		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
			Coverage res = null;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					if (v == null)
						continue;
					if (res == null) {
						res = v.clone();
						res.setInstantCompressionEnabled(false);
					} else {
						res.put(TwoArgFloatMathFunctions.MAX_SKIP_NAN, res, v);
					}
				}
			}
			if (res == null) {
				return null;
			}
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	public static final StatisticFunction MIN = new StatisticFunction() {

		public String toString() {
			return "min";
		}

		// Mirror of MAX: the start value is positive infinity, and an empty selection or one with
		// any NaN returns NaN.
		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			float res = Float.POSITIVE_INFINITY;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					float v = a[i];
					if (Float.isNaN(v))
						return Float.NaN;
					if (v < res)
						res = v;
				}
			}
			if (res == Float.POSITIVE_INFINITY)
				return Float.NaN;
			return res;
		}

		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
			Coverage res = null;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					if (v == null)
						return null;
					if (res == null) {
						res = v.clone();
						res.setInstantCompressionEnabled(false);
					} else {
						res.put(TwoArgFloatMathFunctions.MIN, res, v);
					}
				}
			}
			if (res == null) {
				return null;
			}
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	public static final StatisticFunction MIN_SKIP_NAN = new StatisticFunction() {

		public String toString() {
			return "minSkipNaN";
		}

		// NaN entries are passed over. Example: {NaN, 4, -1} gives -1. An all-NaN or empty
		// selection returns NaN.
		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			float res = Float.POSITIVE_INFINITY;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					float v = a[i];
					if (Float.isNaN(v))
						continue;
					if (v < res)
						res = v;
				}
			}
			if (res == Float.POSITIVE_INFINITY)
				return Float.NaN;
			return res;
		}

		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
			Coverage res = null;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					if (v == null)
						continue;
					if (res == null) {
						res = v.clone();
						res.setInstantCompressionEnabled(false);
					} else {
						res.put(TwoArgFloatMathFunctions.MIN_SKIP_NAN, res, v);
					}
				}
			}
			if (res == null) {
				return null;
			}
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	public static final StatisticFunction MEAN = new StatisticFunction() {

		public String toString() {
			return "mean";
		}

		// count adds whole segment lengths, so every selected entry counts, NaN included, and one
		// NaN makes the mean NaN. Example: {2, 4, 9} gives 15 / 3 = 5. An empty selection divides
		// 0 by 0 and gives NaN.
		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			float sum = 0;
			int count = 0;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int length = segmentIterator.length();
				count += length;
				int n = pos + length;
				for (int i = pos; i < n; i++) {
					float value = a[i];
					sum += value;
				}
			}
			return sum / count;
		}

		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
			// count is the number of coverages folded in. The per-cell sum is divided by it once
			// after the loop.
			Coverage res = null;
			int count = 0;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int length = segmentIterator.length();
				count += length;
				int n = pos + length;
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					if (v == null)
						return null;
					if (res == null) {
						res = v.clone();
						res.setInstantCompressionEnabled(false);
					} else {
						res.put(TwoArgFloatMathFunctions.ADD, res, v);
					}
				}
			}
			if (res == null) {
				return null;
			}
			res.put(TwoArgFloatMathFunctions.DIVIDE, res, count);
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	public static final StatisticFunction MEAN_SKIP_NAN = new StatisticFunction() {

		public String toString() {
			return "meanSkipNaN";
		}

		// Only non-NaN values add to sum and count. Example: {2, NaN, 4} gives 6 / 2 = 3. All NaN
		// gives 0 / 0, which is NaN.
		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			float sum = 0;
			int count = 0;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					float value = a[i];
					if (Float.isNaN(value))
						continue;
					sum += value;
					count++;
				}
			}
			return sum / count;
		}

		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
			Coverage res = null;
			// Per-cell count of non-NaN values, kept on the same geometry as res. The final
			// division uses this count, so each cell is divided by its own number of values rather
			// than by one shared total.
			Coverage count = null;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					if (v == null)
						continue;
					if (res == null) {
						res = v.clone();
						res.setInstantCompressionEnabled(false);
						count = new Coverage(v.getGeometry());
						count.setInstantCompressionEnabled(false);
						// Seeds the count from the first coverage: one where a cell has a value,
						// zero where it is NaN.
						count.put(OneArgFloatMathFunctions.ZERO_FOR_NAN_ONE_FOR_NON_NAN, v);
					} else {
						res.put(TwoArgFloatMathFunctions.ADD_SKIP_NAN, res, v);
						count.put(TwoArgFloatMathFunctions.ADD_ONE_FOR_NON_MISSING, count, v);
					}
				}
			}
			if (res == null) {
				return res;
			}
			// Cell-by-cell division of the running sum by the per-cell count coverage.
			res.put(TwoArgFloatMathFunctions.DIVIDE, res, count);
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	public static final StatisticFunction SUM = new StatisticFunction() {

		public String toString() {
			return "sum";
		}

		// Starts at 0, so an empty selection returns 0 and any NaN makes the sum NaN.
		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			float res = 0;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					res += a[i];
				}
			}
			return res;
		}

		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
			Coverage res = null;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					if (v == null)
						return null;
					if (res == null) {
						res = v.clone();
						res.setInstantCompressionEnabled(false);
					} else {
						res.put(TwoArgFloatMathFunctions.ADD, res, v);
					}
				}
			}
			if (res == null)
				return null;
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	public static final StatisticFunction SUM_SKIP_NAN = new StatisticFunction() {

		public String toString() {
			return "sumSkipNaN";
		}

		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			// Starting at NaN means an empty or all-NaN selection returns NaN rather than 0. The
			// first real value replaces the NaN before any adding starts. Example: {NaN, 1, 2}
			// gives 3.
			float res = Float.NaN;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					float v = a[i];
					if (Float.isNaN(v))
						continue;
					if (Float.isNaN(res)) {
						res = v;
					} else {
						res += v;
					}
				}
			}
			return res;
		}

		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
			Coverage res = null;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					if (v == null)
						continue;
					if (res == null) {
						res = v.clone();
						res.setInstantCompressionEnabled(false);
						// The accumulator's default value resolution is set to NaN right after the
						// clone and before any further coverage is added.
						res.setDefaultValueResolution(Float.NaN);
					} else {
						res.put(TwoArgFloatMathFunctions.ADD_SKIP_NAN, res, v);
					}
				}
			}
			if (res == null)
				return null;
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	public static final StatisticFunction COUNT_SKIP_NAN = new StatisticFunction() {

		public String toString() {
			return "countSkipNaN";
		}

		// The int counter is widened to float on return. Example: {1, NaN, 3} gives 2, and an
		// empty selection gives 0.
		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			int res = 0;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					float v = a[i];
					if (Float.isNaN(v))
						continue;
					res++;
				}
			}
			return res;
		}

		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
			Coverage res = null;
			for (int pos; (pos = segmentIterator.next()) != -1; ) {
				int n = pos + segmentIterator.length();
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					if (v == null) {
						continue;
					}
					if (res == null) {
						// A fresh coverage on the first coverage's geometry holds the counts,
						// because its cells must hold counts, not that coverage's values.
						res = new Coverage(v.getGeometry());
						res.setInstantCompressionEnabled(false);
						res.put(OneArgFloatMathFunctions.ZERO_FOR_NAN_ONE_FOR_NON_NAN, v);
					} else {
						res.put(TwoArgFloatMathFunctions.ADD_ONE_FOR_NON_MISSING, res, v);
					}
				}
			}
			if (res == null) {
				return res;
			}
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	public static final StatisticFunction STANDARD_DEVIATION = new StatisticFunction() {

		public String toString() {
			return "standardDeviation";
		}

		// A sample standard deviation, dividing by count - 1. The given iterator is only used to
		// build a factory, because the mean pass uses up one iterator and the squared-difference
		// pass needs another over the same selection. Example: {2, 4, 6} has mean 4 and squares 4
		// + 0 + 4 = 8, so sqrt(8 / 2) = 2. A single entry gives 0 / 0, which is NaN. A NaN entry
		// makes the mean, and so the result, NaN.
		public float calc(float[] a, ArraySegmentIterator segmentIterator) {
			ArraySegmentIteratorFactory segmentIteratorFactory = ArraySegmentIteratorUtils.createFactory(segmentIterator);
			ArraySegmentIterator newSegmentIterator = segmentIteratorFactory.create();
			float avg = MEAN.calc(a, newSegmentIterator);
			double sum = 0.0;
			int count = 0;
			newSegmentIterator = segmentIteratorFactory.create();

			for (int pos; (pos = newSegmentIterator.next()) != -1; ) {
				int length = newSegmentIterator.length();
				count += length;
				int n = pos + length;
				for (int i = pos; i < n; i++) {
					double diff = a[i] - avg;
					sum += diff * diff;
				}
			}
			return (float) Math.sqrt(sum / (float) (count - 1));
		}

		public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {

			ArraySegmentIteratorFactory segmentIteratorFactory = ArraySegmentIteratorUtils.createFactory(segmentIterator);
			ArraySegmentIterator newSegmentIterator = segmentIteratorFactory.create();
			// The per-cell mean comes from MEAN, so it follows MEAN's rule that a null coverage
			// gives null.
			Coverage avg = MEAN.calc(a, newSegmentIterator);
			Coverage res = null;
			int count = 0;
			newSegmentIterator = segmentIteratorFactory.create();

			for (int pos; (pos = newSegmentIterator.next()) != -1; ) {
				int length = newSegmentIterator.length();
				count += length;
				int n = pos + length;
				for (int i = pos; i < n; i++) {
					Coverage v = a[i];
					if (v == null) {
						return null;
					}
					// A new difference coverage for each input holds v minus the mean, cell by
					// cell. Its square is then stored into res (first input) or added to it (later
					// inputs).
					Coverage diff = new Coverage(v.getGeometry());
					diff.setInstantCompressionEnabled(false);
					diff.put(TwoArgFloatMathFunctions.SUBTRACT, v, avg);
					if (res == null) {
						// The clone only supplies geometry and settings; the put below overwrites
						// its values with the first squared difference.
						res = v.clone();
						res.setInstantCompressionEnabled(false);
						res.setDefaultValueResolution(Float.NaN);
						res.put(OneArgFloatMathFunctions.SQR, diff);
					} else {
						res.increment(OneArgFloatMathFunctions.SQR, diff);
					}
				}
			}
			if (res == null) {
				return null;
			}
			// Divides by count - 1 and takes the square root, the same formula as the float form
			// applied to each cell.
			res.put(TwoArgFloatMathFunctions.DIVIDE, res, count - 1);
			res.put(OneArgFloatMathFunctions.SQRT, res);
			res.setInstantCompressionEnabled(true);
			return res;
		}
	};

	// Runs after the function fields above have been initialized
	static {
		// getFields returns only public fields, and the exact type test keeps only the
		// StatisticFunction constants. This block must stay below those constants: static
		// initializers run in textual order, so a constant declared after it would still be null
		// here.
		Field[] fields = StatisticFunctions.class.getFields();
		map = new HashMap<String, StatisticFunction>(fields.length);
		try {
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (field.getType() == StatisticFunction.class) {
					StatisticFunction function = (StatisticFunction) field.get(null);
					// A repeated name makes class initialization fail, so every constant's
					// toString must be unique.
					StatisticFunction o = map.put(function.toString(), function);
					if (o != null)
						throw new RuntimeException("Two functions with the same name defined " + function);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Builds a percentile function for the given percentile. The float form passes the value to
	 * StatUtils.percentile, so it must fall in the range that method accepts. With isExceedance
	 * the complement is used: percentile 10 asks for the 90th percentile. The returned function is
	 * never added to the name map.
	 */
	public static final StatisticFunction createPercentileStatisticFunction(final float percentile, final boolean isExceedance) {
		return new StatisticFunction() {

			public String toString() {
				if (isExceedance) {
					return "exceedancePercentile";
				} else {
					return "nonExceedancePercentile";
				}
			}

			public float calc(float[] a, ArraySegmentIterator segmentIterator) {
				// Sized to the whole array, since the selection can hold at most that many
				// entries. It is cut down to count before the call.
				double[] inputValues = new double[a.length];
				int count = 0;
				for (int pos; (pos = segmentIterator.next()) != -1; ) {
					int length = segmentIterator.length();
					int n = pos + length;
					for (int i = pos; i < n; i++) {
						float v = a[i];
						// Any NaN entry makes the whole result NaN.
						if (Float.isNaN(v))
							return Float.NaN;
						inputValues[count] = v;
						count++;
					}
				}
				inputValues = DoubleArrayUtils.resize(inputValues, count);
				if (isExceedance) {
					return (float) StatUtils.percentile(inputValues, 100.0f - percentile);
				} else {
					return (float) StatUtils.percentile(inputValues, percentile);
				}
			}

			public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
				// Works in blocks of cells so that the values of all coverages for one block fit
				// in about 50 MB. Each cell's values across the coverages are then passed to the
				// float calc above.
				ArraySegmentIteratorFactory segmentIteratorFactory = ArraySegmentIteratorUtils.createFactory(segmentIterator);

				int floatSize = 4;
				// Bytes needed for one cell's value from every coverage, at 4 bytes per float.
				int singleCellSeriesSize = a.length * floatSize;

				// The cell count is taken from the first non-null coverage, and the other
				// coverages are treated as having the same number of cells.
				int numberOfCellsPerCoverage = 0;
				for (int k = 0; k < a.length; k++) {
					if (a[k] != null) {
						numberOfCellsPerCoverage = a[k].getGeometry().getCellCount();
						break;
					}
				}

				// Returns before the block sizing when there are no cells or no non-null coverage,
				// so an empty array never reaches the division by singleCellSeriesSize.
				if (numberOfCellsPerCoverage == 0) {
					return null;
				}

				//read data
				int maxMemorySize = 50 * 1000 * 1000; //50 MB
				// Example: 100 coverages use 400 bytes per cell, giving 50,000,000 / 400 = 125,000
				// cells per block. For 300,000 cells that makes ceil(2.4) = 3 blocks.
				int numberOfCellsPerBlock = Math.max(1, maxMemorySize / singleCellSeriesSize);
				int numberOfBlocks = Math.max(1, (int) Math.ceil((double) numberOfCellsPerCoverage / (double) numberOfCellsPerBlock));

				int[] positions = new int[numberOfBlocks];
				int[] lengths = new int[numberOfBlocks];
				for (int i = 0; i < numberOfBlocks; i++) {
					positions[i] = i * numberOfCellsPerBlock;
					lengths[i] = numberOfCellsPerBlock;
				}
				// The last block takes only the remaining cells. In the example above, the blocks
				// start at 0, 125,000 and 250,000, and the last has 300,000 - 250,000 = 50,000
				// cells.
				lengths[lengths.length - 1] = numberOfCellsPerCoverage - positions[positions.length - 1];
				ArraySegmentIterator blockIterator = ArraySegmentIteratorUtils.createSegmentIterator(positions, lengths);

				Coverage resultCoverage = null;

				float[] result = new float[numberOfCellsPerCoverage];
				// One buffer for a full coverage read, reused for every coverage and block. Only
				// the current block's cells are copied out of it.
				float[] readBuffer = new float[numberOfCellsPerCoverage];

				for (int blockStartPos; (blockStartPos = blockIterator.next()) != -1; ) {
					int numberOfCellsInCurrentBlock = blockIterator.length();
					float[][] allValuesInBlock = new float[a.length][];
					int coverageCount = 0;

					ArraySegmentIterator newSegmentIterator = segmentIteratorFactory.create();
					for (int pos2; (pos2 = newSegmentIterator.next()) != -1; ) {
						int n = pos2 + newSegmentIterator.length();
						for (int i = pos2; i < n; i++) {
							Coverage v = a[i];

							// A null coverage makes the whole result null, matching the NaN rule
							// of the float form.
							if (v == null) {
								return null;
							}

							if (resultCoverage == null) {
								// The clone supplies geometry and settings for the result; its
								// values are replaced by putValues at the end.
								resultCoverage = v.clone();
								resultCoverage.setInstantCompressionEnabled(false);
							}

							try {
								v.read(readBuffer);
								allValuesInBlock[coverageCount] = new float[numberOfCellsInCurrentBlock];
								System.arraycopy(readBuffer, blockStartPos, allValuesInBlock[coverageCount], 0, numberOfCellsInCurrentBlock);
								coverageCount++;
							} catch (IOException e) {
								// A coverage that can not be read would leave the result short of
								// its values.
								throw new RuntimeException(e);
							}
						}
					}

					if (resultCoverage == null) {
						return null;
					}

					// Holds one cell's value from every coverage read in this block, in selection
					// order. The float calc sees it as a single segment from 0 to coverageCount.
					float[] computationBuffer = new float[coverageCount];
					for (int cellIndex = 0; cellIndex < numberOfCellsInCurrentBlock; cellIndex++) {
						// For each cell, get all values
						for (int coverageIndex = 0; coverageIndex < coverageCount; coverageIndex++) {
							computationBuffer[coverageIndex] = allValuesInBlock[coverageIndex][cellIndex];
						}
						ArraySegmentIterator singleSegmentIterator = ArraySegmentIteratorUtils.createSingleSegmenttIterator(0, coverageCount);
						// Calls this object's own float calc, so NaN handling per cell follows
						// that method.
						result[blockStartPos + cellIndex] = calc(computationBuffer, singleSegmentIterator);
					}
				}

				// Writes every cell of every block in one call, then switches compression back on
				// for the returned coverage.
				resultCoverage.putValues(result);
				resultCoverage.setInstantCompressionEnabled(true);
				return resultCoverage;
			}
		};
	}


	/**
	 * Same as the percentile factory above, but NaN values are left out of the float form and null
	 * coverages are skipped in the Coverage form.
	 */
	public static final StatisticFunction createPercentileSkipNaNStatisticFunction(final float percentile, final boolean isExceedance) {
		return new StatisticFunction() {

			public String toString() {
				if (isExceedance) {
					return "exceedancePercentileSkipNaN";
				} else {
					return "nonExceedancePercentileSkipNaN";
				}
			}

			public float calc(float[] a, ArraySegmentIterator segmentIterator) {
				double[] inputValues = new double[a.length];
				int count = 0;
				for (int pos; (pos = segmentIterator.next()) != -1; ) {
					int length = segmentIterator.length();
					int n = pos + length;
					for (int i = pos; i < n; i++) {
						float v = a[i];
						// NaN entries are skipped, so count may end up below the number of
						// selected entries, and an all-NaN selection passes an empty array to
						// StatUtils.
						if (!Float.isNaN(v)) {
							inputValues[count] = v;
							count++;
						}
					}
				}
				// Drops the unused tail so that the percentile sees only the kept values.
				inputValues = DoubleArrayUtils.resize(inputValues, count);

				if (isExceedance) {
					return (float) StatUtils.percentile(inputValues, 100.0f - percentile);
				} else {
					return (float) StatUtils.percentile(inputValues, percentile);
				}

			}

			public Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator) {
				ArraySegmentIteratorFactory segmentIteratorFactory = ArraySegmentIteratorUtils.createFactory(segmentIterator);

				int floatSize = 4;
				int singleCellSeriesSize = a.length * floatSize;

				// As above, the first non-null coverage sets the cell count for all the others.
				int numberOfCellsPerCoverage = 0;
				for (int k = 0; k < a.length; k++) {
					if (a[k] != null) {
						numberOfCellsPerCoverage = a[k].getGeometry().getCellCount();
						break;
					}
				}

				if (numberOfCellsPerCoverage == 0) {
					return null;
				}

				//read data
				int maxMemorySize = 50 * 1000 * 1000; //50 MB
				// Same memory-bounded block sizing as in the percentile factory above.
				int numberOfCellsPerBlock = Math.max(1, maxMemorySize / singleCellSeriesSize);
				int numberOfBlocks = Math.max(1, (int) Math.ceil((double) numberOfCellsPerCoverage / (double) numberOfCellsPerBlock));

				int[] positions = new int[numberOfBlocks];
				int[] lengths = new int[numberOfBlocks];
				for (int i = 0; i < numberOfBlocks; i++) {
					positions[i] = i * numberOfCellsPerBlock;
					lengths[i] = numberOfCellsPerBlock;
				}
				lengths[lengths.length - 1] = numberOfCellsPerCoverage - positions[positions.length - 1];
				ArraySegmentIterator blockIterator = ArraySegmentIteratorUtils.createSegmentIterator(positions, lengths);

				Coverage resultCoverage = null;

				float[] result = new float[numberOfCellsPerCoverage];
				float[] readBuffer = new float[numberOfCellsPerCoverage];

				for (int blockStartPos; (blockStartPos = blockIterator.next()) != -1; ) {
					int numberOfCellsInCurrentBlock = blockIterator.length();
					float[][] allValuesInBlock = new float[a.length][];
					int coverageCount = 0;

					ArraySegmentIterator newSegmentIterator = segmentIteratorFactory.create();
					for (int pos2; (pos2 = newSegmentIterator.next()) != -1; ) {
						int n = pos2 + newSegmentIterator.length();
						for (int i = pos2; i < n; i++) {
							Coverage v = a[i];

							// Skipped coverages are not counted, so coverageCount holds only the
							// coverages that were read for this block.
							if (v == null) {
								continue;
							}

							if (resultCoverage == null) {
								resultCoverage = v.clone();
								resultCoverage.setInstantCompressionEnabled(false);
							}

							try {
								v.read(readBuffer);
								allValuesInBlock[coverageCount] = new float[numberOfCellsInCurrentBlock];
								System.arraycopy(readBuffer, blockStartPos, allValuesInBlock[coverageCount], 0, numberOfCellsInCurrentBlock);
								coverageCount++;
							} catch (IOException e) {
								// A coverage that can not be read would leave the result short of
								// its values.
								throw new RuntimeException(e);
							}
						}
					}

					// Reached as null only when every selected coverage was null.
					if (resultCoverage == null) {
						return null;
					}

					// Holds only the non-null coverages' values for one cell. NaN values among
					// them are removed by the float calc.
					float[] computationBuffer = new float[coverageCount];
					for (int cellIndex = 0; cellIndex < numberOfCellsInCurrentBlock; cellIndex++) {
						// For each cell, get all values
						for (int coverageIndex = 0; coverageIndex < coverageCount; coverageIndex++) {
							computationBuffer[coverageIndex] = allValuesInBlock[coverageIndex][cellIndex];
						}
						ArraySegmentIterator singleSegmentIterator = ArraySegmentIteratorUtils.createSingleSegmenttIterator(0, coverageCount);
						// Fills the result cell by cell using the NaN-skipping float calc of this
						// same object.
						result[blockStartPos + cellIndex] = calc(computationBuffer, singleSegmentIterator);
					}
				}

				// Every cell of the result has been filled by the time this runs, since the blocks
				// together cover all cells.
				resultCoverage.putValues(result);
				resultCoverage.setInstantCompressionEnabled(true);
				return resultCoverage;
			}
		};
	}

}
