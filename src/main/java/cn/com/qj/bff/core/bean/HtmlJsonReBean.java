/*
 * Response envelope for the web layer. The data constructor and the no-argument constructor leave
 * success true, while both message constructors mark a failure, and a lone message gets the error
 * code "error". A String argument therefore selects the failure constructor.
 */
package cn.com.qj.bff.core.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class HtmlJsonReBean {

    private boolean success = true;
    private String errorCode;
    private String msg;
    private Object dataObj;

    public HtmlJsonReBean(Object dataObj) {
        this.dataObj = dataObj;
    }

    public HtmlJsonReBean(String msg) {
        this("error", msg);
    }

    public HtmlJsonReBean(String errorCode, String msg) {
        this.success = false;
        this.errorCode = errorCode;
        this.msg = msg;
    }
}
