/*
 * Maps values from a source array into a destination array through pairs of (src index, dst index,
 * optional weight). Each pair's value is written directly when no two pairs share a dst index, and
 * otherwise summed with its weight. The main constructor validates the pairs, drops any with -1 on
 * either side, and precomputes index ranges, sorted unique index lists, per-dst total weights and
 * the dst indices fed only by -1 sources. The copy methods read floats or packed integers,
 * optionally decompressed first by expand through a reindexed view, and gather NaN weight per dst
 * in a per-thread buffer. postProcess then turns that weight into NaN or keeps the non-NaN sum,
 * and sets unmappable entries to NaN. Derived maps for normalized weights, NaN skipping and
 * reindexed sources reuse most arrays and are cached on the instance.
 */
package nl.ixvodex.util;

import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.DataFormatException;

/**
 * Mapping of source to destionation.
 */
public final class IndexMap {
    /**
     * Source and destination positions of each kept pair, index-aligned and trimmed to size
     * entries, with no -1 left after the main constructor.
     */
    private final int[] srcIndices;
    private final int[] dstIndices;
    /**
     * Per-pair multiplier, or null when every pair weighs 1; null selects the unweighted loops.
     */
    private final double[] weights;

    /**
     * Dst indices whose every pair had src -1; clearUnmappable sets them to NaN at the end of each
     * copy.
     */
    private final int[] unmappableDstIndices;
    private final int size;
    private final int minSrcIndex;
    private final int maxSrcIndex;
    private final int minDstIndex;
    private final int maxDstIndex;
    /**
     * Distinct indices in ascending order, as built by getUniqueIndices; reindex and postProcess
     * rely on that order and completeness.
     */
    private final int[] uniqueSrcIndices;
    private final int[] uniqueDstIndices;
    /**
     * Summed pair weight per dst index, stored at dstIndex - minDstIndex; postProcess divides NaN
     * weight by it.
     */
    private final double[] totalDstWeights;
    /**
     * True when no two pairs share a dst index, so values are assigned instead of summed and no
     * NaN buffer is needed.
     */
    private final boolean containsOnlyUniqueDstIndices;
    /**
     * Set only on maps built by getNormalized; postProcess rescales skipNaN results only when it
     * is set.
     */
    private final boolean normalized;
    private final boolean skipNaN;
    /**
     * Lazily built derived maps, cached per instance and marked transient so Java serialization
     * leaves them out.
     */
    private transient IndexMap normalizedIndexMap = null;
    private transient IndexMap skipNaNIndexMap = null;
    private transient IndexMap reindexedIndexMap = null;
    /**
     * Per-thread accumulator of NaN weight per dst offset plus one flag slot; postProcess zeroes
     * every slot it used, so the buffer is all zero between copies.
     */
    private final ThreadLocal<double[]> nanWeightsBuffer = new ThreadLocal<>();
    /**
     * Last buffer slot, one past the dst offset range; a copy sets it to 1 when it meets a NaN, so
     * postProcess can skip its scan when no NaN was seen.
     */
    private final int nanWeightMarkerIndex;

    /**
     * Unique-dst maps get null because their paths never touch the buffer; otherwise each thread
     * gets one buffer sized to the dst span plus the flag slot, e.g. dst indices 10..14 give 5 + 1
     * = 6 slots.
     */
    public double[] getNaNWeightsBuffer() {
        if(containsOnlyUniqueDstIndices)
            return null;
        double[] res = nanWeightsBuffer.get();
        if(res != null)
            return res;
        res = new double[maxDstIndex - minDstIndex + 2];
        nanWeightsBuffer.set(res);
        return res;
    }

    public IndexMap(final int[] srcIndices) {
        this(srcIndices, IntArrayUtils.create(0, srcIndices.length - 1), null, false, false);
    }

    public IndexMap(final int[] srcIndices, final int[] dstIndices) {
        this(srcIndices, dstIndices, null, false, false);
    }

    public IndexMap(final int[] srcIndices, final int[] dstIndices, final double[] weights) {
        this(srcIndices, dstIndices, weights, false, false);
    }

