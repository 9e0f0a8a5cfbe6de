/*
 * Serves the quotation-enrollment web endpoints. It creates, queries, edits and changes the state
 * of enrollments and their goods, always scoped to the tenant taken from the request. Goods lines
 * are filled from SKU records through assemSkuEqAuctionGoodsDomain when an enrollment is created
 * or goods are added. On reads, assemSupplierEqAuctionGoodsDomain enriches each goods line with
 * member quality and with per-SKU supplier state and preferential price gathered from child
 * enrollments. Child enrollments are those whose parentCode points at another enrollment;
 * transferAuctionEnroll produces them by splitting the posted goods by member code.
 */
package cn.com.qj.bff.controller.eq;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.eq.EqAuctionEnrollDomain;
import cn.com.qj.bff.domain.eq.EqAuctionEnrollReDomain;
import cn.com.qj.bff.domain.eq.EqAuctionGoodsDomain;
import cn.com.qj.bff.domain.eq.TransferState;
import cn.com.qj.bff.domain.rs.RsSkuReDomain;
import cn.com.qj.bff.domain.um.UmUserReDomainBean;
import cn.com.qj.bff.domain.um.UmUserinfoReDomainBean;
import cn.com.qj.bff.service.eq.EqAuctionEnrollServiceRepository;
import cn.com.qj.bff.service.eq.EqAuctionGoodsServiceRepository;
import cn.com.qj.bff.service.nm.NmNoService;
import cn.com.qj.bff.service.rs.RsSkuService;
import cn.com.qj.bff.service.um.UserService;
import cn.com.qj.bff.springmvc.SpringmvcController;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/web/eq/eqAuctionEnroll", name = "报价单")
public class EqAuctionEnrollCon extends SpringmvcController {

    @Autowired
    private EqAuctionEnrollServiceRepository eqAuctionEnrollServiceRepository;
    @Autowired
    private EqAuctionGoodsServiceRepository eqAuctionGoodsServiceRepository;
    @Autowired
    private RsSkuService rsSkuService;
    @Autowired
    private UserService userService;
    /**
     * Generates the bill number that becomes the code of each newly created enrollment.
     */
    @Autowired
    private NmNoService nmNoService;

    /**
     * Context key this controller hands to the shared SpringmvcController base.
     */
    @Override
    protected String getContext() {
        return "eqAuctionEnroll";
    }

