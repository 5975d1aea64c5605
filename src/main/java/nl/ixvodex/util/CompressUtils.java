/*
 * Packs arrays of fixed-size elements into a byte stream and unpacks them, either as a raw copy or
 * as a run-length encoding done separately for each byte position (plane) of the elements. The
 * stream starts with a flag byte (0 raw, 1 compressed); a compressed stream then has a 4-byte
 * big-endian uncompressed length; either kind then has the element size, followed by the raw bytes
 * or by one counter-coded stream per plane, each ended by a zero counter. The int, float and
 * double overloads first quantise values into a chosen NumberType through BinaryUtils, write a
 * type id (plus offset and resolution) in front and pass the bytes to the byte-level compress.
 * Their expand counterparts read that prefix back, decode into a caller's scratch buffer and
 * convert. getUncompressedSize checks the header before every decode, and validate walks a whole
 * stream without keeping its output.
 */
package nl.ixvodex.util;

import java.nio.ByteOrder;
import java.util.zip.DataFormatException;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public class CompressUtils {
	private CompressUtils() {
	}

	/**
	 * @return number of uncompressed  bytes
	 * @throws DataFormatException is invalid
	 */
	public static int getUncompressedSize(final byte[] src, int srcOff, int srcLen) throws DataFormatException {
		if (src == null) {
			throw new IllegalArgumentException("src == null");
		}
		if (srcOff + srcLen > src.length) {
			throw new IllegalArgumentException("srcOff + srcLen > src.length");
		}

		if (srcOff < 0) {
			throw new IllegalArgumentException("srcOff < 0:" + srcOff);
		}
		if (srcOff + srcLen > src.length) {
			throw new IllegalArgumentException("srcOff + srcLen > src.length:" + srcOff + " +" + srcLen + " > " + src.length);
		}

		// Reads only the header, never the plane data: compressed streams report the stored
		// length, raw streams report srcLen minus the 2 header bytes. The element size here is the
		// signed byte, and the 1..8 range is checked later by the callers.
		int i = srcOff;

		final byte compressedByte = src[i++];
		// Any flag other than 0 or 1 means the bytes are not a stream made by compress.
		if (compressedByte != 0 && compressedByte != 1) {
			throw new DataFormatException("compressedByte != 0 && compressedByte != 1:" + compressedByte);
		}
		final boolean compressed = compressedByte == 1;
		if (compressed) {
			// A compressed header is flag, 4 length bytes and element size, so 6 bytes; a raw one
			// is flag and element size, so 2.
			if (srcLen < 6) {
				throw new DataFormatException("srcLen can not be smaller than  6 for compressed bytes");
			}
		} else {
			if (srcLen < 2) {
				throw new DataFormatException("srcLen can not be smaller than 2 for uncompressed bytes");
			}
		}

		if (compressed) {
			final int ch1 = src[i++] & 255;
			final int ch2 = src[i++] & 255;
			final int ch3 = src[i++] & 255;
			final int ch4 = src[i++] & 255;

			// Big-endian assembly, e.g. bytes 00 00 01 00 give 256.
			final int unCompressedSize = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
			final int elementSize = src[i++];
			if (elementSize == 0) {
				throw new DataFormatException("elementSize == 0");
			}

			// The length must hold a whole number of elements, e.g. 10 bytes with element size 4
			// is rejected.
			if (unCompressedSize % elementSize != 0) {
				throw new DataFormatException("uncompressedSize % elementSize != 0:" + unCompressedSize + " % " + elementSize);
			}
			// The first counter of plane 0 sits right after the header; zero would mean an empty
			// plane, which compress never writes.
			final int firstCounter = src[i];
			if (firstCounter == 0) {
				throw new DataFormatException("firstCounter == 0");
			}

			return unCompressedSize;
		} else {
			final int elementSize = src[i];
			if (elementSize == 0) {
				throw new DataFormatException("elementSize == 0");
			}
			// Raw payload length is everything after the flag and element-size bytes, e.g. srcLen
			// 42 with element size 4 gives 40.
			final int res = srcLen - 2;
			if (res % elementSize != 0) {
				throw new DataFormatException();
			}
			return res;
		}
	}


	/**
	 * Here srcLen counts elements, not bytes; it is scaled by the type size before the byte-level
	 * bound is taken.
	 */
	public static int getMaxCompressedSize(final int srcLen, final NumberType numberType) {
		return getMaxCompressedSize(srcLen * numberType.getSize(), numberType.getSize());
	}

	/**
	 * The bound is the raw fallback size (payload plus 2 header bytes), e.g. 100 bytes give 102.
	 * compress falls back to a raw copy whenever the compressed form would not fit, so a
	 * destination of this size is always enough.
	 */
	public static int getMaxCompressedSize(final int srcLen, final int elementSize) {
		if (srcLen % elementSize != 0) {
			throw new IllegalArgumentException("byteLength % elementSize != 0 :" + srcLen + " % " + elementSize);
		}
		if (srcLen < 0) {
			throw new IllegalArgumentException("srcLen < 0");
		}
		return srcLen + 2;
	}

	/**
	 * Decodes a whole stream into dst. Planes are stored one after another, so each plane decoder
	 * returns the position just past its terminator and the next plane starts there; byte k of
	 * element e lands at dstOff + e * elementSize + k.
	 */
	public static void expand(final byte[] src, int srcOff, int srcLen, final byte[] dst, int dstOff, final int dstLen)
	throws DataFormatException {
		if (src == null) {
			throw new IllegalArgumentException("src == null");
		}
		if (srcOff < 0) {
			throw new IllegalArgumentException("srcOff < 0");
		}
		if (srcLen < 0) {
			throw new IllegalArgumentException("srcLen < 0");
		}
		if (srcOff + srcLen > src.length) {
			throw new IllegalArgumentException("srcOff + srcLen > src.length");
		}

		if (dst == null) {
			throw new IllegalArgumentException("dst == null");
		}
		if (dstOff < 0) {
			throw new IllegalArgumentException("dstOff < 0");
		}
		if (dstLen < 0) {
			throw new IllegalArgumentException("dstLen < 0");
		}
		if (dstOff + dstLen > dst.length) {
			throw new IllegalArgumentException("dstOff + dstLen > dst.length:" + dstOff + " + " + dstLen + " > " + dst.length);
		}

		// Reading the header first rejects malformed flags and sizes before anything is written to
		// dst.
		final int uncompressedSize = getUncompressedSize(src, srcOff, srcLen);
		if (uncompressedSize > dstLen) {
			throw new DataFormatException("getUncompressedSize(src, srcOff, srcLen) >  dstLen:" + uncompressedSize + " > " + dstLen);
		}

		if (uncompressedSize == 0) {
			return;
		}

		int srcPos = srcOff;
		final boolean compressed = src[srcPos++] == 1;
		if (compressed) {
			// Skips the 4 length bytes, which getUncompressedSize has already read.
			srcPos += 4;
		}
		final int elementSize = src[srcPos++];
		if (elementSize < 1) {
			throw new DataFormatException("elementSize < 1");
		}
		if (elementSize > 8) {
			throw new DataFormatException("elementSize > 8");
		}

		if (compressed) {
			for (int i = 0; i < elementSize; i++) {
				srcPos = expand(src, srcPos, srcLen - (srcPos - srcOff), dst, dstOff, dstLen, elementSize, i);
			}
			// After the last plane the whole source must be used up; trailing or missing bytes
			// mean a corrupt stream.
			if (srcOff + srcLen != srcPos) {
				final StringBuilder sb = new StringBuilder();
				sb.append("(srcOff + srcLen) != srcPos:").append(srcOff).append(" + ").append(srcLen).append(" + ").append(" != ").append(srcPos);
				throw new DataFormatException(sb.toString());
			}
		} else {
			// Raw payload starts after the flag and element-size bytes.
			System.arraycopy(src, srcOff + 2, dst, dstOff, srcLen - 2);
		}
	}


	/**
	 * Decodes only the elements whose indexes are listed in elementSelection and packs them side
	 * by side in dst, so the k-th entry lands at dstOff + k * elementSize. Indexes must be
	 * non-decreasing and within the element count; a repeated index is written once per
	 * occurrence.
	 */
	public static void expand(final byte[] src, final int srcOff, final int srcLen, final byte[] dst, final int dstOff,
		final int dstLen, final int[] elementSelection) throws DataFormatException {
		if (dstOff + dstLen > dst.length) {
			throw new IllegalArgumentException("dstOff + dstLen > dst.length:" + dstOff + " + " + dstLen + " > " + dst.length);
		}

		final int uncompressedSize = getUncompressedSize(src, srcOff, srcLen);

		int srcPos = srcOff;
		final boolean compressed = src[srcPos++] == 1;
		if (compressed) {
			srcPos += 4;
		}
		final int elementSize = src[srcPos++];
		if (elementSize < 1) {
			throw new DataFormatException("elementSize < 1");
		}
		if (elementSize > 8) {
			throw new DataFormatException("elementSize > 8");
		}
		final int elementCount = uncompressedSize / elementSize;

		// An empty selection writes nothing; returning here also keeps checkSelectedElements from
		// reading entry 0 of an empty array.
		if (elementSelection.length == 0) {
			return;
		}

		checkSelectedElements(elementSelection, elementCount);


		// The selective plane decoder does no destination bounds check of its own, so this test is
		// what keeps its writes inside dst.
		if (elementSelection.length * elementSize > dstLen) {
			throw new DataFormatException("elements.length * elementSize >  dstLen" + (elementSize * elementSelection.length) + " > " + dstLen);
		}


		if (compressed) {
			for (int i = 0; i < elementSize; i++) {
				srcPos = expand(src, srcPos, srcLen - (srcPos - srcOff), dst, dstOff, dstLen, elementSize, i,
					elementSelection);
			}
			if (srcOff + srcLen != srcPos) {
				throw new DataFormatException("(srcOff + srcLen) != srcPos:" + srcOff + " + " + srcLen + " != " + srcPos);
			}
		} else {
			int dstPos = dstOff;
			for (int i = 0; i < elementSelection.length; i++) {
				// Raw payload is addressed directly: element e starts at srcOff + 2 + e *
				// elementSize.
				final int pos = elementSelection[i] * elementSize + srcOff + 2;
				System.arraycopy(src, pos, dst, dstPos, elementSize);
				dstPos += elementSize;
			}


		}

	}

	/**
	 * Checks a stream by decoding only its last element per plane into a small scratch buffer.
	 * Each plane must still be walked to its terminator, so every counter and length check runs,
	 * and the final position must match the stream end. Raw streams get only the header checks
	 * from getUncompressedSize.
	 */
	public static void validate(final byte[] src, final int srcOff, final int srcLen) throws DataFormatException {
		final int uncompressedSize = getUncompressedSize(src, srcOff, srcLen);
		int srcPos = srcOff;
		final boolean compressed = src[srcPos++] == 1;
		if (compressed) {
			srcPos += 4;
		}
		final int elementSize = src[srcPos++];
		if (elementSize < 1) {
			throw new DataFormatException("elementSize < 1");
		}
		if (elementSize > 8) {
			throw new DataFormatException("elementSize > 8");
		}
		final int elementCount = uncompressedSize / elementSize;

		final int[] elementSelection = new int[]{elementCount - 1};

		final byte[] dst = new byte[elementSize];
		if (compressed) {
			for (int i = 0; i < elementSize; i++) {
				srcPos = expand(src, srcPos, srcLen - (srcPos - srcOff), dst, 0, elementSize, elementSize, i,
					elementSelection);
			}
			if (srcOff + srcLen != srcPos) {
				throw new DataFormatException("(srcOff + srcLen) != srcPos:" + srcOff + " + " + srcLen + " != " + srcPos);
			}
		}
	}

	/**
	 * Because the order check forces non-decreasing entries, only the first needs the lower-bound
	 * test and only the last needs the upper-bound test. Equal neighbours pass, which is how
	 * duplicate indexes are allowed. The array must not be empty.
	 */
	private static void checkSelectedElements(final int[] selectedElements, final int elementCount) {
		int lastElement = selectedElements[0];
		if (lastElement < 0) {
			throw new IllegalArgumentException("Index out of bounds, elements[0] < 0, " + lastElement + " < 0");
		}
		for (int i = 1; i < selectedElements.length; i++) {
			final int element = selectedElements[i];
			if (element < lastElement) {
				throw new IllegalArgumentException("Ascending order required, selectedElements[" + i + "]  < selectedElements[" +
					(i - 1) + "], " + element + " < " + lastElement);
			}
			lastElement = element;
		}
		if (lastElement >= elementCount) {
			throw new IllegalArgumentException(
				"Index out of bounds, selectedElements[selectedElements.length - 1] >= elementCount, " + lastElement + " >= " +
					elementCount);
		}
	}


	/**
	 * Decodes one plane: positive counters are runs (counter copies of the next byte), negative
	 * counters are literals of -counter bytes, and zero ends the plane. Writes go to every
	 * elementSize-th byte starting at dstOff + byteIndex. Returns the source position just past
	 * the zero counter.
	 */
	private static int expand(final byte src[], final int srcOff, final int srcLen, final byte dst[], int dstOff,
		final int dstLen, final int elementSize, final int byteIndex) throws DataFormatException {
		assert (srcOff + srcLen <= src.length);
		assert (dstOff + dstLen <= dst.length);
		assert (byteIndex >= 0);
		assert (byteIndex < elementSize);
		assert (dstLen % elementSize == 0);
		assert elementSize > 0;
		assert elementSize <= 8;

		int i = srcOff;
		int j = dstOff + byteIndex;
		// endSrcPos is inclusive, the last readable source index.
		final int endSrcPos = srcOff + srcLen - 1;
		final int endDstPos = dstOff + dstLen;

		final int firstCounter = src[i];
		if (firstCounter == 0) {
			throw new DataFormatException("firstCounter == 0");
		}

		for (; ;) {
			if (i > endSrcPos) {
				throw new DataFormatException("i > endSrcPos");
			}

			// counter is a signed byte, so runs reach 127 and literals reach 128 (-128 gives n =
			// 128 below).
			byte counter = src[i++];
			// run
			if (counter > 0) {
				if (i > endSrcPos) {
					throw new DataFormatException("i > endSrcPos");
				}
				final byte b = src[i++];
				for (int k = 0; k < counter; k++) {
					if (j >= endDstPos) {
						throw new DataFormatException("j >= dstOff + dstLen");
					}
					dst[j] = b;
					j += elementSize;
				}
			} else if (counter >= 0) {
				break;
			} else { // copy
				final int n = -counter;
				// The whole literal block must fit in the source before any byte of it is copied.
				if (i + n - 1 > endSrcPos) {
					throw new DataFormatException("i > endSrcPos");
				}
				for (int k = 0; k < n; k++) {
					if (j >= endDstPos) {
						throw new DataFormatException("j >= dstOff + dstLen");
					}
					dst[j] = src[i++];
					j += elementSize;
				}
			}
		}
		return i;
	}

	/**
	 * Same counter format as the full plane decoder, but it only writes bytes of selected
	 * elements. srcElementIndex counts the elements covered by the blocks read so far, and
	 * dstElementIndex is the next wanted element. Once the selection is used up, dstElementIndex
	 * becomes Integer.MAX_VALUE so every later block is skipped while the plane is still walked to
	 * its terminator for the returned position.
	 */
	private static int expand(final byte src[], final int srcOff, final int srcLen, final byte dst[], int dstOff,
		final int dstLen, final int elementSize, final int byteIndex, final int[] selectedElements)
	throws DataFormatException {
		assert (srcOff + srcLen <= src.length);
		assert (dstOff + dstLen <= dst.length);
		assert (byteIndex >= 0);
		assert (byteIndex < elementSize);
		assert (dstLen % elementSize == 0);
		assert elementSize > 0;
		assert elementSize <= 8;
		assert selectedElements.length > 0;

		int i = srcOff;
		int j = dstOff + byteIndex;
		final int endSrcPos = srcOff + srcLen - 1;

		final int firstCounter = src[i];
		if (firstCounter == 0) {
			throw new DataFormatException("firstCounter == 0");
		}

		// Entry 0 is loaded here, so the index of the next entry to read starts at 1.
		int selectedElementsIndex = 1;
		int dstElementIndex = selectedElements[0];
		int srcElementIndex = 0;

		for (; ;) {
			if (i > endSrcPos) {
				throw new DataFormatException("i > endSrcPos");
			}

			final byte counter = src[i++];
			// run
			if (counter > 0) {
				if (i > endSrcPos) {
					throw new DataFormatException("i > endSrcPos");
				}
				// The run covers indexes srcElementIndex up to srcElementIndex + counter - 1. A
				// wanted index past that range skips the whole run, including its value byte. E.g.
				// wanting index 5 with srcElementIndex 0 and counter 3 skips, and srcElementIndex
				// becomes 3.
				if (dstElementIndex > srcElementIndex + counter) {
					srcElementIndex += counter;
					i++;
				} else {
					srcElementIndex += counter;
					final byte b = src[i++];
					// Writes the run value once for every selected index inside the run, including
					// repeated indexes, stopping at the first index beyond it.
					for (; ;) {
						if (dstElementIndex < srcElementIndex) {
							dst[j] = b;
							j += elementSize;

							if (selectedElementsIndex < selectedElements.length) {
								dstElementIndex = selectedElements[selectedElementsIndex++];
							} else {
								dstElementIndex = Integer.MAX_VALUE;
								selectedElementsIndex = Integer.MAX_VALUE;
								break;
							}

						} else {
							break;
						}
					}
				}
			} else if (counter >= 0) {
				break;
			} else { // copy
				// The whole literal block must lie inside the source, as in the plane decoder.
				if (i - counter - 1 > endSrcPos) {
					throw new DataFormatException("i > endSrcPos");
				}
				// Same skip test for a literal block of -counter bytes: if the wanted index is at
				// or beyond the block end, the position moves past all its bytes at once.
				if (dstElementIndex >= srcElementIndex - counter) {
					srcElementIndex -= counter;
					i -= counter;
				} else {
					final int n = -counter;
					for (int k = 0; k < n; k++) {
						// Bytes before the wanted index are stepped over one at a time.
						if (srcElementIndex < dstElementIndex) {
							i++;
							srcElementIndex++;
						} else {
							final byte v = src[i++];
							dst[j] = v;
							srcElementIndex++;
							j += elementSize;

							if (selectedElementsIndex < selectedElements.length) {
								int newDstElementIndex = selectedElements[selectedElementsIndex++];
								// Repeated indexes in the selection receive the same byte again.
								while (newDstElementIndex == dstElementIndex) {
									dst[j] = v;
									j += elementSize;

									if (selectedElementsIndex < selectedElements.length) {
										newDstElementIndex = selectedElements[selectedElementsIndex++];
									} else {
										newDstElementIndex = Integer.MAX_VALUE;
										selectedElementsIndex = Integer.MAX_VALUE;
										break;
									}
								}
								dstElementIndex = newDstElementIndex;
							} else {
								dstElementIndex = Integer.MAX_VALUE;
								selectedElementsIndex = Integer.MAX_VALUE;
							}
						}
					}
				}
			}
		}

		return i;
	}


	/**
	 * @param src         bytes to compress
	 * @param dst         buffer to put compressed bytes into
	 * @param elementSize number of bytes per element
	 * @return number of bytes used for compressed result
	 */
	public static int compress(final byte src[], final int srcOff, final int srcLen, final byte dst[],
		final int dstOff, final int dstLen, final int elementSize) {
		// Writes the compressed form when there are more than 4 elements (for element size 2,
		// srcLen 10 gives 5 elements and qualifies), else a raw copy. If any plane runs out of
		// room, pos is reset and the raw form overwrites the partial output, so the result never
		// exceeds getMaxCompressedSize. Returns the end position in dst.
		if (srcOff + srcLen > src.length) {
			throw new IllegalArgumentException("srcOff + srcLen > src.length:" + srcOff + " + " + srcLen + " > " + src.length);
		}
		if (dstOff + dstLen > dst.length) {
			throw new IllegalArgumentException("dstOff + dstLen > dst.length:" + dstOff + " + " + dstLen + " > " + dst.length);
		}
		if (elementSize < 1) {
			throw new IllegalArgumentException("elementSize < 1:" + elementSize);
		}
		if (elementSize > 8) {
			throw new IllegalArgumentException("elementSize > 8:" + elementSize);
		}
		if (srcLen % elementSize != 0) {
			throw new IllegalArgumentException("(srcLen % elementSize) != 0:" + srcLen + " % " + elementSize);
		}

		// The raw fallback needs this much room, so it is required even when compression would
		// succeed in less.
		if (dstLen < getMaxCompressedSize(srcLen, elementSize)) {
			throw new IllegalArgumentException("dstLen < getMaxCompressedSize(srcLen, elementSize)");
		}

		int pos = dstOff;
		final boolean compress = srcLen > 4 * elementSize;
		if (compress) {
			dst[pos++] = 1;
			// Total byte length, big-endian, read back by getUncompressedSize.
			dst[pos++] = (byte) (srcLen >>> 24);
			dst[pos++] = (byte) (srcLen >>> 16);
			dst[pos++] = (byte) (srcLen >>> 8);
			dst[pos++] = (byte) (srcLen >>> 0);
			dst[pos++] = (byte) elementSize;
			for (int i = 0; i < elementSize; i++) {
				// Each plane encoder starts writing where the previous one stopped.
				pos = compress(src, srcOff, srcLen, dst, pos, dstLen - (pos - dstOff), elementSize, i);
				if (pos == -1) { // dstLen not large enough
					pos = dstOff;
					break;
				}
			}
		}
		if (pos == dstOff) {// could not compress, just copy
			dst[pos++] = 0;
			dst[pos++] = (byte) elementSize;
			System.arraycopy(src, srcOff, dst, pos, srcLen);
			pos += srcLen;
		}
		return pos;
	}

	/**
	 * Encodes one plane: the bytes at srcOff + byteIndex + k * elementSize for every element k.
	 * currentByte and nextByte hold elements k and k+1 while the loop looks at k+2. Each pass uses
	 * up currentByte, so the last two elements are always left over and written as a closing
	 * literal of 2. Returns the position after the terminator, or -1 when dstLen is too small.
	 */
	private static int compress(final byte src[], final int srcOff, final int srcLen, final byte dst[],
		final int dstOff, final int dstLen, final int elementSize, final int byteIndex) {
		assert (srcOff + srcLen <= src.length);
		assert (dstOff + dstLen <= dst.length);
		assert (byteIndex >= 0);
		assert (byteIndex < elementSize);
		assert (srcLen % elementSize == 0);
		assert elementSize > 0;
		assert elementSize <= 8;

		int counterPos = -1;
		byte counter = 0;
		int j = dstOff;

		byte currentByte = src[srcOff + byteIndex];
		// Needs at least two elements; the public compress only calls this with five or more.
		byte nextByte = src[srcOff + byteIndex + elementSize];
		final int n = srcOff + srcLen;

		for (int i = srcOff + byteIndex + 2 * elementSize; i < n; i += elementSize) {
			// A pass writes at most 2 bytes, and the tail needs 4, so stopping early here means
			// the tail can still be checked safely below.
			if (j > dstOff + dstLen - 4) {
				return -1;
			}
			final byte secondNextByte = src[i];

			// Start new run
			if (counter <= 0 && currentByte == nextByte && currentByte == secondNextByte) {
				if (counter < 0) { // Was copy, end this copy now
					dst[counterPos] = counter;
				}
				// The counter slot is reserved now and filled in when the run or literal ends.
				counterPos = j++;
				counter = 1;
				dst[j++] = currentByte;
				currentByte = nextByte;
				nextByte = secondNextByte;
				continue;
			}

			// Start new copy
			if (counter == 0) {
				counterPos = j++;
				counter = (byte) -1;
				dst[j++] = currentByte;
				currentByte = nextByte;
				nextByte = secondNextByte;
				continue;
			}

			// Extend current run/copy
			if (counter > 0) {
				counter++;
			} else {
				counter--;
				dst[j++] = currentByte;
			}
			// A literal cannot grow past 128 bytes in a signed counter, so it is closed here.
			if (counter == -128) {
				dst[counterPos] = counter;
				counter = 0;
			}

			// End run/copy if too long or char changes
			if (counter == 127 || (counter > 0 && currentByte != nextByte)) {
				dst[counterPos] = counter;
				counter = 0;
			}

			currentByte = nextByte;
			nextByte = secondNextByte;
		}
		if (counter != 0) {
			dst[counterPos] = counter;
		}

		if (j + 4 > dstOff + dstLen) {
			return -1;
		}

		// The leftover two elements go out as a literal of 2, followed by the zero terminator.
		dst[j++] = -2;
		dst[j++] = currentByte;
		dst[j++] = nextByte;
		dst[j++] = 0;

		return j;
	}

	/**
	 * Integer encodings the quantising overloads may choose from when picking the best-suited type
	 * for a value range.
	 */
	private static final NumberType ALLOWED_INT_NUMBER_TYPES[] = new NumberType[]{
		NumberType.INT1, NumberType.INT2,
		NumberType.UINT3, NumberType.INT4};

	/**
	 * Bound for the double overload: 4 bytes of type id, 16 bytes for offset and resolution
	 * doubles, plus the byte-level bound. E.g. min -1.5, max 2.0 and resolution 0.5 give the
	 * integer range -3 to 4 used to pick the type.
	 */
	public static int getMaxCompressedSize(final int srcLen, final double min, final double max, final double resolution) {
		final long minXIntValue = (long) Math.floor(min / resolution);
		final long maxXIntValue = (long) Math.ceil(max / resolution);
		final NumberType numberType = NumberType.getBestSuitableIntType(ALLOWED_INT_NUMBER_TYPES, minXIntValue,
			maxXIntValue);

		int res = 4 + 16;
		res += getMaxCompressedSize(srcLen * numberType.getSize(), numberType.getSize());
		return res;
	}

	/**
	 * Bound for the float overload: the type id, the byte-level bound, and 16 more bytes for
	 * offset and resolution unless the values stay REAL4.
	 */
	public static int getMaxCompressedSize(final int srcLen, float min, float max, float resolution) {
		final NumberType numberType = getNumberType(min, max, resolution);

		int res = 4 + getMaxCompressedSize(srcLen * numberType.getSize(), numberType.getSize());
		if (numberType == NumberType.REAL4) {
			return res;
		} else {
			return res + 8 + 8;
		}
	}

	/**
	 * Bound for the int overload: 8 header bytes for type id and offset, plus the byte-level
	 * bound.
	 */
	public static int getMaxCompressedSize(final int srcLen, final int min, final int max) {
		final NumberType numberType = NumberType.getBestSuitableIntType(ALLOWED_INT_NUMBER_TYPES, min, max);
		assert numberType != null;
		int res = 8;
		res += getMaxCompressedSize(srcLen * numberType.getSize(), numberType.getSize());
		return res;
	}


	/**
	 * Quantises doubles to integers of a chosen type and then byte-compresses them. The header is
	 * a 4-byte type id, then offset and resolution as two doubles, then the byte stream whose
	 * element size is the type size. min/resolution is floored and max/resolution ceiled, so the
	 * integer range covers both ends.
	 */
	public static int compress(final double src[], final int srcPos, final int srcLen, final byte dst[],
		int dstPos, int dstLen, final double min, final double max, final double resolution) {
		if (src == null) {
			throw new IllegalArgumentException("src == null");
		}
		if (srcPos < 0) {
			throw new IllegalArgumentException("srcPos < 0");
		}
		if (srcPos + srcLen > src.length) {
			throw new IllegalArgumentException("srcPos + srcLen > src.length");
		}
		if (dst == null) {
			throw new IllegalArgumentException("dst == null");
		}
		if (dstPos < 0) {
			throw new IllegalArgumentException("dstPos < 0");
		}
		if (dstPos + dstLen > dst.length) {
			throw new IllegalArgumentException("dstPos + dstLen > dst.length");
		}
		if (resolution == 0) {
			throw new IllegalArgumentException("resolution == 0");
		}

		final long minXIntValue = (long) Math.floor(min / resolution);
		final long maxXIntValue = (long) Math.ceil(max / resolution);
		final NumberType numberType = NumberType.getBestSuitableIntType(ALLOWED_INT_NUMBER_TYPES, minXIntValue,
			maxXIntValue);

		// The offset is kept in value units, the type offset times resolution, so expand can
		// reverse it with the stored doubles.
		final double valueOffSet = numberType.requiredOffset(minXIntValue, maxXIntValue) * resolution;
		final byte[] bytes = new byte[srcLen * numberType.getSize()];
		BinaryUtils.copy(src, srcPos, srcLen, bytes, 0, srcLen * numberType.getSize(), numberType, valueOffSet, resolution,
			(int) numberType.getDefaultMissingValue());

		// dstPos and dstLen move past each header field so that the byte-level compress sees only
		// the remaining space.
		BinaryUtils.copy(new int[]{numberType.getIntId()}, 0, 1, dst, dstPos, 4);
		dstPos += 4;
		dstLen -= 4;
		BinaryUtils.copy(new double[]{valueOffSet, resolution}, 0, 2, dst, dstPos, 16);
		dstPos += 16;
		dstLen -= 16;
		return compress(bytes, 0, bytes.length, dst, dstPos, dstLen, numberType.getSize());
	}

	/**
	 * Like the double overload, but an unsuitable range or a NaN resolution keeps the raw floats
	 * (REAL4), and in that case no offset/resolution doubles are written. Comparisons with NaN are
	 * false, so a NaN min, max or resolution gets past the checks below and is handled by
	 * getNumberType and getValueOffSet.
	 */
	public static int compress(final float src[], final int srcPos, final int srcLen, final byte dst[],
		int dstPos, int dstLen, final float min, final float max, final float resolution) {
		if (src == null) {
			throw new IllegalArgumentException("src == null");
		}
		if (srcPos < 0) {
			throw new IllegalArgumentException("srcPos < 0");
		}
		if (srcPos + srcLen > src.length) {
			throw new IllegalArgumentException("srcPos + srcLen > src.length");
		}
		if (dst == null) {
			throw new IllegalArgumentException("dst == null");
		}
		if (dstPos < 0) {
			throw new IllegalArgumentException("dstPos < 0");
		}
		if (dstPos + dstLen > dst.length) {
			throw new IllegalArgumentException("dstPos + dstLen > dst.length");
		}
		if (max < min) {
			throw new IllegalArgumentException("max < min");
		}
		if (resolution <= 0f) {
			throw new IllegalArgumentException("resolution <= 0");
		}

		final NumberType numberType = getNumberType(min, max, resolution);
		final float valueOffSet = getValueOffSet(numberType, min, max, resolution);

		BinaryUtils.copy(new int[]{numberType.getIntId()}, 0, 1, dst, dstPos, 4);
		dstPos += 4;
		dstLen -= 4;

		final byte[] bytes = new byte[srcLen * numberType.getSize()];
		if (numberType == NumberType.REAL4) {
			assert Float.isNaN(valueOffSet);
			// REAL4 stores the float bits big-endian, which the float expand reads back the same
			// way.
			BinaryUtils.copy(src, srcPos, srcLen, bytes, 0, srcLen * numberType.getSize(), ByteOrder.BIG_ENDIAN);
		} else {
			assert numberType.isInteger();
			assert numberType.getSize() <= 4;
			assert !Float.isNaN(valueOffSet);
			BinaryUtils.copy(src, srcPos, srcLen, bytes, 0, srcLen * numberType.getSize(), numberType, valueOffSet,
				resolution, (int) numberType.getDefaultMissingValue());

			BinaryUtils.copy(new double[]{valueOffSet, resolution}, 0, 2, dst, dstPos, 16, ByteOrder.BIG_ENDIAN);
			dstPos += 16;
			dstLen -= 16;

		}

		return compress(bytes, 0, bytes.length, dst, dstPos, dstLen, numberType.getSize());
	}

	/**
	 * Offset in value units for a chosen integer type. REAL4 has none, and a NaN min gives 0 to
	 * match the INT1 type that getNumberType picks in that case.
	 */
	private static float getValueOffSet(NumberType numberType, float min, float max, float resolution) {
		if (numberType == NumberType.REAL4) {
			return Float.NaN;
		}else {
			if (Float.isNaN(min)) {
				return 0f;
			}
			if (Float.isNaN(max)) {
				throw new IllegalArgumentException("!Float.isNaN(min) && Float.isNaN(max)");
			}
			final long minXIntValue = (long) Math.floor(min / resolution);
			final long maxXIntValue = (long) Math.ceil(max / resolution);
			return numberType == NumberType.REAL4 ? Float.NaN : numberType.requiredOffset(minXIntValue, maxXIntValue)
				* resolution;
		}
	}

	/**
	 * The order of tests matters: a NaN min picks INT1 before max is examined, and a NaN
	 * resolution picks REAL4 before any division by it.
	 */
	private static NumberType getNumberType(float min, float max, float resolution) {
		if (Float.isNaN(min)) {
			return NumberType.INT1;
		}
		if (Float.isNaN(max)) {
			throw new IllegalArgumentException("!Float.isNaN(min) && Float.isNaN(max)");
		}
		if (Float.isNaN(resolution)) {
			return NumberType.REAL4;
		}
		final long minXIntValue = (long) Math.floor(min / resolution);
		final long maxXIntValue = (long) Math.ceil(max / resolution);
		NumberType res = NumberType.getBestSuitableIntType(ALLOWED_INT_NUMBER_TYPES, minXIntValue, maxXIntValue);
		if (res == null) { // can not find INT type, use REAL4
			return NumberType.REAL4;
		}
		return res;
	}

	/**
	 * Stores ints as a smaller integer type when the range allows it. The header is the type id
	 * and the integer offset as two ints (8 bytes), then the byte stream with element size equal
	 * to the type size.
	 */
	public static int compress(final int src[], final int srcPos, final int srcLen, final byte dst[], int dstPos, int dstLen,
		final int min, final int max) {
		if (src == null) {
			throw new IllegalArgumentException("src == null");
		}
		if (srcPos < 0) {
			throw new IllegalArgumentException("srcPos < 0");
		}
		if (srcPos + srcLen > src.length) {
			throw new IllegalArgumentException("srcPos + srcLen > src.length");
		}
		if (dst == null) {
			throw new IllegalArgumentException("dst == null");
		}
		if (dstPos < 0) {
			throw new IllegalArgumentException("dstPos < 0");
		}
		if (dstPos + dstLen > dst.length) {
			throw new IllegalArgumentException("dstPos + dstLen > dst.length");
		}
		if (max < min) {
			throw new IllegalArgumentException("max < min");
		}

		final NumberType numberType = NumberType.getBestSuitableIntType(ALLOWED_INT_NUMBER_TYPES, min, max);
		final int offSet = (int) numberType.requiredOffset(min, max);
		final byte[] bytes = new byte[srcLen * numberType.getSize()];
		BinaryUtils.copy(src, srcPos, srcLen, bytes, 0, srcLen * numberType.getSize(), numberType, offSet);

		final int numberTypeAndOffset[] = new int[]{numberType.getIntId(), offSet};
		BinaryUtils.copy(numberTypeAndOffset, 0, 2, dst, dstPos, 8);

		dstPos += 8;
		dstLen -= 8;
		return compress(bytes, 0, bytes.length, dst, dstPos, dstLen, numberType.getSize());
	}

	/**
	 * Reads the 4-byte type id that every quantising compress overload writes first, and fails on
	 * an id with no matching type.
	 */
	public static NumberType getNumberType(byte[] src, int srcPos, int srcLen) throws DataFormatException {
		final int[] numberTypeIntId = new int[1];
		BinaryUtils.copy(src, srcPos, 4, numberTypeIntId, 0, 1, NumberType.INT4);
		srcPos += 4;
		srcLen -= 4;

		NumberType res = NumberType.getByIntId(numberTypeIntId[0]);
		if (res == null) {
			throw new DataFormatException("Unknown number type " + numberTypeIntId[0]);
		}
		return res;
	}

	/**
	 * Reverse of the float compress: reads the type id, then offset and resolution when the type
	 * is an integer one, decodes the bytes into byteBuffer and converts them back to floats.
	 * byteBuffer must hold at least the uncompressed byte size, and dstLen must be exactly that
	 * size divided by the type size.
	 */
	public static void expand(final byte src[], int srcPos, int srcLen, final float dst[], int dstPos, final int dstLen,
		byte[] byteBuffer) throws DataFormatException {

		final int[] numberTypeIntId = new int[1];
		BinaryUtils.copy(src, srcPos, 4, numberTypeIntId, 0, 1, NumberType.INT4);
		srcPos += 4;
		srcLen -= 4;

		final NumberType numberType = NumberType.getByIntId(numberTypeIntId[0]);
		if (numberType == null) {
			throw new DataFormatException("Unknown number type " + numberTypeIntId[0]);
		}
		if (numberType != NumberType.REAL4 && !numberType.isInteger()) {
			throw new DataFormatException("Wrong number type " + numberTypeIntId[0]);
		}


		final float offSet;
		final float resolution;
		if (numberType == NumberType.REAL4) {
			offSet = Float.NaN;
			resolution = Float.NaN;
		} else {
			assert numberType.isInteger();
			final double[] offSetAndResolution = new double[2];
			BinaryUtils.copy(src, srcPos, 16, offSetAndResolution, 0, 2, ByteOrder.BIG_ENDIAN);
			srcPos += 16;
			srcLen -= 16;
			offSet = (float) offSetAndResolution[0];
			resolution = (float) offSetAndResolution[1];
			// A zero resolution would make the scaling meaningless, so the stream is rejected.
			if (resolution == 0) {
				throw new DataFormatException("resolution == 0");
			}
		}

		final int byteSize = getUncompressedSize(src, srcPos, srcLen);
		if (byteSize % numberType.getSize() != 0) {
			throw new DataFormatException("size % numberType.getSize() != 0");
		}
		// The destination length must match the stored data exactly, not just be large enough.
		if (dstLen * numberType.getSize() != byteSize) {
			throw new IllegalArgumentException("dstLen != getUncompressedSize(src, srcPos, srcLen)");
		}

		expand(src, srcPos, srcLen, byteBuffer, 0, byteSize);
		if (numberType == NumberType.REAL4) {
			BinaryUtils.copy(byteBuffer, 0, byteSize, dst, dstPos, dstLen, ByteOrder.BIG_ENDIAN);
		} else {
			BinaryUtils.copy(byteBuffer, 0, byteSize, dst, dstPos, dstLen, numberType, offSet, resolution,
				(int) numberType.getDefaultMissingValue());
		}
	}

	/**
	 * Same layout as the float expand, but offset and resolution stay doubles instead of being
	 * narrowed to float.
	 */
	public static void expand(final byte src[], int srcPos, int srcLen, final double dst[], int dstPos, final int dstLen,
		byte[] byteBuffer) throws DataFormatException {

		final int[] numberTypeIntId = new int[1];
		BinaryUtils.copy(src, srcPos, 4, numberTypeIntId, 0, 1, NumberType.INT4);
		srcPos += 4;
		srcLen -= 4;

		final NumberType numberType = NumberType.getByIntId(numberTypeIntId[0]);
		if (numberType == null) {
			throw new DataFormatException("Unknown number type " + numberTypeIntId[0]);
		}
		if (numberType != NumberType.REAL4 && !numberType.isInteger()) {
			throw new DataFormatException("Wrong number type " + numberTypeIntId[0]);
		}


		final double offSet;
		final double resolution;
		if (numberType == NumberType.REAL4) {
			offSet = Double.NaN;
			resolution = Double.NaN;
		} else {
			assert numberType.isInteger();
			final double[] offSetAndResolution = new double[2];
			BinaryUtils.copy(src, srcPos, 16, offSetAndResolution, 0, 2, ByteOrder.BIG_ENDIAN);
			srcPos += 16;
			srcLen -= 16;
			offSet = offSetAndResolution[0];
			resolution = offSetAndResolution[1];
			if (resolution == 0) {
				throw new DataFormatException("resolution == 0");
			}
		}

		final int byteSize = getUncompressedSize(src, srcPos, srcLen);
		if (byteSize % numberType.getSize() != 0) {
			throw new DataFormatException("size % numberType.getSize() != 0");
		}
		if (dstLen * numberType.getSize() != byteSize) {
			throw new IllegalArgumentException("dstLen != getUncompressedSize(src, srcPos, srcLen)");
		}

		expand(src, srcPos, srcLen, byteBuffer, 0, byteSize);
		if (numberType == NumberType.REAL4) {
			throw new UnsupportedOperationException();
		} else {
			BinaryUtils.copy(byteBuffer, 0, byteSize, dst, dstPos, dstLen, numberType, offSet, resolution,
				(int) numberType.getDefaultMissingValue());
		}
	}

	/**
	 * Reverse of the int compress: an 8-byte header of type id and integer offset, then the byte
	 * stream, decoded into byteBuffer and converted back with the offset.
	 */
	public static void expand(final byte src[], int srcPos, int srcLen, final int dst[], int dstPos, final int dstLen,
		byte[] byteBuffer) throws DataFormatException {
		if (src == null) {
			throw new IllegalArgumentException("src == null");
		}
		if (srcPos < 0) {
			throw new IllegalArgumentException("srcPos < 0");
		}
		if (srcPos + srcLen > src.length) {
			throw new IllegalArgumentException("srcPos + srcLen > src.length");
		}
		if (dst == null) {
			throw new IllegalArgumentException("dst == null");
		}
		if (dstPos < 0) {
			throw new IllegalArgumentException("dstPos < 0");
		}
		if (dstPos + dstLen > dst.length) {
			throw new IllegalArgumentException("dstPos + dstLen > dst.length");
		}

		final int[] numberTypeIntIdAndOffset = new int[2];
		BinaryUtils.copy(src, srcPos, 8, numberTypeIntIdAndOffset, 0, 2, NumberType.INT4);
		srcPos += 8;
		srcLen -= 8;
		final int numberTypeId = numberTypeIntIdAndOffset[0];
		final NumberType numberType = NumberType.getByIntId(numberTypeId);
		if (numberType == null) {
			throw new DataFormatException("Unknown number type " + numberTypeId);
		}

		final int byteSize = getUncompressedSize(src, srcPos, srcLen);
		if (byteSize % numberType.getSize() != 0) {
			throw new DataFormatException("size % numberType.getSize() != 0");
		}
		if (dstLen * numberType.getSize() != byteSize) {
			throw new IllegalArgumentException("dstLen != getUncompressedSize(src, srcPos, srcLen)");
		}

		expand(src, srcPos, srcLen, byteBuffer, 0, byteSize);
		// The offset read with the type id is applied by BinaryUtils.copy while the values are
		// widened back to ints.
		final int offSet = numberTypeIntIdAndOffset[1];
		BinaryUtils.copy(byteBuffer, 0, byteSize, dst, dstPos, dstLen, numberType, offSet);
	}

	public static void validateReals(byte[] src, int srcPos, int srcLen) throws DataFormatException {
		final int[] numberTypeIntId = new int[1];
		BinaryUtils.copy(src, srcPos, 4, numberTypeIntId, 0, 1, NumberType.INT4);
		final NumberType numberType = NumberType.getByIntId(numberTypeIntId[0]);
		if (numberType == null) {
			throw new DataFormatException("Unknown number type " + numberTypeIntId[0]);
		}
		srcPos += 4;
		srcLen -= 4;

		// Skips the type id, then reads the offset and resolution doubles, which REAL4 streams do
		// not have.
		if (numberType != NumberType.REAL4) {
			final double[] offSetAndResolution = new double[2];
			BinaryUtils.copy(src, srcPos, 16, offSetAndResolution, 0, 2, ByteOrder.BIG_ENDIAN);
			srcPos += 16;
			srcLen -= 16;
			final float resolution = (float) offSetAndResolution[1];
			if (resolution == 0) {
				throw new DataFormatException("resolution == 0");
			}
		}

		// The remaining bytes are checked as a plain byte stream.
		validate(src, srcPos, srcLen);
	}

	/**
	 * Skips the 8-byte header of type id and offset written by the int compress, then checks the
	 * byte stream; only the type id is tested, not the offset.
	 */
	public static void validateInts(byte[] src, int srcPos, int srcLen) throws DataFormatException {
		final int[] numberTypeIntId = new int[1];
		BinaryUtils.copy(src, srcPos, 4, numberTypeIntId, 0, 1, NumberType.INT4);
		final NumberType numberType = NumberType.getByIntId(numberTypeIntId[0]);
		if (numberType == null) {
			throw new DataFormatException("Unknown number type " + numberTypeIntId[0]);
		}
		srcPos += 8;
		srcLen -= 8;

		validate(src, srcPos, srcLen);
	}

}
