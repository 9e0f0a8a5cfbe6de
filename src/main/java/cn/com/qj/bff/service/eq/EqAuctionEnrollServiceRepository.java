/*
 * Keeps auction enrollment sheets in an in-memory list and serves lookups, saves, field updates,
 * compare-and-set state changes and filtered pages over them. Every public method is synchronized
 * on the instance, so the list and the goods id counter change under one lock. Reads hand out
 * copies of each sheet and of each of its goods rather than the stored beans.
 * EqAuctionGoodsServiceRepository edits such copies and writes them back through
 * updateAuctionEnroll. Save and update both end in stampGoods, which numbers new goods through
 * NmNoService and ties every goods to its sheet.
 */
package cn.com.qj.bff.service.eq;

import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.eq.EqAuctionEnrollDomain;
import cn.com.qj.bff.domain.eq.EqAuctionEnrollReDomain;
import cn.com.qj.bff.domain.eq.EqAuctionGoodsDomain;
import cn.com.qj.bff.service.Rows;
import cn.com.qj.bff.service.nm.NmNoService;
import cn.hutool.core.collection.CollectionUtil;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EqAuctionEnrollServiceRepository {

    /**
     * Sheets in save order. The shown code only appends to this list, which keeps each
     * auctionEnrollId equal to list position plus one.
     */
    private final List<EqAuctionEnrollReDomain> auctionEnrolls = new ArrayList<>();
    /**
     * The last goods id handed out. stampGoods pre-increments it, so ids start at 1 and are unique
     * across all sheets and tenants.
     */
    private int auctionGoodsId;

    @Autowired
    private NmNoService nmNoService;

    /**
     * Matches tenant and code together and returns a detached copy, or null when no sheet matches.
     */
    public synchronized EqAuctionEnrollReDomain getAuctionEnrollByCode(String tenantCode, String auctionEnrollCode) {
        EqAuctionEnrollReDomain auctionEnroll = find(tenantCode, auctionEnrollCode);
        return auctionEnroll == null ? null : copy(auctionEnroll);
    }

    /**
     * The Object cast selects the data constructor. Without it, the String code would bind to
     * HtmlJsonReBean(String) and come back as an error with the code as its message.
     */
    public synchronized HtmlJsonReBean saveAuctionEnroll(EqAuctionEnrollDomain eqAuctionEnrollDomain) {
        return new HtmlJsonReBean((Object) save(eqAuctionEnrollDomain));
    }

    /**
     * All sheets are saved under one lock, so their ids are consecutive; dataObj is the list of
     * their codes in input order.
     */
    public synchronized HtmlJsonReBean saveAuctionEnrollBatch(List<EqAuctionEnrollDomain> eqAuctionEnrollDomainList) {
        return new HtmlJsonReBean(eqAuctionEnrollDomainList.stream().map(this::save).collect(Collectors.toList()));
    }

    /**
     * Only non-null fields of the argument overwrite the stored sheet, so a field left null keeps
     * its value. A goods list, when given, replaces the stored one whole, after which stampGoods
     * numbers its new goods and rewrites their sheet, auction and tenant codes.
     */
    public synchronized HtmlJsonReBean updateAuctionEnroll(EqAuctionEnrollDomain eqAuctionEnrollDomain) {
        EqAuctionEnrollReDomain auctionEnroll = find(eqAuctionEnrollDomain.getTenantCode(), eqAuctionEnrollDomain.getAuctionEnrollCode());
        if (auctionEnroll == null) {
            return new HtmlJsonReBean("error", "auctionEnrollCode not exist");
        }
        Rows.copyNonNull(eqAuctionEnrollDomain, auctionEnroll);
        stampGoods(auctionEnroll);
        return new HtmlJsonReBean();
    }

    /**
     * Finds the sheet by id alone, across tenants. A null id matches no sheet, since stored ids
     * are never null.
     */
    public synchronized HtmlJsonReBean updateAuctionEnrollState(Integer auctionEnrollId, Integer dataState, Integer oldDataState, Map<String, Object> map) {
        return updateState(auctionEnrolls.stream().filter(auctionEnroll -> auctionEnroll.getAuctionEnrollId().equals(auctionEnrollId)).findFirst().orElse(null), dataState, oldDataState);
    }

    public synchronized HtmlJsonReBean updateAuctionEnrollStateByCode(String tenantCode, String auctionEnrollCode, Integer dataState, Integer oldDataState, Map<String, Object> map) {
        return updateState(find(tenantCode, auctionEnrollCode), dataState, oldDataState);
    }

    /**
     * Each row of the page is replaced by a copy, so callers cannot change stored sheets through
     * the result.
     */
    public synchronized SupQueryResult<EqAuctionEnrollReDomain> queryAuctionEnrollPage(Map<String, Object> map) {
        SupQueryResult<EqAuctionEnrollReDomain> result = Rows.query(auctionEnrolls, map);
        result.setList(result.getList().stream().map(this::copy).collect(Collectors.toList()));
        return result;
    }

    /**
     * Compare-and-set on dataState: the change happens only while the current state equals
     * oldDataState. Example: a sheet in state 0 asked to move from 1 to 2 stays at 0 and gets
     * "auctionEnroll of dataState 1 not exist", the same message a missing sheet gets.
     */
    private HtmlJsonReBean updateState(EqAuctionEnrollReDomain auctionEnroll, Integer dataState, Integer oldDataState) {
        if (auctionEnroll == null || !Objects.equals(auctionEnroll.getDataState(), oldDataState)) {
            return new HtmlJsonReBean("error", "auctionEnroll of dataState " + oldDataState + " not exist");
        }
        auctionEnroll.setDataState(dataState);
        return new HtmlJsonReBean();
    }

    /**
     * Both codes must match, with null matching only null; among sheets sharing a code, the
     * earliest saved one wins.
     */
    private EqAuctionEnrollReDomain find(String tenantCode, String auctionEnrollCode) {
        return auctionEnrolls.stream().filter(auctionEnroll -> Objects.equals(auctionEnroll.getTenantCode(), tenantCode)
                && Objects.equals(auctionEnroll.getAuctionEnrollCode(), auctionEnrollCode)).findFirst().orElse(null);
    }

    private String save(EqAuctionEnrollDomain eqAuctionEnrollDomain) {
        EqAuctionEnrollReDomain auctionEnroll = new EqAuctionEnrollReDomain();
        // The copy is shallow, so the goods beans stay the caller's objects and are stamped in
        // place.
        BeanUtils.copyProperties(eqAuctionEnrollDomain, auctionEnroll);
        // The first sheet gets id 1 and the third gets id 3.
        auctionEnroll.setAuctionEnrollId(auctionEnrolls.size() + 1);
        // A code from the caller is kept without a check against existing sheets. A blank code
        // draws the next EqAuctionEnroll number for the tenant, for example 10000001 for its first
        // sheet.
        if (StringUtils.isBlank(auctionEnroll.getAuctionEnrollCode())) {
            auctionEnroll.setAuctionEnrollCode(nmNoService.createMaxBillNumber(null, "EqAuctionEnroll", "eqAuctionEnroll", auctionEnroll.getTenantCode()));
        }
        // Every new sheet starts in dataState 0 whatever the input carries. It gets the current
        // time as gmtCreate, which Rows.query filters on.
        auctionEnroll.setDataState(0);
        auctionEnroll.setGmtCreate(new Date());
        // Goods are stamped before the sheet is added, so they already carry its final code.
        stampGoods(auctionEnroll);
        auctionEnrolls.add(auctionEnroll);
        return auctionEnroll.getAuctionEnrollCode();
    }

    /** The goods belong to the sheet: each new one gets an id and a code. */
    private void stampGoods(EqAuctionEnrollReDomain auctionEnroll) {
        // A fresh ArrayList turns a null list into an empty one. This lets copy and the goods
        // repository's goodsOf stream any stored list without a null check.
        List<EqAuctionGoodsDomain> goodsList = new ArrayList<>(CollectionUtil.emptyIfNull(auctionEnroll.getEqAuctionGoodsDomainList()));
        for (EqAuctionGoodsDomain goods : goodsList) {
            // An id that is already set, as on goods written back after an update, is kept.
            if (goods.getAuctionGoodsId() == null) {
                goods.setAuctionGoodsId(++auctionGoodsId);
            }
            if (StringUtils.isBlank(goods.getAuctionGoodsCode())) {
                // Goods codes come from their own per-tenant counter, separate from sheet codes. A
                // tenant's first sheet and first goods can therefore both be 10000001.
                goods.setAuctionGoodsCode(nmNoService.createMaxBillNumber(null, "EqAuctionGoods", "eqAuctionGoods", auctionEnroll.getTenantCode()));
            }
            // These fields are rewritten on every save and update, so a goods bean always points
            // to the sheet, auction and tenant that hold it.
            goods.setAuctionEnrollCode(auctionEnroll.getAuctionEnrollCode());
            goods.setAuctionCode(auctionEnroll.getAuctionCode());
            goods.setTenantCode(auctionEnroll.getTenantCode());
        }
        auctionEnroll.setEqAuctionGoodsDomainList(goodsList);
    }

    /**
     * The copy is one level deep: the sheet and each goods bean are new, but field values such as
     * Dates are shared.
     */
    private EqAuctionEnrollReDomain copy(EqAuctionEnrollReDomain auctionEnroll) {
        EqAuctionEnrollReDomain copy = new EqAuctionEnrollReDomain();
        BeanUtils.copyProperties(auctionEnroll, copy);
        copy.setEqAuctionGoodsDomainList(auctionEnroll.getEqAuctionGoodsDomainList().stream().map(goods -> {
            EqAuctionGoodsDomain goodsCopy = new EqAuctionGoodsDomain();
            BeanUtils.copyProperties(goods, goodsCopy);
            return goodsCopy;
        }).collect(Collectors.toList()));
        return copy;
    }
}