    /**
     * Validates, then compacts the given arrays in place, so the caller's arrays are modified;
     * values below -1 are rejected and -1 marks a pair to drop.
     */
    private IndexMap(int[] srcIndices, int[] dstIndices, double[] weights, final boolean normalized, final boolean skipNaN) {
        if(srcIndices == null)
            throw new IllegalArgumentException("srcIndices == null");
        if(dstIndices == null)
            throw new IllegalArgumentException("dstIndices == null");
        if(srcIndices.length != dstIndices.length)
            throw new IllegalArgumentException("srcIndices.length != dstIndices.length");
        if(weights != null && srcIndices.length != weights.length)
            throw new IllegalArgumentException("weights != null && srcIndices.length != weights.length");
        if(IntArrayUtils.min(srcIndices) < -1)
            throw new IllegalArgumentException("ArrayUtils.min(srcIndices)< -1");
        if(IntArrayUtils.min(dstIndices) < -1)
            throw new IllegalArgumentException("ArrayUtils.min(dstIndices)< -1");

        minSrcIndex = IntArrayUtils.min(srcIndices, -1);
        minDstIndex = IntArrayUtils.min(dstIndices, -1);
        maxSrcIndex = IntArrayUtils.max(srcIndices);
        maxDstIndex = IntArrayUtils.max(dstIndices);
        // Computed before compaction, because removeMinusOne discards the -1 pairs this result is
        // derived from.
        unmappableDstIndices = getUnmappableDstIndices(srcIndices, dstIndices, minDstIndex, maxDstIndex);

        // size counts pairs with neither side -1; those pairs now sit at the front of the arrays
        // in their original order.
        size = removeMinusOne(srcIndices, dstIndices, weights);
        // When the helper counts size entries equal to 1 in the kept range, the weights are
        // dropped so the unweighted paths run with the same result.
        if(weights != null && DoubleArrayUtils.count(weights, 0, size, 1) == size)
            weights = null;
        // After trimming, array lengths equal size, which loops over srcIndices.length or
        // dstIndices.length rely on.
        if(size != srcIndices.length) {
            // Tidy overhead for potentially very sparse matrix.
            srcIndices = IntArrayUtils.resize(srcIndices, size);
            dstIndices = IntArrayUtils.resize(dstIndices, size);
            if(weights != null)
                weights = DoubleArrayUtils.resize(weights, size);
        }
        // Built from the trimmed arrays, so -1 never enters the unique lists or the totals.
        uniqueSrcIndices = getUniqueIndices(srcIndices, minSrcIndex, maxSrcIndex);
        uniqueDstIndices = getUniqueIndices(dstIndices, minDstIndex, maxDstIndex);
        totalDstWeights = getTotalDstWeights(weights, dstIndices, minDstIndex, maxDstIndex);
        containsOnlyUniqueDstIndices = uniqueDstIndices.length == size;
        this.srcIndices = srcIndices;
        this.dstIndices = dstIndices;
        this.weights = weights;
        this.normalized = normalized;
        this.skipNaN = skipNaN;
        this.nanWeightMarkerIndex = maxDstIndex - minDstIndex + 1;
    }

    /**
     * Stores precomputed state as given, without validation or copying; join and the derived-map
     * getters use it, so callers must pass arrays and ranges that agree with each other.
     */
    private IndexMap(final int[] srcIndices,
                     final int[] dstIndices,
                     final double[] weights,
                     final int[] unmappableDstIndices,
                     final int size,
                     final int minSrcIndex,
                     final int maxSrcIndex,
                     final int minDstIndex,
                     final int maxDstIndex,
                     final int[] uniqueSrcIndices,
                     final int[] uniqueDstIndices,
                     final double[] totalDstWeights,
                     final boolean normalized,
                     final boolean skipNaN) {
        this.srcIndices = srcIndices;
        this.dstIndices = dstIndices;
        this.weights = weights;
        this.unmappableDstIndices = unmappableDstIndices;
        this.size = size;
        this.minSrcIndex = minSrcIndex;
        this.maxSrcIndex = maxSrcIndex;
        this.minDstIndex = minDstIndex;
        this.maxDstIndex = maxDstIndex;
        this.uniqueSrcIndices = uniqueSrcIndices;
        this.uniqueDstIndices = uniqueDstIndices;
        this.totalDstWeights = totalDstWeights;
        this.containsOnlyUniqueDstIndices = uniqueDstIndices.length == size;
        this.normalized = normalized;
        this.skipNaN = skipNaN;
        this.nanWeightMarkerIndex = maxDstIndex - minDstIndex + 1;
    }

    public int getMinSrcIndex() {
        return minSrcIndex;
    }

    public int getMinDstIndex() {
        return minDstIndex;
    }

    /**
     * Smallest dst length the copy methods accept, e.g. maxDstIndex 9 needs 10 elements.
     */
    public int getMinDstSize() {
        return maxDstIndex + 1;
    }

    /**
     * Smallest src element count the copy methods accept; the byte forms multiply it by the bytes
     * per value.
     */
    public int getMinSrcSize() {
        return maxSrcIndex + 1;
    }

    public int getMaxSrcIndex() {
        return maxSrcIndex;
    }

    public int getMaxDstIndex() {
        return maxDstIndex;
    }

