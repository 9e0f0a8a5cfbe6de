/*
 * A user row, loaded by UserService from data/umUser.json.
 */
package cn.com.qj.bff.domain.um;

import lombok.Data;

@Data
public class UmUserReDomainBean {

    private String userCode;
    private String userName;
    private String userinfoCode;
    private String tenantCode;
}
