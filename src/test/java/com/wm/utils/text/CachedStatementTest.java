/*
 * Fills SQL templates through CachedStatement. add registers text under a name and returns a key.
 * Each statement built from that key takes values through assign and include, and toSqlString
 * renders the result.
 */
package com.wm.utils.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CachedStatementTest {

    /**
     * ${p}$ is a value. @{k, text}@ is a block that is dropped unless included or unless a value
     * inside it is assigned as k.param, as with name.name here.
     */
    private static final String SQL =
        "SELECT * FROM t WHERE id=${id}$@{name, AND name=${name}$}@@{active, AND active=1}@ AND ids IN (${ids}$)";

    @Test
    void fillsMandatoryOptionalStaticAndListParams() {
        CachedStatement st = new CachedStatement(CachedStatement.add("full", SQL));
        st.assign("id", 7);
        st.assign("name.name", "'bob'");
        st.include("active");
        st.assign("ids", Arrays.asList(1, 2, 3));
        // List items are joined with commas, and numbers go in unquoted.
        assertEquals("SELECT * FROM t WHERE id=7 AND name='bob' AND active=1 AND ids IN (1,2,3)", st.toSqlString());
    }

    @Test
    void unassignedParamsAndStaticPartsAreRemoved() {
        CachedStatement st = new CachedStatement(CachedStatement.add("partial", SQL));
        st.assign("ids", Arrays.asList("a", "b"));
        // An unassigned ${id}$ renders as nothing, and blocks that are neither included nor
        // assigned vanish. Strings in a list are quoted.
        assertEquals("SELECT * FROM t WHERE id= AND ids IN ('a','b')", st.toSqlString());
    }

    @Test
    void quotedListAndArrayValuesDoubleTheirApostrophes() {
        CachedStatement list = new CachedStatement(CachedStatement.add("names", "n IN (${n}$)"));
        list.assign("n", Arrays.asList("O'Brien", "b"));
        // String items from lists and arrays are single-quoted with their apostrophes doubled:
        // O'Brien becomes 'O''Brien'.
        assertEquals("n IN ('O''Brien','b')", list.toSqlString());
        CachedStatement array = new CachedStatement(CachedStatement.add("names", "n IN (${n}$)"));
        array.assign("n", new String[] {"it's"});
        assertEquals("n IN ('it''s')", array.toSqlString());
    }

    @Test
    void copiesLeaveTheRegisteredTemplateUntouched() {
        String key = CachedStatement.add("copy", "x=${x}$");
        // Registering new text under a name already used gives a new key, so the first template
        // stays reachable.
        assertNotEquals(key, CachedStatement.add("copy", "y"));
        CachedStatement first = new CachedStatement(key);
        first.assign("x", new String[] {"p", "q"});
        assertEquals("x='p','q'", first.toSqlString());
        // A fresh statement from the same key renders "x=" with nothing after it, so assigning
        // values to the first one left the template unchanged.
        assertEquals("x=", new CachedStatement(key).toSqlString());
    }
}