    /**
     * Returns this index map or a new index map with the same src and dst indices
     * and a modified weights array.
     * The weights of the entries will be weights[i]/totalDstWeights[dstIndex].
     * <p>
     * Entries with totalDestWeights==0 will have weight 0.
     * The result is cached.
     */
    public IndexMap getNormalized() {
        if(normalizedIndexMap != null)
            return normalizedIndexMap;
        // Unweighted pairs with one per dst already total 1 per dst, so this map is its own
        // normalized form; that result is not cached.
        if(weights == null && containsOnlyUniqueDstIndices())
            return this;

        // First pass sums weight per dst offset; second pass divides each pair by its dst's sum,
        // e.g. weights 2 and 6 on dst 5 become 0.25 and 0.75.
        double[] totalWeights = new double[maxDstIndex - minDstIndex + 1];
        for(int i = 0; i < size; i++) {
            double weight = weights == null ? 1 : weights[i];
            totalWeights[dstIndices[i] - minDstIndex] += weight;
        }
        double[] newWeights = new double[size];
        for(int i = 0; i < size; i++) {
            double totalWeight = totalWeights[dstIndices[i] - minDstIndex];
            // A zero total leaves the new weight at 0 instead of dividing by zero.
            if(totalWeight == 0)
                continue;
            double weight = weights == null ? 1 : weights[i];
            newWeights[i] = weight / totalWeight;
        }
        // Index arrays and unique lists are shared; totals are recomputed from the new weights,
        // about 1 for each dst with a nonzero sum.
        normalizedIndexMap = new IndexMap(srcIndices, dstIndices, newWeights, unmappableDstIndices, size,
                minSrcIndex, maxSrcIndex, minDstIndex, maxDstIndex, uniqueSrcIndices, uniqueDstIndices,
                getTotalDstWeights(newWeights, dstIndices, minDstIndex, maxDstIndex), true, skipNaN);
        return normalizedIndexMap;
    }

    /**
     * Same pairs and weights with skipNaN set, so postProcess keeps the sum of non-NaN
     * contributions instead of turning the whole dst into NaN; an empty map returns itself.
     */
    public IndexMap getSkipNaN() {
        if(skipNaN)
            return this;
        if(size == 0)
            return this;
        IndexMap res = skipNaNIndexMap;
        if(res != null)
            return res;
        res = new IndexMap(srcIndices, dstIndices, weights,
                unmappableDstIndices,
                size,
                minSrcIndex, maxSrcIndex, minDstIndex, maxDstIndex, uniqueSrcIndices, uniqueDstIndices,
                totalDstWeights,
                normalized,
                true);
        skipNaNIndexMap = res;
        return res;
    }

    /**
     * Convert to index map with the same size, dst indices and weights, where the src indices
     * are replaced by their position in the unique src indices (zero .. uniqueSrcIndicesCount - 1).
     */
    public IndexMap getReIndexed() {
        // An empty map has no unique src indices to rank.
        if(size == 0)
            return this;
        IndexMap res = reindexedIndexMap;
        if(res != null)
            return res;

        // Convert srcindices to 0...Nsrc-1
        int[] newSrcIndices = reindex(srcIndices, uniqueSrcIndices);
        // binarySearch ranks each src index in the ascending unique list, e.g. unique [3, 7, 9]
        // turns src [7, 3, 9, 7] into [1, 0, 2, 1], and the new unique list is 0..2.
        int[] newUniqueSrcIndices = IntArrayUtils.create(0, uniqueSrcIndices.length - 1);
        // Only src-side fields change; dst fields, weights and flags carry over.
        res = new IndexMap(newSrcIndices, dstIndices, weights,
                unmappableDstIndices,
                size,
                0, uniqueSrcIndices.length - 1, minDstIndex, maxDstIndex,
                newUniqueSrcIndices, uniqueDstIndices,
                totalDstWeights,
                normalized,
                skipNaN);
        reindexedIndexMap = res;
        return res;
    }

    public int size() {
        return size;
    }

    public int getUnmappableCount() {
        return unmappableDstIndices.length;
    }

    public int getUniqueSrcIndicesCount() {
        return uniqueSrcIndices.length;
    }

    public int getUniqueDstIndicesCount() {
        return uniqueDstIndices.length;
    }

    public final int getSrcIndex(final int index) {
        return srcIndices[index];
    }

    public final int getDstIndex(final int index) {
        return dstIndices[index];
    }

    /**
     * Sums every pair's weight, counting 1 per pair when unweighted.
     */
    public final double getTotalWeight() {
        double res = 0;
        for(int i = 0; i < dstIndices.length; i++)
            res += weights == null ? 1 : weights[i];
        return res;
    }

    /**
     * Linear scan instead of a totalDstWeights lookup, so any dst index is accepted and one with
     * no pairs gives 0.
     */
    public final double getTotalWeight(int dstIndex) {
        double res = 0;
        for(int i = 0; i < dstIndices.length; i++) {
            if(dstIndices[i] == dstIndex)
                res += weights == null ? 1 : weights[i];
        }
        return res;
    }

    public final double getWeight(final int index) {
        if(weights == null)
            return 1;
        return weights[index];
    }

    public final int getUnmappableDstIndex(final int index) {
        return unmappableDstIndices[index];
    }

    public boolean containsOnlyUniqueDstIndices() {
        return uniqueDstIndices.length == size;
    }

    public boolean isSkipNaN() {
        return skipNaN;
    }

