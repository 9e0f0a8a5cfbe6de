/*
 * One goods line of a sheet. The repository fills a missing id and a blank code, and on every save
 * or update overwrites auctionEnrollCode, auctionCode and tenantCode from the holding sheet.
 */
package cn.com.qj.bff.domain.eq;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class EqAuctionGoodsDomain {

    private Integer auctionGoodsId;
    private String auctionGoodsCode;
    private String auctionEnrollCode;
    private String auctionCode;
    private String tenantCode;
    private String memberCode;
    private String skuCode;
    private String skuNo;
    private String goodsSpec1;
    private BigDecimal goodsNum;
    private BigDecimal pricesetPrefprice;
    private BigDecimal supplierPreferentialPrice;
    private Integer supplierAuctionDataState;
    private String userinfoQuality;
}
