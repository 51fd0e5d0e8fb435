/*
 * Declares container persistence: load containers not yet packing-ready, upsert one, delete one by
 * id, or clear all.
 */
package com.norvolin.transportation.data.db;

import com.norvolin.transportation.data.entities.Container;

import java.util.List;

public interface ContainerDao {
    List<Container> loadUnfinishedContainers();

    void insertOrReplace(Container container);

    void delete(Container container);

    void deleteAll();
}
