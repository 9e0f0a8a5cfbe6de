/*
 * A SKU row, loaded by RsSkuService from data/rsSku.json.
 */
package cn.com.qj.bff.domain.rs;

import lombok.Data;

@Data
public class RsSkuReDomain {

    private String skuCode;
    private String skuNo;
    private String skuName;
    private String memberCode;
    private String tenantCode;
}
