/* Stand-in for the string helper of an outside tool library that no registry serves: hands on to hutool. */
package com.yqbsoft.laser.service.tool.util;

import cn.hutool.core.util.StrUtil;

public class StringUtils {

    public static boolean isBlank(String str) {
        return StrUtil.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StrUtil.isNotBlank(str);
    }
}
