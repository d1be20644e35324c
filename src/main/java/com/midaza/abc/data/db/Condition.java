/*
 * Accumulates a where text of column, operator and ? pieces with their values as strings, plus an
 * optional order text, for the query, update and delete calls of BaseSqliteOpenHelper.
 */
package com.midaza.abc.data.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Where clause for BaseSqliteOpenHelper. Values are bound as selection arguments ("?"); the order
 * text is used as it is, e.g. "minutes desc limit 0,1".
 */
public class Condition {
    private StringBuilder where = new StringBuilder();
    private List<String> args = new ArrayList<String>();
    private String orderBy;

    public Condition equal(String column, Object value) {
        return compare(column, "=", value);
    }

    public Condition less(String column, Object value) {
        return compare(column, "<", value);
    }

    public Condition thanAndEqual(String column, Object value) {
        return compare(column, ">=", value);
    }

    public Condition lessAndEqual(String column, Object value) {
        return compare(column, "<=", value);
    }

    public Condition and() {
        where.append(" AND ");
        return this;
    }

    public Condition orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Pieces are appended with no separator, so and() must come between comparisons: equal("date",
     * 5).and().less("minutes", 60) gives date=? AND minutes<? with args "5" and "60". A null value
     * is bound as the string "null".
     */
    private Condition compare(String column, String op, Object value) {
        where.append(column).append(op).append('?');
        args.add(String.valueOf(value));
        return this;
    }

    /**
     * null when no comparison was added.
     */
    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    public String getOrderBy() {
        return orderBy;
    }
}