    /**
     * Creates a top-level enrollment from posted JSON. The posted auctionEnrollCode is only used
     * to look up an earlier enrollment, because the record is always saved under a freshly
     * generated code. Any failure in the SKU fill aborts the request before anything is saved.
     */
    @RequestMapping(value = "createEqAuctionEnroll.json", name = "添加报价单")
    public HtmlJsonReBean createEqAuctionEnroll(HttpServletRequest request, String eqAuctionEnrollStr) {
        String FUNC_CODE = "createEqAuctionEnroll ----> ";

        logger.error(FUNC_CODE, "start");
        logger.error(FUNC_CODE + "eqAuctionEnrollStr", eqAuctionEnrollStr);

        if (StringUtils.isBlank(eqAuctionEnrollStr)) {
            return new HtmlJsonReBean("error", "param eqAuctionEnrollStr is required but null");
        }

        EqAuctionEnrollReDomain eqAuctionEnroll = JsonUtil.buildNormalBinder().getJsonToObject(eqAuctionEnrollStr, EqAuctionEnrollReDomain.class);

        logger.error(FUNC_CODE + "eqAuctionEnroll", JsonUtil.buildNonNullBinder().toJson(eqAuctionEnroll));
        if (eqAuctionEnroll == null) {
            return new HtmlJsonReBean("error", "json serialization error");
        }

        // When the posted code matches a stored enrollment, that enrollment's code and name are
        // carried onto the new one as auctionCode and auctionName. Later reads of the new record
        // use this auctionCode to find child enrollments.
        EqAuctionEnrollReDomain eqAuctionEnrollXunjia = eqAuctionEnrollServiceRepository.getAuctionEnrollByCode(getTenantCode(request), eqAuctionEnroll.getAuctionEnrollCode());
        if (eqAuctionEnrollXunjia != null) {
            eqAuctionEnroll.setAuctionCode(eqAuctionEnrollXunjia.getAuctionEnrollCode());
            eqAuctionEnroll.setAuctionName(eqAuctionEnrollXunjia.getAuctionName());
        }

        // The generated code overwrites the posted one, so clients cannot choose the stored code.
        String auctionEnrollCode = nmNoService.createMaxBillNumber(null, "EqAuctionEnroll", "eqAuctionEnroll", getTenantCode(request));
        eqAuctionEnroll.setAuctionEnrollCode(auctionEnrollCode);
        eqAuctionEnroll.setTenantCode(getTenantCode(request));
        // parentCode "0" marks the record as top-level; queryEqAuctionEnrollPage lists only
        // records with this value.
        eqAuctionEnroll.setParentCode("0");
        eqAuctionEnroll.setAuctionEnrollType("0");
        eqAuctionEnroll.setChannelCode(getChannelCode(request));

        HtmlJsonReBean skuError = assemSkuEqAuctionGoodsDomain(request, eqAuctionEnroll.getEqAuctionGoodsDomainList());
        if (skuError != null) {
            return skuError;
        }

        HtmlJsonReBean htmlJsonReBean = eqAuctionEnrollServiceRepository.saveAuctionEnroll(eqAuctionEnroll);
        // The earlier enrollment moves to state 3 only after the new one saved successfully. Its
        // current dataState is passed along, and the state call's answer replaces the save answer.
        // If the save fails, the earlier record is left untouched.
        if (htmlJsonReBean.isSuccess() && eqAuctionEnrollXunjia != null) {
            htmlJsonReBean = eqAuctionEnrollServiceRepository.updateAuctionEnrollState(eqAuctionEnrollXunjia.getAuctionEnrollId(), 3, eqAuctionEnrollXunjia.getDataState(), null);
        }
        return htmlJsonReBean;
    }

    /** Fills each goods from its SKU; the error answer, or null where all are found. */
    private HtmlJsonReBean assemSkuEqAuctionGoodsDomain(HttpServletRequest request, List<EqAuctionGoodsDomain> eqAuctionGoodsDomainList) {
        String FUNC_CODE = "assemSkuEqAuctionGoodsDomain ----> ";

        for (EqAuctionGoodsDomain target : CollectionUtil.emptyIfNull(eqAuctionGoodsDomainList)) {
            String skuCode = target.getSkuCode();
            if (StringUtils.isBlank(skuCode)) {
                return new HtmlJsonReBean("skuCode is empty");
            }
            HashMap<String, Object> dParam = new HashMap<String, Object>();
            dParam.put("tenantCode", getTenantCode(request));
            dParam.put("skuCode", skuCode);
            logger.error(FUNC_CODE + "getSkuByCode", dParam);
            RsSkuReDomain skuByCode = rsSkuService.getSkuByCode(dParam);
            logger.error(FUNC_CODE + "skuByCode", JsonUtil.buildNonEmptyBinder().toJson(skuByCode));
            if (skuByCode == null) {
                return new HtmlJsonReBean(String.format("sku of skuCode(%s) is not exists", skuCode));
            }

            BigDecimal goodsNum = target.getGoodsNum();
            BigDecimal pricesetPrefprice = target.getPricesetPrefprice();

            // copyProperties overwrites every same-named property of the goods with the SKU's
            // values, including the quantity and price the client entered. Those two are saved
            // beforehand and written back afterwards.
            BeanUtils.copyProperties(skuByCode, target);

            target.setGoodsNum(goodsNum);
            target.setPricesetPrefprice(pricesetPrefprice);
            // goodsSpec1 takes the SKU name, because the copy cannot map a property named
            // differently.
            target.setGoodsSpec1(skuByCode.getSkuName());
        }
        return null;
    }

