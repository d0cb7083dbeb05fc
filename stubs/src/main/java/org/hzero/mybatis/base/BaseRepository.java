/*
 * Stand-in for the platform library's BaseRepository: only the property lookup its callers use.
 */
package org.hzero.mybatis.base;

import java.util.List;

public interface BaseRepository<T> {

    /**
     * @param property entity property name
     * @param value    value the property must equal
     * @return the rows of T whose property equals the value
     */
    List<T> select(String property, Object value);
}
