package net.sourceforge.sollador;

/**
 * Stand-in for the record class of the GRIB decoding library that GribRecordComparator comes
 * from; that library is not here. The comparator only casts to this type, so it holds nothing.
 */
public class GribRecord {
}