    /**
     * Pages top-level enrollments of the current tenant, newest first as the repository interprets
     * "order".
     */
    @RequestMapping(value = "queryEqAuctionEnrollPage.json", name = "查询报价单")
    public SupQueryResult<EqAuctionEnrollReDomain> queryEqAuctionEnrollPage(HttpServletRequest request) {
        Map<String, Object> map = assemMapParam(request);
        if (map == null) {
            map = new HashMap<String, Object>();
        }
        // tenantCode and parentCode are written after the request parameters are read, so client
        // values for these keys are overridden.
        map.put("tenantCode", getTenantCode(request));
        map.put("parentCode", "0");
        String gmtCreateDay = (String) map.get("gmtCreateDay");
        // A day string in yyyy-MM-dd form becomes a start of 00:00:00 and an end of 23:59:59 on
        // that same day. The parsed date is formatted back, so the bounds are in normalized form.
        // An unparseable value is swallowed and the query runs without any creation-date range.
        if (gmtCreateDay != null && !gmtCreateDay.isEmpty()) {
            try {
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = dayFormat.parse(gmtCreateDay);
                String gmtCreateQstart = dayFormat.format(date) + " 00:00:00";
                String gmtCreateQend = dayFormat.format(date) + " 23:59:59";
                map.put("gmtCreateQstart", gmtCreateQstart);
                map.put("gmtCreateQend", gmtCreateQend);
            } catch (Exception e) {
            }
        }
        map.put("order", true);
        return eqAuctionEnrollServiceRepository.queryAuctionEnrollPage(map);
    }

    /**
     * Pages the goods of one enrollment and enriches them with supplier data. A blank code, a null
     * parameter map or an unknown enrollment each yield an empty result rather than an error.
     */
    @RequestMapping(value = "queryEqAuctionGoodsPage.json", name = "查询报价单商品")
    public SupQueryResult<EqAuctionGoodsDomain> queryEqAuctionGoodsPage(HttpServletRequest request, String auctionEnrollCode) {

        String FUNC_CODE = "queryEqAuctionGoodsPage ----> ";

        logger.error(FUNC_CODE, "start");
        logger.error(FUNC_CODE + "auctionEnrollCode", auctionEnrollCode);

        if (StringUtils.isBlank(auctionEnrollCode)) {
            return new SupQueryResult<>();
        }
        Map<String, Object> map = assemMapParam(request);
        logger.error(FUNC_CODE + "map", map);
        if (map == null) {
            return new SupQueryResult<>();
        }

        map.put("tenantCode", getTenantCode(request));
        map.put("auctionEnrollCode", auctionEnrollCode);
        // Goods are fetched before the enrollment is checked; if the enrollment is then missing,
        // the fetched page is discarded.
        SupQueryResult<EqAuctionGoodsDomain> eqAuctionGoodsDomainSupQueryResult = eqAuctionGoodsServiceRepository.queryAuctionGoodsPage(map);
        EqAuctionEnrollReDomain auctionEnrollByCode = eqAuctionEnrollServiceRepository.getAuctionEnrollByCode(getTenantCode(request), auctionEnrollCode);
        if (auctionEnrollByCode == null) {
            return new SupQueryResult<>();
        }
        // For type "1" (the type split-off enrollments get), child enrollments are looked up by
        // the record's own code. Otherwise they are looked up by its auctionCode, which creation
        // copies from an earlier enrollment.
        if ("1".equals(auctionEnrollByCode.getAuctionEnrollType())) {
            assemSupplierEqAuctionGoodsDomain(request, auctionEnrollByCode.getAuctionEnrollCode(), eqAuctionGoodsDomainSupQueryResult.getList());
        } else {
            assemSupplierEqAuctionGoodsDomain(request, auctionEnrollByCode.getAuctionCode(), eqAuctionGoodsDomainSupQueryResult.getList());
        }

        return eqAuctionGoodsDomainSupQueryResult;
    }

