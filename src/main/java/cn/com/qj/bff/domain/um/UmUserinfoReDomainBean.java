/*
 * A user-info row, loaded by UserService from data/umUserinfo.json.
 */
package cn.com.qj.bff.domain.um;

import lombok.Data;

@Data
public class UmUserinfoReDomainBean {

    private String userinfoCode;
    private String userinfoQuality;
    private String tenantCode;
}