    /**
     * Concatenates the pairs and unmappable lists of the given maps in order, keeping src and dst
     * indices as they are; the result is neither normalized nor skipNaN, whatever the inputs were.
     */
    public static IndexMap join(final IndexMap[] indexMaps) {
        // calculate length
        int size = 0;
        int unmappableCount = 0;
        boolean hasWeights = false;
        // First pass only sizes the merged arrays and rejects null entries before anything is
        // copied.
        for(int i = 0; i < indexMaps.length; i++) {
            final IndexMap indexMap = indexMaps[i];
            if(indexMap == null)
                throw new IllegalArgumentException("indexMaps[" + i + "] == null");
            size += indexMap.size;
            unmappableCount += indexMap.unmappableDstIndices.length;
            if(indexMap.weights != null)
                hasWeights = true;
        }

        // allocate arrays
        int[] srcIndices = new int[size];
        int[] dstIndices = new int[size];
        // If any input is weighted the result carries weights, and unweighted inputs fill their
        // part with 1 so their contributions stay the same.
        double[] weights = hasWeights ? new double[size] : null;
        int[] unmappableDstIndices = new int[unmappableCount];
        // Dst range starts at the extremes and widens over each input's own min and max.
        int minDstIndex = Integer.MAX_VALUE;
        int maxDstIndex = Integer.MIN_VALUE;

        // merge data
        int j = 0;
        int k = 0;
        for(int i = 0; i < indexMaps.length; i++) {
            final IndexMap indexMap = indexMaps[i];
            if(indexMap.getMaxDstIndex() > maxDstIndex) {
                maxDstIndex = indexMap.getMaxDstIndex();
            }
            if(indexMap.getMinDstIndex() < minDstIndex) {
                minDstIndex = indexMap.getMinDstIndex();
            }
            System.arraycopy(indexMap.srcIndices, 0, srcIndices, j, indexMap.size);
            System.arraycopy(indexMap.dstIndices, 0, dstIndices, j, indexMap.size);
            if(hasWeights) {
                if(indexMap.weights == null)
                    Arrays.fill(weights, j, j + indexMap.size, 1.0);
                else
                    System.arraycopy(indexMap.weights, 0, weights, j, indexMap.size);
            }
            System.arraycopy(indexMap.unmappableDstIndices, 0, unmappableDstIndices, k, indexMap.getUnmappableCount());
            j += indexMap.size;
            k += indexMap.getUnmappableCount();
        }

        // Src range comes from the merged array, since it is not tracked during merging.
        int minSrcIndex = IntArrayUtils.min(srcIndices);
        int maxSrcIndex = IntArrayUtils.max(srcIndices);
        int[] uniqueSrcIndices = getUniqueIndices(srcIndices, minSrcIndex, maxSrcIndex);
        int[] uniqueDstIndices = getUniqueIndices(dstIndices, minDstIndex, maxDstIndex);
        double[] totalDstWeights = getTotalDstWeights(weights, dstIndices, minDstIndex, maxDstIndex);

        return new IndexMap(srcIndices, dstIndices, weights,
                unmappableDstIndices, srcIndices.length,
                minSrcIndex, maxSrcIndex, minDstIndex, maxDstIndex, uniqueSrcIndices, uniqueDstIndices,
                totalDstWeights,
                false, false);
    }

    // todo: keep a pool of tempbytes or a buffer to make the class immutuble
    private ThreadLocal<byte[]> uncompressedTempBytesThreadLocal = null;

    /**
     * Lazily creates the ThreadLocal, then gives each thread one byte buffer of 4 bytes per unique
     * src index, reused across expand calls.
     */
    private byte[] getUncompressedTempBytes() {
        if(uncompressedTempBytesThreadLocal == null) {
            uncompressedTempBytesThreadLocal = new ThreadLocal<>();
        }
        byte[] res = uncompressedTempBytesThreadLocal.get();
        if(res != null)
            return res;
        res = new byte[uniqueSrcIndices.length * 4];
        uncompressedTempBytesThreadLocal.set(res);
        return res;
    }

    /**
     * Decompresses the values of the unique src indices into a per-thread buffer, then copies
     * through the reindexed map, whose src indices are positions in that buffer; the typed copy
     * then reads the buffer big-endian.
     */
    public void expand(final byte[] compressedSrc, final int srcOff, final int srcLen, final float[] dest, final NumberType srcNumberType, float resolution, float offset, int missingValue) throws DataFormatException {
        ByteArrayUtils.checkArg("compressedSrc", compressedSrc, srcOff, srcLen);
        // dest must reach maxDstIndex; a map without pairs skips the check.
        if(getUniqueDstIndicesCount() > 0 && maxDstIndex >= dest.length)
            throw new IllegalArgumentException("uniqueDstIndicesCount > 0 &&  maxDstIndex >= dest.length");
        // With no pairs, the only change to dest is NaN at unmappable indices.
        if(size == 0) {
            clearUnmappable(dest);
            return;
        }
        byte[] uncompressedBytes = getUncompressedTempBytes();
        // Output length is one value of srcNumberType per unique src index, e.g. 100 unique
        // indices of a 2-byte type fill 200 bytes.
        CompressUtils.expand(compressedSrc, srcOff, srcLen, uncompressedBytes, 0, uniqueSrcIndices.length * srcNumberType.getSize(), uniqueSrcIndices);
        getReIndexed().copy(uncompressedBytes, dest, srcNumberType, ByteOrder.BIG_ENDIAN, resolution, offset, missingValue);

    }