    /**
     * Stamps the send date and then moves the enrollment from oldDataState to newDataState. All
     * three parameters are required; the enrollment must exist for the tenant.
     */
    @RequestMapping(value = "updateEqAuctionEnrollState.json", name = "更新报价单状态")
    public HtmlJsonReBean updateEqAuctionEnrollState(HttpServletRequest request, String auctionEnrollCode, Integer oldDataState, Integer newDataState) {

        String FUNC_CODE = "updateEqAuctionEnrollState ----> ";

        logger.error(FUNC_CODE + "start", String.format("auctionEnrollCode: %s, oldDataState: %d, newDataState: %d", auctionEnrollCode, oldDataState, newDataState));

        if (StringUtils.isBlank(auctionEnrollCode)) {
            return new HtmlJsonReBean("error", "auctionEnrollCode is required but is empty");
        }

        if (oldDataState == null) {
            return new HtmlJsonReBean("error", "oldDataState is required but is empty");
        }

        if (newDataState == null) {
            return new HtmlJsonReBean("error", "newDataState is required but is empty");
        }
        EqAuctionEnrollReDomain auctionEnrollByCode = eqAuctionEnrollServiceRepository.getAuctionEnrollByCode(getTenantCode(request), auctionEnrollCode);
        if (auctionEnrollByCode == null) {
            return new HtmlJsonReBean("error", "auctionEnrollCode not exist");
        }
        auctionEnrollByCode.setAuctionEnrollSendDate(new Date());
        // The whole record is saved with the new send date before the state change. Only the state
        // change's answer is returned to the caller.
        eqAuctionEnrollServiceRepository.updateAuctionEnroll(auctionEnrollByCode);
        return eqAuctionEnrollServiceRepository.updateAuctionEnrollStateByCode(getTenantCode(request), auctionEnrollCode, newDataState, oldDataState, null);
    }

    /**
     * Returns one enrollment with its goods list enriched in place, using the same type-based
     * choice of parent code as queryEggAuctionGoodsPage.
     */
    @RequestMapping(value = "readEqAuctionEnroll.json", name = "查看报价单")
    public HtmlJsonReBean readEqAuctionEnroll(HttpServletRequest request, String auctionEnrollCode) {

        String FUNC_CODE = "readEqAuctionEnroll ----> ";

        logger.error(FUNC_CODE + "start", String.format("auctionEnrollCode: %s", auctionEnrollCode));

        if (StringUtils.isBlank(auctionEnrollCode)) {
            return new HtmlJsonReBean("error", "auctionEnrollCode is required but is empty");
        }

        EqAuctionEnrollReDomain auctionEnrollByCode = eqAuctionEnrollServiceRepository.getAuctionEnrollByCode(getTenantCode(request), auctionEnrollCode);

        logger.error(FUNC_CODE + "auctionEnrollByCode", auctionEnrollByCode);
        if (auctionEnrollByCode == null) {
            return new HtmlJsonReBean("error", "auctionEnrollCode not exist");
        }

        if ("1".equals(auctionEnrollByCode.getAuctionEnrollType())) {
            assemSupplierEqAuctionGoodsDomain(request, auctionEnrollByCode.getAuctionEnrollCode(), auctionEnrollByCode.getEqAuctionGoodsDomainList());
        } else {
            assemSupplierEqAuctionGoodsDomain(request, auctionEnrollByCode.getAuctionCode(), auctionEnrollByCode.getEqAuctionGoodsDomainList());
        }

        return new HtmlJsonReBean(auctionEnrollByCode);
    }

