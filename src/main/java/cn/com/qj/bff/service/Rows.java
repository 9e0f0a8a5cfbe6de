/*
 * Shared helpers for services that keep rows in memory. load turns a classpath JSON array into a
 * fixed-size list, query filters, orders and pages such a list by request-style parameters, and
 * copyNonNull applies partial updates. Matching goes through Spring's BeanWrapper, so any readable
 * bean property can be filtered by its name.
 */
package cn.com.qj.bff.service;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.StrUtil;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/** The rows that the services hold in memory: how they are read, queried and changed. */
public final class Rows {

    private Rows() {
    }

    public static <T> List<T> load(String resource, Class<T[]> type) {
        // Arrays.asList makes the list fixed-size: set works, but add and remove throw.
        return Arrays.asList(JsonUtil.buildNormalBinder().getJsonToObject(ResourceUtil.readUtf8Str(resource), type));
    }

    /** Keeps the rows whose property equals each entry named after one, within gmtCreateQstart/Qend; order=true lists newest first; page and rows cut the list. */
    public static <T> SupQueryResult<T> query(List<T> rows, Map<String, Object> map) {
        Date start = Convert.toDate(map.get("gmtCreateQstart"));
        Date end = Convert.toDate(map.get("gmtCreateQend"));
        List<T> list = rows.stream().filter(row -> matches(new BeanWrapperImpl(row), map, start, end)).collect(Collectors.toList());
        if ("true".equals(String.valueOf(map.get("order")))) {
            // Only the filtered list is reversed; the source list keeps its order.
            Collections.reverse(list);
        }
        SupQueryResult<T> result = new SupQueryResult<>();
        // total counts every match before paging.
        result.setTotal(list.size());
        Integer page = Convert.toInt(map.get("page"));
        Integer size = Convert.toInt(map.get("rows"));
        if (page != null && size != null) {
            // Pages start at 1 and are clipped to the list. Example with 5 matches and rows=2:
            // page 2 gives items 3–4, page 3 gives item 5 and page 4 gives nothing, while page 0
            // acts as page 1. If either page or rows is missing, the whole list is returned.
            list = list.subList(Math.min(list.size(), Math.max(page - 1, 0) * size), Math.min(list.size(), Math.max(page, 1) * size));
        }
        result.setList(list);
        return result;
    }

    private static boolean matches(BeanWrapper row, Map<String, Object> map, Date start, Date end) {
        Date gmtCreate = row.isReadableProperty("gmtCreate") ? (Date) row.getPropertyValue("gmtCreate") : null;
        // A bound that is set drops rows without a gmtCreate. before and after are strict, so a
        // row exactly on a bound stays.
        if (start != null && (gmtCreate == null || gmtCreate.before(start)) || end != null && (gmtCreate == null || gmtCreate.after(end))) {
            return false;
        }
        // Values are compared as strings, so "0" matches Integer 0. Null or blank values filter
        // nothing, and so do keys that name no property, such as page or order.
        return map.entrySet().stream().allMatch(entry -> StrUtil.isBlankIfStr(entry.getValue()) || !row.isReadableProperty(entry.getKey())
                || String.valueOf(entry.getValue()).equals(Objects.toString(row.getPropertyValue(entry.getKey()), null)));
    }

    public static void copyNonNull(Object source, Object target) {
        BeanWrapper from = new BeanWrapperImpl(source);
        String[] nullProperties = Arrays.stream(from.getPropertyDescriptors()).map(PropertyDescriptor::getName)
                .filter(name -> from.getPropertyValue(name) == null).toArray(String[]::new);
        // Only non-null properties are copied, so an empty string still overwrites; the copy is
        // shallow.
        BeanUtils.copyProperties(source, target, nullProperties);
    }
}
