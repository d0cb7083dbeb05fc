/*
 * Stand-in for the platform library's entity resolution: tk.mybatis's own, except that a bare
 * @GeneratedValue, as the platform's entities carry it, marks a key the database generates
 * instead of failing. PlatformStubEnvironmentPostProcessor makes it the default.
 */
package io.choerodon.mybatis.helper;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.EntityTable;
import tk.mybatis.mapper.mapperhelper.resolve.DefaultEntityResolve;

public class PlatformEntityResolve extends DefaultEntityResolve {

    @Override
    protected void processGeneratedValue(EntityTable entityTable, EntityColumn entityColumn,
                                         GeneratedValue generatedValue) {
        if (generatedValue.strategy() == GenerationType.AUTO && generatedValue.generator().isEmpty()) {
            entityColumn.setIdentity(true);
            return;
        }
        super.processGeneratedValue(entityTable, entityColumn, generatedValue);
    }
}