    /**
     * Collects two maps keyed by skuNo from every enrollment whose parentCode equals the given
     * code, then writes them onto the target goods. For SKUs shared by several children, the child
     * processed last wins, because HashMap.put replaces earlier entries. With no children the
     * method returns at once, so member quality is not filled either.
     */
    private void assemSupplierEqAuctionGoodsDomain(HttpServletRequest request, String auctionEnrollCode, List<EqAuctionGoodsDomain> targetEqAuctionGoodsDomainList) {
        Map<String, Integer> supplierAuctionDataState = new HashMap<>();
        Map<String, BigDecimal> supplierPreferentialPriceMap = new HashMap<>();
        // The request's own parameters go into the child query, with tenant and parent forced on
        // top.
        Map<String, Object> subMap = assemMapParam(request);
        subMap.put("tenantCode", getTenantCode(request));
        subMap.put("parentCode", auctionEnrollCode);
        List<EqAuctionEnrollReDomain> eqAuctionEnrollReDomainList = eqAuctionEnrollServiceRepository.queryAuctionEnrollPage(subMap).getList();
        if (CollectionUtil.isEmpty(eqAuctionEnrollReDomainList)) {
            return;
        }
        eqAuctionEnrollReDomainList.forEach(eqAuctionEnrollReDomain -> {
            // Only children with an auctionCode and dataState 2 contribute preferential prices,
            // read from the goods stored under that auctionCode. Supplier states come from every
            // child's own goods list, whatever its state.
            if (StringUtils.isNotBlank(eqAuctionEnrollReDomain.getAuctionCode())
                    && "2".equals(String.valueOf(eqAuctionEnrollReDomain.getDataState()))) {
                Map<String, Object> map = new HashMap<>();
                map.put("tenantCode", getTenantCode(request));
                map.put("auctionCode", eqAuctionEnrollReDomain.getAuctionCode());
                List<EqAuctionGoodsDomain> eqAuctionGoodsDomainList = eqAuctionGoodsServiceRepository.queryAuctionGoodsPage(map).getList();
                if (CollectionUtil.isNotEmpty(eqAuctionGoodsDomainList)) {
                    eqAuctionGoodsDomainList.forEach(eqAuctionGoodsDomain -> {
                        supplierPreferentialPriceMap.put(eqAuctionGoodsDomain.getSkuNo(), eqAuctionGoodsDomain.getPricesetPrefprice());
                    });
                }
            }
            eqAuctionEnrollReDomain.getEqAuctionGoodsDomainList().forEach(eqAuctionGoodsDomain -> {
                supplierAuctionDataState.put(eqAuctionGoodsDomain.getSkuNo(), eqAuctionGoodsDomain.getSupplierAuctionDataState());
            });
        });

        targetEqAuctionGoodsDomainList.forEach(eqAuctionGoodsDomain -> {
            // Member quality is looked up per goods line by memberCode and the goods' own
            // tenantCode. There is one user-service call per line, and nothing is cached between
            // lines.
            UmUserinfoReDomainBean umUserinfoReDomainBean = userService.getUserInfoByUserinfoCode(eqAuctionGoodsDomain.getMemberCode(), eqAuctionGoodsDomain.getTenantCode());
            if (ObjectUtil.isNotNull(umUserinfoReDomainBean)) {
                eqAuctionGoodsDomain.setUserinfoQuality(umUserinfoReDomainBean.getUserinfoQuality());
            }
            // A SKU with no entry, or an entry holding null, leaves the goods' existing value in
            // place.
            if (ObjectUtil.isNotNull(supplierAuctionDataState.get(eqAuctionGoodsDomain.getSkuNo()))) {
                eqAuctionGoodsDomain.setSupplierAuctionDataState(supplierAuctionDataState.get(eqAuctionGoodsDomain.getSkuNo()));
            }
            if (ObjectUtil.isNotNull(supplierPreferentialPriceMap.get(eqAuctionGoodsDomain.getSkuNo()))) {
                eqAuctionGoodsDomain.setSupplierPreferentialPrice(supplierPreferentialPriceMap.get(eqAuctionGoodsDomain.getSkuNo()));
            }
        });
    }

    /**
     * Replaces the stored enrollment with the posted one, goods included, as far as
     * updateAuctionEnroll applies them.
     */
    @RequestMapping(value = "updateEqAuctionEnroll.json", name = "更新报价单(更新商品)")
    public HtmlJsonReBean updateEqAuctionEnroll(HttpServletRequest request, String eqAuctionEnrollStr) {
        return updateEqAuctionEnroll(request, eqAuctionEnrollStr, false);
    }

