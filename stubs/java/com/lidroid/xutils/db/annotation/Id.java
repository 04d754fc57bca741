/*
 * Stand-in for xUtils 2's @Id annotation (xUtils is not served by any registry): marks the field
 * DbUtils uses as a table's primary key. An int or long id is filled in by SQLite on insert.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