    /**
     * Writes or sums src values into dst through each pair, then calls postProcess. With unique
     * dst indices a NaN value passes straight through, since weight times NaN is NaN; with shared
     * indices NaN is left out of the sum and its weight goes to the buffer.
     */
    public void copy(final float[] src, final float[] dst) {
        if(src == null)
            throw new IllegalArgumentException("src == null");
        if(dst == null)
            throw new IllegalArgumentException("dst == null");
        if(src.length < getMinSrcSize())
            throw new IllegalArgumentException("src.length < getMinSrcSize()");
        if(dst.length < getMinDstSize())
            throw new IllegalArgumentException("dst.length < getMinDstSize()");
        // Only entries that receive a sum are zeroed first; other dst entries keep their contents.
        if(!containsOnlyUniqueDstIndices)
            resetDstValues(dst);
        double[] nanWeightsBuffer = getNaNWeightsBuffer();
        // Fields are copied to locals for the hot loops below.
        int[] srcIndices = this.srcIndices;
        int[] dstIndices = this.dstIndices;
        double[] weights = this.weights;
        int minDstIndex = this.minDstIndex;
        int nanWeightMarkerIndex = this.nanWeightMarkerIndex;
        if(containsOnlyUniqueDstIndices) {
            if(weights == null) {
                for(int i = 0, n = size; i < n; i++)
                    dst[dstIndices[i]] = src[srcIndices[i]];
            } else {
                for(int i = 0, n = size; i < n; i++)
                    dst[dstIndices[i]] = (float) (weights[i] * src[srcIndices[i]]);
            }
        } else {
            if(weights == null) {
                for(int i = 0, n = size; i < n; i++) {
                    int dstIndex = dstIndices[i];
                    float value = src[srcIndices[i]];
                    // Adding NaN would spoil the whole sum, so only its weight is kept and
                    // postProcess decides the result.
                    if(Float.isNaN(value)) {
                        nanWeightsBuffer[dstIndex - minDstIndex] += 1;
                        nanWeightsBuffer[nanWeightMarkerIndex] = 1;
                    } else {
                        dst[dstIndex] += value;
                    }
                }
            } else {
                for(int i = 0, n = size; i < n; i++) {
                    int dstIndex = dstIndices[i];
                    float value = src[srcIndices[i]];
                    double weight = weights[i];
                    if(Float.isNaN(value)) {
                        nanWeightsBuffer[dstIndex - minDstIndex] += weight;
                        nanWeightsBuffer[nanWeightMarkerIndex] = 1;
                    } else {
                        dst[dstIndex] += (float) (weight * value);
                    }
                }
            }
        }
        postProcess(dst, nanWeightsBuffer);
    }

