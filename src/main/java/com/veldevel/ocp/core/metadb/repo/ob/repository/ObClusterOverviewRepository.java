/*
 * Looks up the stored cluster rows, with their types, for a group of ids.
 */
package com.veldevel.ocp.core.metadb.repo.ob.repository;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverviewEntity;

import java.util.List;

public interface ObClusterOverviewRepository {
    List<ObClusterOverviewEntity> findAllById(Iterable<Long> ids);
}
