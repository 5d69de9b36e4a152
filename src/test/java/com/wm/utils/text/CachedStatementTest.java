package com.wm.utils.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CachedStatementTest {

    private static final String SQL =
        "SELECT * FROM t WHERE id=${id}$@{name, AND name=${name}$}@@{active, AND active=1}@ AND ids IN (${ids}$)";

    @Test
    void fillsMandatoryOptionalStaticAndListParams() {
        CachedStatement st = new CachedStatement(CachedStatement.add("full", SQL));
        st.assign("id", 7);
        st.assign("name.name", "'bob'");
        st.include("active");
        st.assign("ids", Arrays.asList(1, 2, 3));
        assertEquals("SELECT * FROM t WHERE id=7 AND name='bob' AND active=1 AND ids IN (1,2,3)", st.toSqlString());
    }

    @Test
    void unassignedParamsAreRemovedButStaticTextStays() {
        CachedStatement st = new CachedStatement(CachedStatement.add("partial", SQL));
        st.assign("ids", Arrays.asList("a", "b"));
        assertEquals("SELECT * FROM t WHERE id=@{active}@ AND ids IN ('a','b')", st.toSqlString());
    }

    @Test
    void copiesLeaveTheRegisteredTemplateUntouched() {
        String key = CachedStatement.add("copy", "x=${x}$");
        assertNotEquals(key, CachedStatement.add("copy", "y"));
        CachedStatement first = new CachedStatement(key);
        first.assign("x", new String[] {"p", "q"});
        assertEquals("x='p','q'", first.toSqlString());
        assertEquals("x=", new CachedStatement(key).toSqlString());
    }
}
