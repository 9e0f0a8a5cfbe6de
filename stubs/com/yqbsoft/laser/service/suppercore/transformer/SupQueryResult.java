/* Stand-in for the query result of an outside service library that no registry serves: one page of rows and the count of all. */
package com.yqbsoft.laser.service.suppercore.transformer;

import java.util.List;

import lombok.Data;

@Data
public class SupQueryResult<T> {

    private List<T> list;
    private long total;
}
