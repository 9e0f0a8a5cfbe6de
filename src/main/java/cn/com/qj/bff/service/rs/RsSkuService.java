/*
 * Answers SKU lookups and pages from rows read once from the classpath resource data/rsSku.json
 * when the bean is built.
 */
package cn.com.qj.bff.service.rs;

import cn.com.qj.bff.domain.rs.RsSkuReDomain;
import cn.com.qj.bff.service.Rows;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class RsSkuService {

    private final List<RsSkuReDomain> skus = Rows.load("data/rsSku.json", RsSkuReDomain[].class);

    /**
     * Returns the first match in file order, or null. A map whose values are all blank, or whose
     * keys name no SKU property, filters nothing and yields the first SKU.
     */
    public RsSkuReDomain getSkuByCode(Map<String, Object> map) {
        List<RsSkuReDomain> list = querySkuPage(map).getList();
        return list.isEmpty() ? null : list.get(0);
    }

    public SupQueryResult<RsSkuReDomain> querySkuPage(Map<String, Object> map) {
        return Rows.query(skus, map);
    }
}