    /**
     * With addGoods false, the posted object itself is saved after the code is confirmed to exist.
     * With addGoods true, the posted goods are filled from SKUs and appended to the stored goods
     * list, and the stored record is saved instead. Fields posted outside the goods are ignored in
     * that case.
     */
    private HtmlJsonReBean updateEqAuctionEnroll(HttpServletRequest request, String eqAuctionEnrollStr, boolean addGoods) {
        String FUNC_CODE = "addEqAuctionGoods ----> ";

        logger.error(FUNC_CODE, "start");
        logger.error(FUNC_CODE + "eqAuctionEnrollStr", eqAuctionEnrollStr);


        if (StringUtils.isBlank(eqAuctionEnrollStr)) {
            return new HtmlJsonReBean("error", "param eqAuctionEnrollStr is required but is empty");
        }

        EqAuctionEnrollReDomain eqAuctionEnroll = JsonUtil.buildNormalBinder().getJsonToObject(eqAuctionEnrollStr, EqAuctionEnrollReDomain.class);

        logger.error(FUNC_CODE + "eqAuctionEnroll", JsonUtil.buildNonNullBinder().toJson(eqAuctionEnroll));
        if (eqAuctionEnroll == null) {
            return new HtmlJsonReBean("error", "json serialization error");
        }

        if (eqAuctionEnroll.getAuctionEnrollCode() == null) {
            return new HtmlJsonReBean("error", "param eqAuctionEnrollStr.auctionEnrollCode is required but is null");
        }

        EqAuctionEnrollReDomain existingAuctionEnroll = eqAuctionEnrollServiceRepository.getAuctionEnrollByCode(getTenantCode(request), eqAuctionEnroll.getAuctionEnrollCode());
        if (existingAuctionEnroll == null) {
            return new HtmlJsonReBean("error", "auctionEnrollCode not exist");
        }
        if (addGoods) {
            HtmlJsonReBean skuError = assemSkuEqAuctionGoodsDomain(request, eqAuctionEnroll.getEqAuctionGoodsDomainList());
            if (skuError != null) {
                return skuError;
            }
            CollectionUtil.addAll(existingAuctionEnroll.getEqAuctionGoodsDomainList(), eqAuctionEnroll.getEqAuctionGoodsDomainList());
            eqAuctionEnroll = existingAuctionEnroll;
        }
        // The tenant always comes from the request, never from the posted JSON.
        eqAuctionEnroll.setTenantCode(getTenantCode(request));

        return eqAuctionEnrollServiceRepository.updateAuctionEnroll(eqAuctionEnroll);
    }

    @RequestMapping(value = "addEqAuctionGoods.json", name = "添加报价单商品")
    public HtmlJsonReBean addEqAuctionGoods(HttpServletRequest request, String eqAuctionEnrollStr) {
        return updateEqAuctionEnroll(request, eqAuctionEnrollStr, true);
    }

    /**
     * required=false lets a missing parameter arrive as null, so the method can return its own
     * error instead of a framework rejection. An empty list is passed on to the repository
     * unchecked.
     */
    @RequestMapping(value = "deleteEqAuctionGoods.json", name = "删除报价单商品")
    public HtmlJsonReBean deleteEqAuctionGoods(HttpServletRequest request, @RequestParam(required = false) List<String> auctionGoodsCodes) {
        if (auctionGoodsCodes == null) {
            return new HtmlJsonReBean("error", "param auctionGoodsCodes is required but null");
        }
        return eqAuctionGoodsServiceRepository.deleteAuctionGoods(getTenantCode(request), auctionGoodsCodes);
    }

