/*
 * The signed-in user's tenant and identity, kept in the HTTP session under
 * SpringmvcController.USER_SESSION.
 */
package cn.com.qj.bff.core.auth;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserSession implements Serializable {

    private String tenantCode;
    private String userPcode;
    private String merberCompname;
}