    /**
     * Decodes src as 4-byte IEEE floats, pair i reading at srcIndices[i] * 4, e.g. big-endian
     * bytes 3F 80 00 00 give 1.0f; little-endian takes the same four bytes in reverse order.
     */
    public void copy(final byte[] src, final float[] dst, final ByteOrder byteOrder) {
        if(src == null)
            throw new IllegalArgumentException("src == null");
        if(dst == null)
            throw new IllegalArgumentException("dst == null");
        // src needs 4 bytes for every index up to maxSrcIndex.
        if(src.length < getMinSrcSize() * 4)
            throw new IllegalArgumentException("src.length < getMinSrcSize()");
        if(dst.length < getMinDstSize())
            throw new IllegalArgumentException("dst.length < getMinDstSize()");
        if(!containsOnlyUniqueDstIndices)
            resetDstValues(dst);
        // Null when dst indices are unique, in which case putDstValue and postProcess never read
        // it.
        final double[] nanWeights = getNaNWeightsBuffer();
        int i, j, ch1, ch2, ch3, ch4;
        if(byteOrder == ByteOrder.BIG_ENDIAN) {
            for(i = 0; i < size; i++) {
                j = srcIndices[i] * 4;
                ch1 = (src[j++]) & 0xff;
                ch2 = (src[j++]) & 0xff;
                ch3 = (src[j++]) & 0xff;
                ch4 = (src[j]) & 0xff;
                final float value = Float.intBitsToFloat((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
                putDstValue(i, dst, value, nanWeights);
            }
        } else {
            for(i = 0; i < size; i++) {
                j = srcIndices[i] * 4;
                ch4 = (src[j++]) & 0xff;
                ch3 = (src[j++]) & 0xff;
                ch2 = (src[j++]) & 0xff;
                ch1 = (src[j]) & 0xff;
                final float value = Float.intBitsToFloat((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
                putDstValue(i, dst, value, nanWeights);
            }
        }
        postProcess(dst, nanWeights);
    }

    /**
     * Resolves the NaN weight gathered by a copy, then marks unmappable dst entries NaN. It must
     * run once after each copy that used the buffer, because it also zeroes the slots it reads,
     * leaving the per-thread buffer clean for the next copy.
     */
    public void postProcess(final float[] dst, final double[] nanWeights) {
        // NaN weights are only collected when several entries share a dst index.
        if(!containsOnlyUniqueDstIndices && nanWeights[nanWeightMarkerIndex] != 0) {
            // The flag is cleared here and each slot below once read, so the whole buffer is back
            // to zero when this returns.
            nanWeights[nanWeightMarkerIndex] = 0;
            // Without skipNaN, any NaN contribution makes the whole dst NaN.
            if(!skipNaN) {
                for(int i = 0; i < uniqueDstIndices.length; i++) {
                    int dstIndex = uniqueDstIndices[i];
                    int totalWeightIndex = dstIndex - minDstIndex;
                    double nanWeight = nanWeights[totalWeightIndex];
                    if(nanWeight == 0)
                        continue;
                    dst[dstIndex] = Float.NaN;
                    nanWeights[totalWeightIndex] = 0;
                }
            } else {
                for(int i = 0; i < uniqueDstIndices.length; i++) {
                    int dstIndex = uniqueDstIndices[i];
                    int totalWeightIndex = dstIndex - minDstIndex;
                    double nanWeight = nanWeights[totalWeightIndex];
                    if(nanWeight == 0)
                        continue;
                    nanWeights[totalWeightIndex] = 0;
                    double totalWeight = totalDstWeights[totalWeightIndex];
                    // Share of the dst's total weight that was NaN, e.g. 1 of 4 gives 0.25 and the
                    // non-NaN sum is kept, while a share of nearly all makes the dst NaN.
                    double nanFraction = nanWeight / totalWeight;
                    if(nanFraction > 0.99999)
                        dst[dstIndex] = Float.NaN;
                    else if(normalized)
                        dst[dstIndex] = (float) (dst[dstIndex] / (totalWeight - nanFraction));
                }
            }
        }
        // Runs for every copy, unique or not, so unmappable entries end as NaN even after a direct
        // write.
        clearUnmappable(dst);
    }

    /**
     * Put value in float buffer, ideally inlined by compiler.
     */
    public final void putDstValue(final int index, final float[] dst, final float value, final double[] nanWeightsBuffer) {
        int dstIndex = dstIndices[index];
        if(containsOnlyUniqueDstIndices) {
            if(weights == null)
                dst[dstIndex] = value;
            else
                dst[dstIndex] = (float) (weights[index]*value);
        } else {
            if(weights == null) {
                if(Float.isNaN(value)) {
                    nanWeightsBuffer[dstIndex - minDstIndex] += 1;
                    nanWeightsBuffer[nanWeightMarkerIndex] = 1;
                } else {
                    dst[dstIndex] += value;
                }
            } else {
                double weight = weights[index];
                if(Float.isNaN(value)) {
                    nanWeightsBuffer[dstIndex - minDstIndex] += weight;
                    nanWeightsBuffer[nanWeightMarkerIndex] = 1;
                } else {
                    dst[dstIndex] += (float) (weight * value);
                }
            }
        }
    }

    /**
     * Decodes one packed big-endian number per pair at srcIndices[i] times the value size, maps
     * missingValue to NaN and other values to offSet + resolution * v, and writes through
     * putDstValue. REAL4 goes to the float decoder, which also accepts little-endian; the other
     * types accept only big-endian.
     */
    public void copy(final byte[] src, final float[] dst, final NumberType srcNumberType, final ByteOrder byteOrder, float resolution, float offSet, int missingValue) {
        if(src == null)
            throw new IllegalArgumentException("src == null");
        if(dst == null)
            throw new IllegalArgumentException("dst == null");
        // srcNumberType.getSize() is the byte count per value, so src must cover every index up to
        // maxSrcIndex.
        if(src.length < getMinSrcSize() * srcNumberType.getSize())
            throw new IllegalArgumentException("src.length < getMinSrcSize()");
        if(dst.length < getMinDstSize())
            throw new IllegalArgumentException("dst.length < getMinDstSize()");
        if(srcNumberType == NumberType.REAL4) {
            copy(src, dst, byteOrder);
            return;
        }
        if(!containsOnlyUniqueDstIndices)
            resetDstValues(dst);
        double[] nanWeightsBuffer = getNaNWeightsBuffer();
        int[] srcIndices = this.srcIndices;
        float value;
        byte byteMissingValue;
        short shortMissingValue;
        long longMissingValue;
        int i, j, ch1, ch2, ch3, ch4;
        if(byteOrder == ByteOrder.BIG_ENDIAN) {
            if(srcNumberType == NumberType.INT1) {
                // missingValue is narrowed to the signed width, e.g. 255 matches the byte -1.
                byteMissingValue = (byte) missingValue;
                for(i = 0; i < srcIndices.length; i++) {
                    byte v = src[srcIndices[i]];
                    // Example: byte 0x80 is -128, so resolution 0.5 and offset 100 give 36.
                    value = v == byteMissingValue ? Float.NaN : offSet + resolution * (v);
                    putDstValue(i, dst, value, nanWeightsBuffer);
                }
            } else if(srcNumberType == NumberType.UINT1) {
                for(i = 0; i < srcIndices.length; i++) {
                    // Masking gives 0..255, compared with missingValue unchanged.
                    int v = src[srcIndices[i]] & 0xff;
                    value = v == missingValue ? Float.NaN : offSet + resolution * (v);
                    putDstValue(i, dst, value, nanWeightsBuffer);
                }
            } else if(srcNumberType == NumberType.INT2) {
                shortMissingValue = (short) missingValue;
                for(i = 0; i < srcIndices.length; i++) {
                    j = srcIndices[i] * 2;
                    ch1 = (src[j++]) & 0xff;
                    ch2 = (src[j]) & 0xff;
                    // The cast to short sign-extends, e.g. bytes FF FE give -2.
                    short v = (short) ((ch1 << 8) + (ch2 << 0));
                    value = v == shortMissingValue ? Float.NaN : offSet + resolution * (v);
                    putDstValue(i, dst, value, nanWeightsBuffer);
                }
            } else if(srcNumberType == NumberType.UINT2) {
                for(i = 0; i < srcIndices.length; i++) {
                    j = srcIndices[i] * 2;
                    ch1 = (src[j++]) & 0xff;
                    ch2 = (src[j]) & 0xff;
                    // Kept as int, so bytes FF FE give 65534.
                    int v = ((ch1 << 8) + (ch2 << 0));
                    value = v == missingValue ? Float.NaN : offSet + resolution * (v);
                    putDstValue(i, dst, value, nanWeightsBuffer);
                }
            } else if(srcNumberType == NumberType.UINT3) {
                for(i = 0; i < srcIndices.length; i++) {
                    j = srcIndices[i] * 3;
                    ch1 = (src[j++]) & 0xff;
                    ch2 = (src[j++]) & 0xff;
                    ch3 = (src[j]) & 0xff;
                    // Three bytes, most significant first, give 0..16777215.
                    int v = ((ch1 << 16) + (ch2 << 8) + (ch3 << 0));
                    value = v == missingValue ? Float.NaN : offSet + resolution * (v);
                    putDstValue(i, dst, value, nanWeightsBuffer);
                }
            } else if(srcNumberType == NumberType.INT4) {
                for(i = 0; i < srcIndices.length; i++) {
                    j = srcIndices[i] * 4;
                    ch1 = (src[j++]) & 0xff;
                    ch2 = (src[j++]) & 0xff;
                    ch3 = (src[j++]) & 0xff;
                    ch4 = (src[j]) & 0xff;
                    // Four bytes form a signed int directly, compared with missingValue as is.
                    int v = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
                    value = v == missingValue ? Float.NaN : offSet + resolution * (v);
                    putDstValue(i, dst, value, nanWeightsBuffer);
                }
            } else if(srcNumberType == NumberType.UINT4) {
                // Compared as unsigned via long, e.g. missingValue -1 becomes 4294967295.
                longMissingValue = missingValue & 0xFFFFFFFFL;
                for(i = 0; i < srcIndices.length; i++) {
                    j = srcIndices[i] * 4;
                    ch1 = (src[j++]) & 0xff;
                    ch2 = (src[j++]) & 0xff;
                    ch3 = (src[j++]) & 0xff;
                    ch4 = (src[j]) & 0xff;
                    // The long cast on the top byte keeps values of 2^31 and above positive.
                    long v = (((long) ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
                    value = v == longMissingValue ? Float.NaN : offSet + resolution * (v);
                    putDstValue(i, dst, value, nanWeightsBuffer);
                }
            } else {
                throw new IllegalArgumentException("unsupported number type " + srcNumberType);
            }
            postProcess(dst, nanWeightsBuffer);
        } else {
            throw new IllegalArgumentException("unsupported number type " + byteOrder);
        }
    }

    /**
     * Marks dst entries that have only -1 sources as NaN; runs after any write so nothing
     * overwrites them.
     */
    public void clearUnmappable(final float[] dst) {
        for(int i = 0; i < unmappableDstIndices.length; i++)
            dst[unmappableDstIndices[i]] = Float.NaN;
    }

    /**
     * Zeroes only entries some pair writes to, ready for summing.
     */
    public void resetDstValues(final float[] dst) {
        for(int i = 0; i < uniqueDstIndices.length; i++)
            dst[uniqueDstIndices[i]] = 0;
    }

    /**
     * Returns the distinct indices in ascending order using a presence table over
     * minIndex..maxIndex, e.g. [5, 3, 5] with range 3..5 gives [3, 5]; the table's memory grows
     * with the range, not the count.
     */
    private static int[] getUniqueIndices(final int[] indices, final int minIndex, final int maxIndex) {
        if(indices.length == 0)
            return IntArrayUtils.EMPTY_ARRAY;
        // A one-value range needs no table.
        if(minIndex == maxIndex)
            return new int[]{minIndex};

        boolean[] exists = new boolean[maxIndex - minIndex + 1];
        // mark existing indices
        for(int i = 0; i < indices.length; i++)
            exists[indices[i] - minIndex] = true;

        int size = BooleanArrayUtils.countValue(exists, true);

        // construct array of unique indices
        int[] res = new int[size];
        int k = 0;
        for(int i = 0; i < exists.length; i++) {
            if(exists[i]) {
                res[k++] = minIndex + i;
            }
        }

        return res;
    }

    /**
     * Sums weight per dst offset, counting 1 per pair when weights is null; for an empty map the
     * result's size comes from the bounds passed in.
     */
    private static double[] getTotalDstWeights(double[] weights, int[] dstIndices, int minDstIndex, int maxDstIndex) {
        double[] res = new double[maxDstIndex - minDstIndex + 1];
        for(int i = 0; i < dstIndices.length; i++) {
            int dstIndex = dstIndices[i];
            res[dstIndex - minDstIndex] += weights == null ? 1 : weights[i];
        }
        return res;
    }

    /**
     * Needs uniqueSrcIndices ascending and holding every src index, so each search finds a
     * position; getUniqueIndices provides that.
     */
    private static int[] reindex(int[] srcIndices, int[] uniqueSrcIndices) {
        int[] res = new int[srcIndices.length];
        for(int i = 0; i < res.length; i++) {
            int index = Arrays.binarySearch(uniqueSrcIndices, srcIndices[i]);
            assert index >= 0;
            res[i] = index;
        }
        return res;
    }

    /**
     * Finds dst indices that appear only in pairs whose src is -1, e.g. pairs (-1 to 4), (2 to 4)
     * and (-1 to 6) give [6], since 4 also has a real source.
     */
    private static int[] getUnmappableDstIndices(final int[] srcIndices, final int[] dstIndices, final int dstMinIndex, final int dstMaxIndex) {
        if(dstIndices.length == 0)
            return IntArrayUtils.EMPTY_ARRAY;

        // The unmappableDstIndices array contains dst indexes that always map to -1
        if(!IntArrayUtils.contains(srcIndices, -1))
            return IntArrayUtils.EMPTY_ARRAY;

        // All candidates are marked first and then any dst with a real source is unmarked, so the
        // order of the pairs doesn't matter.
        boolean[] unmappable = new boolean[dstMaxIndex - dstMinIndex + 1];
        // A pair whose dst is -1 names no dst index and is passed over.
        for(int i = 0; i < dstIndices.length; i++) {
            if(srcIndices[i] == -1 && dstIndices[i] != -1)
                unmappable[dstIndices[i] - dstMinIndex] = true;
        }
        // remove mapped indices from the set of indices to be unmapped, note that a dst index can map to multiple src indices.
        for(int i = 0; i < dstIndices.length; i++) {
            if(srcIndices[i] != -1 && dstIndices[i] != -1)
                unmappable[dstIndices[i] - dstMinIndex] = false;
        }

        // construct unmapped indices
        int count = BooleanArrayUtils.countValue(unmappable, true);
        int[] res = new int[count];
        int k = 0;
        for(int i = 0; i < unmappable.length; i++) {
            if(unmappable[i])
                res[k++] = dstMinIndex + i;
        }
        return res;
    }

    /**
     * Moves all pairs without a src or dst of -1 to the front of the arrays, keeping their order.
     *
     * @return number of pairs kept at the front
     */
    private static int removeMinusOne(int[] srcIndices, int[] dstIndices, double[] weights) {
        // Example: src [4, -1, 6] with dst [0, 1, 2] becomes [4, 6, ...] and [0, 2, ...] and
        // returns 2; slots past the result keep old values, which the constructor trims.
        int res = 0;
        for(int i = 0; i < srcIndices.length; i++) {
            int srcIndex = srcIndices[i];
            int dstIndex = dstIndices[i];
            if(srcIndex == -1 || dstIndex == -1)
                continue;
            // Writes start only after the first skipped pair, since until then every pair is
            // already in place.
            if(i != res) {
                assert res < i;
                srcIndices[res] = srcIndex;
                dstIndices[res] = dstIndex;
                if(weights != null)
                    weights[res] = weights[i];
            }
            res++;
        }
        return res;
    }
}
