/*
 * Checks collection and text helpers: composite keys and their hash codes, DualKeyMap,
 * MultiHashMap and ObjectCounter, list helpers driven by the Item fixture, the file-backed
 * Propertiesx with typed getters and path handling, the UTF-8 properties loader, schema-location
 * parsing, and HTML text and link extraction. Tests that touch files write into
 * FilesTest.tempDir() and read the result back.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sourceforge.sollador.GribRecord;
import net.sourceforge.sollador.GribRecordComparator;

import org.junit.Test;

/**
 * Jobs 6.1 to 6.11: keys, maps, counters, collection helpers, properties, XML and HTML text.
 */
public class CollectionsTest {

    @Test
    public void compositeKeys() {
        // 3008 is 31 * 97 + 1, where 97 is the hash of "a" and 1 that of Integer 1.
        assertEquals(3008, new DualKey<String, Integer>("a", 1).hashCode());
        assertEquals(new DualKey<String, Integer>("a", 1), new DualKey<String, Integer>("a", 1));
        assertNotEquals(new DualKey<String, Integer>("a", 1), new DualKey<String, Integer>("a", 2));
        assertEquals(new TripleKey<String, String, String>("a", "b", "c"), new TripleKey<String, String, String>("a", "b", "c"));
        assertEquals(new QuadKey<Integer, Integer, Integer, Integer>(1, 2, 3, 4), new QuadKey<Integer, Integer, Integer, Integer>(1, 2, 3, 4));
        assertEquals(new QuadKey<Integer, Integer, Integer, Integer>(1, 2, 3, 4).hashCode(), new QuadKey<Integer, Integer, Integer, Integer>(1, 2, 3, 4).hashCode());
        // Part order matters: swapping 3 and 4 gives an unequal key.
        assertNotEquals(new QuadKey<Integer, Integer, Integer, Integer>(1, 2, 3, 4), new QuadKey<Integer, Integer, Integer, Integer>(1, 2, 4, 3));
        assertEquals(new MultiKey("a", 1, 2.0), new MultiKey("a", 1, 2.0));
        // A MultiKey of the same two parts hashes like the DualKey, so both combine hashes the
        // same way.
        assertEquals(new MultiKey("a", 1).hashCode(), new DualKey<String, Integer>("a", 1).hashCode());
    }

    @Test
    public void maps() {
        DualKeyMap<String, Integer, String> map = new DualKeyMap<String, Integer, String>();
        map.put("a", 1, "x");
        map.put("a", 2, "y");
        map.put("b", 1, "z");
        assertEquals("y", map.get("a", 2));
        // size counts key pairs, not first keys: three pairs under two first keys.
        assertEquals(3, map.size());
        assertEquals("z", map.remove("b", 1));
        // Once "b" has no second keys left it drops out of keySet.
        assertEquals(Collections.singleton("a"), map.keySet());
        assertTrue(map.containsKey("a", 1));
        assertFalse(map.containsKey("a", 3));

        MultiHashMap multi = new MultiHashMap(4);
        multi.add("k", 1);
        multi.add("k", 2);
        assertEquals(2, multi.size("k"));
        // Values under one key keep their insertion order.
        assertArrayEquals(new Object[]{1, 2}, multi.toArray("k", new Object[0]));
        // An absent key gives size 0 and an empty iterator rather than null.
        assertEquals(0, multi.size("none"));
        assertFalse(multi.iterator("none").hasNext());

        ObjectCounter counter = new ObjectCounter(4);
        counter.increment("a");
        // The single-argument increment adds 1, so "a" ends at 2, while "b" reaches 5 in one call
        // and is the highest.
        counter.increment("b", 5);
        counter.increment("a");
        assertEquals(2, counter.count("a"));
        assertEquals(0, counter.count("c"));
        assertEquals("b", counter.getHighestCounted());
    }

    /**
     * Minimal fixture that supplies expiry times and ids for removeExpired and IdComparator.
     */
    static class Item implements Expirable, Identifiable {
        final long expiry;
        final String id;

        Item(long expiry, String id) {
            this.expiry = expiry;
            this.id = id;
        }

        public long getExpiryTime() {
            return expiry;
        }

        public String getId() {
            return id;
        }
    }

