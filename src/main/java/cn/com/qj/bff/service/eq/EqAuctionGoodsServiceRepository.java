/*
 * Serves goods lines, which have no store of their own. Every call reads sheets as copies through
 * EqAuctionEnrollServiceRepository and works on their goods lists. Changed sheets are then written
 * back through updateAuctionEnroll.
 */
package cn.com.qj.bff.service.eq;

import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.eq.EqAuctionEnrollReDomain;
import cn.com.qj.bff.domain.eq.EqAuctionGoodsDomain;
import cn.com.qj.bff.service.Rows;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EqAuctionGoodsServiceRepository {

    @Autowired
    private EqAuctionEnrollServiceRepository eqAuctionEnrollServiceRepository;

    /** Over the goods that the sheets hold. */
    public SupQueryResult<EqAuctionGoodsDomain> queryAuctionGoodsPage(Map<String, Object> map) {
        // The null tenantCode is skipped by Rows.query as blank, so the goods of all sheets of all
        // tenants are searched. An auctionEnrollCode in the map then keeps one sheet's goods,
        // since stampGoods gives each goods that code.
        return Rows.query(goodsOf(queryAuctionEnrolls(null)).collect(Collectors.toList()), map);
    }

    public HtmlJsonReBean deleteAuctionGoods(String tenantCode, List<String> auctionGoodsCodes) {
        for (EqAuctionEnrollReDomain auctionEnroll : queryAuctionEnrolls(tenantCode)) {
            // removeIf works on the copy's list, and only a sheet that lost goods is written back,
            // where its shorter list replaces the stored one. Codes that match no goods are passed
            // over, and the call still succeeds.
            if (auctionEnroll.getEqAuctionGoodsDomainList().removeIf(goods -> auctionGoodsCodes.contains(goods.getAuctionGoodsCode()))) {
                eqAuctionEnrollServiceRepository.updateAuctionEnroll(auctionEnroll);
            }
        }
        return new HtmlJsonReBean();
    }

    /** Each goods given, found by its code, gets its non-null fields; nothing changes where one is not found. */
    public HtmlJsonReBean updateAuctionGoods(String tenantCode, List<EqAuctionGoodsDomain> eqAuctionGoodsDomainList) {
        List<EqAuctionEnrollReDomain> auctionEnrolls = queryAuctionEnrolls(tenantCode);
        for (EqAuctionGoodsDomain change : eqAuctionGoodsDomainList) {
            EqAuctionGoodsDomain goods = goodsOf(auctionEnrolls)
                    .filter(auctionGoods -> auctionGoods.getAuctionGoodsCode().equals(change.getAuctionGoodsCode())).findFirst().orElse(null);
            if (goods == null) {
                return new HtmlJsonReBean("error", "auctionGoodsCode " + change.getAuctionGoodsCode() + " not exist");
            }
            // Up to here only the copies are edited, which is why an early error return leaves the
            // stored sheets as they were.
            Rows.copyNonNull(change, goods);
        }
        // Every sheet of the tenant is written back, changed or not. stampGoods then resets each
        // goods' sheet, auction and tenant codes, so a change cannot move a goods elsewhere.
        auctionEnrolls.forEach(eqAuctionEnrollServiceRepository::updateAuctionEnroll);
        return new HtmlJsonReBean();
    }

    private List<EqAuctionEnrollReDomain> queryAuctionEnrolls(String tenantCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("tenantCode", tenantCode);
        // With no page or rows key in the map, the whole list comes back.
        return eqAuctionEnrollServiceRepository.queryAuctionEnrollPage(map).getList();
    }

    private static Stream<EqAuctionGoodsDomain> goodsOf(List<EqAuctionEnrollReDomain> auctionEnrolls) {
        // This relies on every stored sheet having a non-null goods list, which stampGoods
        // ensures.
        return auctionEnrolls.stream().flatMap(auctionEnroll -> auctionEnroll.getEqAuctionGoodsDomainList().stream());
    }
}
