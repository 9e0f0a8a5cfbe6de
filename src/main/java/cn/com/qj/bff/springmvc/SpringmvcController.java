/*
 * Base for web controllers. It supplies the tenant and channel from configuration, the signed-in
 * UserSession from the HTTP session, and the request parameters as a map ready for the services'
 * queries.
 */
package cn.com.qj.bff.springmvc;

import cn.com.qj.bff.core.auth.UserSession;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public abstract class SpringmvcController {

    public static final String USER_SESSION = "userSession";

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Value("${qj.tenant-code}")
    private String tenantCode;
    @Value("${qj.channel-code}")
    private String channelCode;

    protected abstract String getContext();

    /**
     * The request is not read: every request gets the configured qj.tenant-code.
     */
    protected String getTenantCode(HttpServletRequest request) {
        return tenantCode;
    }

    protected String getChannelCode(HttpServletRequest request) {
        return channelCode;
    }

    protected UserSession getUserSession(HttpServletRequest request) {
        // getSession() creates a session when none exists; the result is null until something
        // stores a UserSession under USER_SESSION.
        return (UserSession) request.getSession().getAttribute(USER_SESSION);
    }

    protected Map<String, Object> assemMapParam(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        // Only the first value of a repeated parameter is kept. Values stay strings, which
        // Rows.query compares and converts as it needs.
        request.getParameterMap().forEach((name, values) -> map.put(name, values[0]));
        return map;
    }
}
