/*
 * Runs DateUtils, StringUtils, Sets and ClassLoaderUtils on fixed inputs, covering their null,
 * empty, overflow and failure results as well as the normal ones.
 */
package com.wm.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.utils.io.NotLoadedException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class HelpersTest {

    @Test
    void datesParseFormatAndCompareByDay() throws Exception {
        Date date = DateUtils.getDate("2024-02-28", true);
        assertEquals("2024-02-28", DateUtils.getDate(date, false));
        // One Calendar.DATE added to 28 February 2024 lands on the leap day, 29 February, and
        // DD_MM_YYYY renders it day first.
        assertEquals("29-02-2024", DateUtils.getDate(DateUtils.add(date, Calendar.DATE, 1), DateUtils.DD_MM_YYYY));
        Date evening = DateUtils.getDate("2024-02-28 23:59:00", DateUtils.DEFAULT_DATE_TIME);
        // isSameDay ignores the time of day: 23:59 matches midnight of the same date, but one
        // minute later rolls into the next day.
        assertTrue(DateUtils.isSameDay(date, evening));
        assertFalse(DateUtils.isSameDay(evening, DateUtils.add(evening, Calendar.MINUTE, 1)));
        // normalize drops the time part, so 23:59 maps back to the midnight parsed above.
        assertEquals(date, DateUtils.normalize(evening));
        assertNull(DateUtils.tryGetDate("not a date", DateUtils.YYYY_MM_DD));
        assertNull(DateUtils.normalize(null));
    }

    @Test
    void stringsSplitAndFill() {
        // splitNfill cuts the string into chunks of the given width and pads the last one with
        // spaces: ten characters at width 4 give 4, 4, and 2 plus two spaces. A length that is an
        // exact multiple still gets one extra all-space chunk.
        assertArrayEquals(new String[] {"abcd", "efgh", "ij  "}, StringUtils.splitNfill("abcdefghij", 4));
        assertArrayEquals(new String[] {"abcd", "    "}, StringUtils.splitNfill("abcd", 4));
        assertEquals("7..", StringUtils.fill(7, '.', 3));
        assertEquals("00-", StringUtils.fillLeft(null, '0', 3));
        // A value longer than the width throws NegativeArraySizeException instead of being cut: 4
        // characters into a width of 2.
        assertThrows(NegativeArraySizeException.class, () -> StringUtils.fill("long", ' ', 2));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
    }

    @Test
    void setsCombineAndFilterThroughThePredicate() {
        Set<Integer> odd = new TreeSet<>(Set.of(1, 3, 5));
        Set<Integer> small = new TreeSet<>(Set.of(1, 2, 3));
        assertEquals(Set.of(1, 2, 3, 5), Sets.union(odd, small));
        assertEquals(Set.of(5), Sets.difference(odd, small));
        Predicate<Integer> big = n -> n > 2;
        // filter returns a live view rather than a copy: 9 is added to odd afterwards and appears
        // in filtered because 9 > 2.
        Set<Integer> filtered = Sets.filter(odd, big);
        assertEquals(Set.of(3, 5), filtered);
        odd.add(9);
        assertEquals(Set.of(3, 5, 9), filtered);
    }

    @Test
    void classesLoadByNameAndUnknownOnesThrow() throws Exception {
        assertEquals(new ArrayList<>(), ClassLoaderUtils.loadClass("java.util.ArrayList", ArrayList.class));
        NotLoadedException ex = assertThrows(NotLoadedException.class, () -> ClassLoaderUtils.findClass("com.wm.NoSuchClass"));
        assertTrue(ex.getCause() instanceof ClassNotFoundException);
        assertThrows(NotLoadedException.class, () -> ClassLoaderUtils.loadClass("java.lang.Runnable", Runnable.class));
    }
}
