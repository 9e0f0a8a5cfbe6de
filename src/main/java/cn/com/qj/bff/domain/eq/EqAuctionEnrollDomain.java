/*
 * A sheet as callers send it for save or update: header fields plus its goods lines. On save, the
 * repository keeps a non-blank auctionEnrollCode or draws a new one. It stamps each goods with
 * this sheet's auctionEnrollCode, auctionCode and tenantCode.
 */
package cn.com.qj.bff.domain.eq;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class EqAuctionEnrollDomain {

    private String auctionEnrollCode;
    private String auctionCode;
    private String auctionName;
    private String auctionEnrollType;
    private String parentCode;
    private String channelCode;
    private String tenantCode;
    private String memberCode;
    private String memberBcode;
    private String memberBname;
    private String contactPhone;
    private Date auctionEdate;
    private String auctionEnrollRemark;
    private String transferMemo;
    private Integer transferState;
    private List<EqAuctionGoodsDomain> eqAuctionGoodsDomainList;
}
