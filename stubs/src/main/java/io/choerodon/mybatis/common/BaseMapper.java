/*
 * Stand-in for the platform library's BaseMapper: tk.mybatis's generic Mapper, which builds the SQL
 * from the entity's @Table and @Id annotations.
 */
package io.choerodon.mybatis.common;

import tk.mybatis.mapper.common.Mapper;

public interface BaseMapper<T> extends Mapper<T> {
}
