package net.sourceforge.sollador;

import java.util.Comparator;

/**
 * GRIB Record comparator used for sorting. 
 */
public class GribRecordComparator implements Comparator {
	
	public GribRecordComparator() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare( Object obj1, Object obj2 ) {
		GribRecord gr1 = (GribRecord)obj1;
		GribRecord gr2 = (GribRecord)obj2;
		// The very same instance compares as 0. Other pairs are ordered by identity hash code, so
		// that compare(a, b) and compare(b, a) have opposite signs and a sort keeps its contract.
		if (gr1 == gr2) {
			return 0;
		}
		return Integer.compare(System.identityHashCode(gr1), System.identityHashCode(gr2));
	}
	
}
