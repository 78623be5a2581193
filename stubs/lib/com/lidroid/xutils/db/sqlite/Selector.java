// Stand-in for xUtils 2's Selector: a SELECT on the table named after a bean class, with bound values.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector<T> {

	private final Class<T> entityType;
	private final List<String> args = new ArrayList<>();
	private String where;
	private String orderBy;

	private Selector(Class<T> entityType) {
		this.entityType = entityType;
	}

	public static <T> Selector<T> from(Class<T> entityType) {
		return new Selector<>(entityType);
	}

	public Selector<T> where(String columnName, String op, Object value) {
		where = columnName + " " + op + " ?";
		args.add(String.valueOf(value));
		return this;
	}

	public Selector<T> orderBy(String columnName) {
		orderBy = columnName;
		return this;
	}

	public Class<T> getEntityType() {
		return entityType;
	}

	public String toSql() {
		// xUtils names the table by the full class name with dots as underscores; this stub uses
		// the simple name.
		return "SELECT * FROM " + entityType.getSimpleName()
				+ (where == null ? "" : " WHERE " + where)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy);
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
