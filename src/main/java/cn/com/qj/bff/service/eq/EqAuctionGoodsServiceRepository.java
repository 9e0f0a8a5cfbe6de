package cn.com.qj.bff.service.eq;

import cn.com.qj.bff.domain.eq.EqAuctionGoodsDomain;
import cn.com.qj.bff.service.Rows;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EqAuctionGoodsServiceRepository {

    @Autowired
    private EqAuctionEnrollServiceRepository eqAuctionEnrollServiceRepository;

    /** Over the goods that the sheets hold. */
    public SupQueryResult<EqAuctionGoodsDomain> queryAuctionGoodsPage(Map<String, Object> map) {
        List<EqAuctionGoodsDomain> goodsList = eqAuctionEnrollServiceRepository.queryAuctionEnrollPage(new HashMap<>()).getList().stream()
                .flatMap(auctionEnroll -> auctionEnroll.getEqAuctionGoodsDomainList().stream()).collect(Collectors.toList());
        return Rows.query(goodsList, map);
    }
}
