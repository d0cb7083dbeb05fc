/*
 * Stand-in for the platform library's entity base class; the callers use none of its members, so
 * it maps no columns.
 */
package io.choerodon.mybatis.domain;

import java.io.Serializable;

public class AuditDomain implements Serializable {
}
