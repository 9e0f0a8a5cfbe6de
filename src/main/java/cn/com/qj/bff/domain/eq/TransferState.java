/*
 * Three transfer states, each bound to an integer code from 0 to 2, which getCode returns.
 */
package cn.com.qj.bff.domain.eq;

/** 转单状态 */
public enum TransferState {

    NOT_TRANSFERRED(0),
    TO_BE_TRANSFERRED(1),
    TRANSFERRED(2);

    private final Integer code;

    TransferState(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