    /**
     * Only the goods list in the posted JSON is used; other enrollment fields are ignored, and a
     * null list becomes an empty one.
     */
    @RequestMapping(value = "updateEqAuctionGoods.json", name = "更新报价单商品")
    public HtmlJsonReBean updateEqAuctionGoods(HttpServletRequest request, String eqAuctionEnrollStr) {
        if (StringUtils.isBlank(eqAuctionEnrollStr)) {
            return new HtmlJsonReBean("error", "param eqAuctionEnrollStr is required but is empty");
        }
        EqAuctionEnrollReDomain eqAuctionEnroll = JsonUtil.buildNormalBinder().getJsonToObject(eqAuctionEnrollStr, EqAuctionEnrollReDomain.class);
        if (eqAuctionEnroll == null) {
            return new HtmlJsonReBean("error", "json serialization error");
        }
        return eqAuctionGoodsServiceRepository.updateAuctionGoods(getTenantCode(request), CollectionUtil.emptyIfNull(eqAuctionEnroll.getEqAuctionGoodsDomainList()));
    }

    /**
     * Pages SKUs with the request's parameters, with tenantCode forced to the session's tenant.
     */
    @RequestMapping(value = "querySkuPage.json", name = "查询商品")
    public SupQueryResult<RsSkuReDomain> querySkuPage(HttpServletRequest request) {
        String FUNC_CODE = "querySkuPage ----> ";
        Map<String, Object> map = assemMapParam(request);

        logger.error(FUNC_CODE + "start", map);

        map.put("tenantCode", getTenantCode(request));

        return rsSkuService.querySkuPage(map);
    }

    /**
     * Pages users as buyer candidates under the same tenant override as querySkuPage.
     */
    @RequestMapping(value = "queryBuyers.json", name = "查询采购商")
    public SupQueryResult<UmUserReDomainBean> queryBuyers(HttpServletRequest request) {
        String FUNC_CODE = "queryBuyers ----> ";
        Map<String, Object> map = assemMapParam(request);

        logger.error(FUNC_CODE + "start", map);

        map.put("tenantCode", getTenantCode(request));

        return userService.queryUserPage(map);
    }

    /**
     * 询价转单：将报价单中的商品按会员拆分成新的报价单（已转单状态），并携带转单备注
     */
    @RequestMapping(value = "transferAuctionEnroll.json", name = "询价转单")
    public HtmlJsonReBean transferAuctionEnroll(HttpServletRequest request, String eqAuctionEnrollStr) {

        // Proceeds only when the stored transferState is set and differs from both NOT_TRANSFERRED
        // and TRANSFERRED. A null or NOT_TRANSFERRED state falls through to the "can not be
        // transferred" answer. The goods that get split are the posted ones, not the stored ones,
        // and the stored enrollment is only read here.
        String FUNC_CODE = "transferAuctionEnroll ----> ";

        logger.error(FUNC_CODE, "start");
        logger.error(FUNC_CODE + "eqAuctionEnrollStr", eqAuctionEnrollStr);

        if (StringUtils.isBlank(eqAuctionEnrollStr)) {
            return new HtmlJsonReBean("error", "param eqAuctionEnrollStr is required but null");
        }

        EqAuctionEnrollReDomain eqAuctionEnrollReDomain = JsonUtil.buildNormalBinder().getJsonToObject(eqAuctionEnrollStr, EqAuctionEnrollReDomain.class);

        if (eqAuctionEnrollReDomain == null) {
            return new HtmlJsonReBean("error", "json serialization error");
        }
        logger.error(FUNC_CODE + "eqAuctionEnrollReDomain", JsonUtil.buildNonNullBinder().toJson(eqAuctionEnrollReDomain));

        if (StringUtils.isBlank(eqAuctionEnrollReDomain.getAuctionEnrollCode())) {
            return new HtmlJsonReBean("error", "param auctionEnrollCode is required but is null");
        }

        String auctionEnrollCode = eqAuctionEnrollReDomain.getAuctionEnrollCode();
        if (StringUtils.isBlank(auctionEnrollCode)) {
            return new HtmlJsonReBean("error", "auctionEnrollCode is required but is empty");
        }

        EqAuctionEnrollReDomain eqAuctionEnroll = eqAuctionEnrollServiceRepository.getAuctionEnrollByCode(getTenantCode(request), auctionEnrollCode);
        if (eqAuctionEnroll == null) {
            return new HtmlJsonReBean("error", "auctionEnrollCode not exist");
        }

        if (!ObjectUtil.isNull(eqAuctionEnroll.getTransferState()) && !TransferState.NOT_TRANSFERRED.getCode().equals(eqAuctionEnroll.getTransferState())) {

            if (eqAuctionEnroll.getTransferState().equals(TransferState.TRANSFERRED.getCode())) {
                return new HtmlJsonReBean("error", "auctionEnrollCode has been transferred");
            }
            // Every posted goods line needs a member code, since splitEqAuctionEnroll groups by
            // it. Collectors.groupingBy would throw on a null key.
            if (CollectionUtil.isEmpty(eqAuctionEnrollReDomain.getEqAuctionGoodsDomainList())
                    || eqAuctionEnrollReDomain.getEqAuctionGoodsDomainList().stream().anyMatch(eqAuctionGoodsDomain -> StringUtils.isBlank(eqAuctionGoodsDomain.getMemberCode()))) {
                return new HtmlJsonReBean("error", "param eqAuctionGoodsDomainList.memberCode is required but is empty");
            }
            List<EqAuctionEnrollDomain> eqAuctionEnrollDomainList = splitEqAuctionEnroll(request, eqAuctionEnrollReDomain);
            return eqAuctionEnrollServiceRepository.saveAuctionEnrollBatch(eqAuctionEnrollDomainList);
        }
        return new HtmlJsonReBean("error", "auctionEnrollCode can not be transferred");
    }

