/*
 * Stand-in for the platform library's BaseRepositoryImpl: queries through the BaseMapper of T that
 * the application context holds, using tk.mybatis's Example criteria.
 */
package org.hzero.mybatis.base.impl;

import io.choerodon.mybatis.common.BaseMapper;

import java.util.List;

import org.hzero.mybatis.base.BaseRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;
import tk.mybatis.mapper.entity.Example;

public abstract class BaseRepositoryImpl<T> implements BaseRepository<T> {

    private final Class<?> entityClass =
            ResolvableType.forClass(getClass()).as(BaseRepositoryImpl.class).resolveGeneric(0);

    @Autowired
    private BaseMapper<T> baseMapper;

    @Override
    public List<T> select(String property, Object value) {
        Example example = new Example(entityClass);
        example.createCriteria().andEqualTo(property, value);
        return baseMapper.selectByExample(example);
    }
}
