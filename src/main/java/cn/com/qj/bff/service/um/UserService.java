/*
 * Reads users and user info once, from two classpath JSON resources, when the bean is built, and
 * answers lookups over them. The lists are fixed-size, and the shown code never changes them.
 */
package cn.com.qj.bff.service.um;

import cn.com.qj.bff.domain.um.UmUserReDomainBean;
import cn.com.qj.bff.domain.um.UmUserinfoReDomainBean;
import cn.com.qj.bff.service.Rows;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class UserService {

    private final List<UmUserReDomainBean> users = Rows.load("data/umUser.json", UmUserReDomainBean[].class);
    private final List<UmUserinfoReDomainBean> userinfos = Rows.load("data/umUserinfo.json", UmUserinfoReDomainBean[].class);

    /**
     * Both codes must match exactly, with null matching only null; returns the first such row in
     * file order, or null.
     */
    public UmUserinfoReDomainBean getUserInfoByUserinfoCode(String userinfoCode, String tenantCode) {
        return userinfos.stream().filter(userinfo -> Objects.equals(userinfo.getUserinfoCode(), userinfoCode) && Objects.equals(userinfo.getTenantCode(), tenantCode))
                .findFirst().orElse(null);
    }

    /**
     * Filters users by any of their properties named in the map, such as userinfoCode, and then
     * pages them.
     */
    public SupQueryResult<UmUserReDomainBean> queryUserPage(Map<String, Object> map) {
        return Rows.query(users, map);
    }
}