    /**
     * Builds one child enrollment per distinct memberCode among the goods. For example, goods A
     * and C for member m1 and B for m2 give two children: m1 holding A and C, and m2 holding B.
     * HashMap grouping leaves the order of the children unspecified.
     */
    private List<EqAuctionEnrollDomain> splitEqAuctionEnroll(HttpServletRequest request, EqAuctionEnrollReDomain eqAuctionEnroll) {
        List<EqAuctionEnrollDomain> eqAuctionEnrollDomainList = new ArrayList<>();
        UserSession userSession = getUserSession(request);

        Map<String, List<EqAuctionGoodsDomain>> eqAuctionGoodsDomainMap = eqAuctionEnroll.getEqAuctionGoodsDomainList().stream().collect(Collectors.groupingBy(EqAuctionGoodsDomain::getMemberCode));
        eqAuctionGoodsDomainMap.forEach((k, v) -> {
            EqAuctionEnrollDomain target = new EqAuctionEnrollDomain();
            target.setAuctionName(eqAuctionEnroll.getAuctionName());
            target.setContactPhone(eqAuctionEnroll.getContactPhone());
            target.setAuctionEdate(eqAuctionEnroll.getAuctionEdate());
            target.setAuctionEnrollRemark(eqAuctionEnroll.getAuctionEnrollRemark());
            target.setTransferMemo(eqAuctionEnroll.getTransferMemo());
            // parentCode links each child to the source enrollment, which is how
            // assemSupplierEqAuctionGoodsDomain later finds it. Type "1" makes reads resolve
            // children by the child's own code.
            target.setParentCode(eqAuctionEnroll.getAuctionEnrollCode());
            target.setTenantCode(userSession.getTenantCode());
            // The buying side is taken from the logged-in session, not from the posted JSON.
            target.setMemberBcode(userSession.getUserPcode());
            target.setMemberBname(userSession.getMerberCompname());
            target.setAuctionEnrollType("1");
            target.setChannelCode(getChannelCode(request));
            target.setMemberCode(k);

            v.forEach(eqAuctionGoodsDomain -> {
                // Id, goods code and enrollment code are cleared so the goods carry no identity
                // from the source enrollment into the batch save.
                eqAuctionGoodsDomain.setAuctionGoodsId(null);
                eqAuctionGoodsDomain.setAuctionGoodsCode(null);
                eqAuctionGoodsDomain.setAuctionEnrollCode(null);
            });

            target.setEqAuctionGoodsDomainList(v);
            target.setTransferState(TransferState.TRANSFERRED.getCode());

            eqAuctionEnrollDomainList.add(target);
        });

        return eqAuctionEnrollDomainList;
    }

}
