/* Stand-in for the sign-in service: a request whose session holds no UserSession is signed in as the user of application.properties. */
package cn.com.qj.bff.core.auth;

import cn.com.qj.bff.springmvc.SpringmvcController;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class SignInFilter extends OncePerRequestFilter {

    @Value("${qj.tenant-code}")
    private String tenantCode;
    @Value("${qj.user.user-pcode}")
    private String userPcode;
    @Value("${qj.user.merber-compname}")
    private String merberCompname;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        HttpSession session = request.getSession();
        if (session.getAttribute(SpringmvcController.USER_SESSION) == null) {
            UserSession userSession = new UserSession();
            userSession.setTenantCode(tenantCode);
            userSession.setUserPcode(userPcode);
            userSession.setMerberCompname(merberCompname);
            session.setAttribute(SpringmvcController.USER_SESSION, userSession);
        }
        chain.doFilter(request, response);
    }
}
