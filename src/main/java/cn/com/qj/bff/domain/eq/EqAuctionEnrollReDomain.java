/*
 * A stored sheet: on save the repository sets its id from list position, dataState to 0 and
 * gmtCreate to now.
 */
package cn.com.qj.bff.domain.eq;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EqAuctionEnrollReDomain extends EqAuctionEnrollDomain {

    private Integer auctionEnrollId;
    private Integer dataState;
    private Date gmtCreate;
    private Date auctionEnrollSendDate;
}