    @Test
    public void collectionHelpers() {
        List<Object> list = new ArrayList<Object>(Arrays.asList(1, 2, 1, 3, 2));
        // The first occurrence of each value stays, in its original place.
        CollectionUtils.removeDuplicates(list);
        assertEquals(Arrays.asList(1, 2, 3), list);
        Item late = new Item(200, "b");
        List<Item> items = new ArrayList<Item>(Arrays.asList(new Item(100, "x"), late, new Item(50, "a")));
        // At time 100 the items expiring at 100 and 50 go and only the one at 200 stays, so an
        // expiry equal to the time counts as expired; true reports that something was removed.
        assertTrue(CollectionUtils.removeExpired(items, 100));
        assertEquals(Arrays.asList(late), items);
        Iterator readOnly = CollectionUtils.createReadOnlyIterator(items.iterator());
        readOnly.next();
        try {
            // The wrapper passes next through but rejects remove.
            readOnly.remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        Date date = new Date(5);
        ArrayList<Object> dates = new ArrayList<Object>(Arrays.asList(date, "s"));
        List copy = CollectionUtils.createDeepCopy(dates);
        assertEquals(dates, copy);
        // The Date is a new object with an equal value, while the String is the same instance.
        assertNotSame(date, copy.get(0));
        assertSame(dates.get(1), copy.get(1));

        List<Identifiable> ids = new ArrayList<Identifiable>(Arrays.asList(late, new Item(0, "a"), new TimeSpan(TimeUnit.HOUR, 1, 1)));
        Collections.sort(ids, new IdComparator());
        // The TimeSpan's id "H" sorts before "a" and "b" because uppercase letters precede
        // lowercase ones in char order.
        assertEquals("H", ids.get(0).getId());
        assertEquals("a", ids.get(1).getId());

        GribRecord r1 = new GribRecord();
        GribRecord r2 = new GribRecord();
        GribRecordComparator comparator = new GribRecordComparator();
        assertEquals(0, comparator.compare(r1, r1));
        // On two default records the comparator is reflexive and antisymmetric.
        assertEquals(-comparator.compare(r2, r1), comparator.compare(r1, r2));
    }

    @Test
    public void strictProperties() throws Exception {
        File dir = FilesTest.tempDir();
        File file = new File(dir, "a.properties");
        // Quotes keep "two three" as one list element; f names a file relative to the properties
        // folder.
        FileUtils.writeText(file, "a = 1\nlist = one \"two three\" four\nf = x.txt");
        FileUtils.writeText(new File(dir, "x.txt"), "x");
        Propertiesx properties = new Propertiesx(file);
        assertEquals(1, properties.getIntProperty("a"));
        assertEquals(9, properties.getIntProperty("zz", 9));
        assertArrayEquals(new String[]{"one", "two three", "four"}, properties.getStringArrayProperty("list"));
        assertEquals(new File(dir, "x.txt"), properties.getFileProperty("f", dir));
        try {
            properties.getProperty("zz");
            fail();
        } catch (RuntimeException e) {
            // A missing key without a default throws, naming both the key and the file.
            assertEquals("key 'zz' not found\n" + file, e.getMessage());
        }
        properties.setFileProperty("in", new File(dir, "sub/in.txt"), dir);
        // A file inside dir is stored as a path relative to it.
        assertEquals("sub/in.txt", properties.getProperty("in"));
        // dir + "c/file.txt" joins strings with no separator, so the file sits beside dir rather
        // than in it and the full path is stored.
        properties.setFileProperty("out", new File(dir + "c/file.txt"), dir);
        assertEquals(dir + "c/file.txt", properties.getProperty("out"));
        properties.setProperty("t", "a $T b");
        properties.replaceTag("$T", "X");
        properties.save(new File(dir, "b.properties"));
        // Saving clears the changed flag, and reloading shows that the replaced value was written.
        assertFalse(properties.isChanged());
        assertEquals("a X b", new Propertiesx(new File(dir, "b.properties")).getProperty("t"));
    }

    @Test
    public void utf8PropertiesResource() throws Exception {
        Properties properties = new Properties();
        // Properties.load(InputStream) reads ISO-8859-1, so getting "café" back depends on the
        // stream this loader returns.
        properties.load(Utf8EncodedPropertiesResourceLoader.INSTANCE.getResourceAsStream("nl/ixvodex/util/utf8.properties"));
        assertEquals("café", properties.getProperty("k"));
        // An absent resource gives null rather than an exception.
        assertNull(Utf8EncodedPropertiesResourceLoader.INSTANCE.getResourceAsStream("none.properties"));
    }

    @Test
    public void xmlSchemaLocations() {
        String xml = "<a xsi:schemaLocation=\"urn:a http://a/a.xsd urn:b http://b/b.xsd\"/>";
        Map urls = XmlUtils.getSchemaUrls(xml);
        // Each namespace is paired with the URL that follows it in the attribute.
        assertEquals("{urn:a=http://a/a.xsd, urn:b=http://b/b.xsd}", urls.toString());
        assertNull(XmlUtils.getSchemaLocationString("<a/>"));
        // A missing attribute gives null, while an empty one gives an empty string.
        assertEquals("", XmlUtils.getSchemaLocationString("<a xsi:schemaLocation=\"\"/>"));
    }

    @Test
    public void html() throws Exception {
        // Each line is escaped and wrapped in NOBR, lines are joined with BR, and the whole is
        // wrapped in html.
        assertEquals("<html><NOBR>a&lt;b</NOBR><BR><NOBR>c&amp;d</NOBR></html>", HtmlUtils.getMultilineHtmlText("a<b\nc&d"));
        File page = new File(FilesTest.tempDir(), "p.html");
        FileUtils.writeText(page, "<html><body><a href=\"http://x.org/a\">a</a><a href=\"rel.html\">r</a><img src=\"p.png\"></body></html>");
        List<Object> links = Arrays.asList((Object[]) HtmlUtils.getLinks(page.toURI().toURL()));
        // The expected links are the absolute anchor and the image resolved against the page's
        // folder; the relative anchor rel.html is not among them.
        assertEquals(Arrays.asList(new java.net.URL("http://x.org/a"), new File(page.getParentFile(), "p.png").toURI().toURL()), links);
    }
}
