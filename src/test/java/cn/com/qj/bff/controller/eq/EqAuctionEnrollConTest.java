/*
 * Runs the auction enrollment endpoints through MockMvc against the full Spring context, posting
 * form parameters and reading the JSON envelope with JsonPath. Business errors are expected as
 * HTTP 200 with success false and a msg, so assertions read the envelope rather than the status.
 * The in-memory repositories keep sheets made by other tests in the same context. Each test that
 * creates sheets therefore gives them its own auctionName or filters by the codes it got back.
 */
package cn.com.qj.bff.controller.eq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class EqAuctionEnrollConTest {

    /**
     * Two goods lines: SKU001 with goodsNum 10 and a price, and SKU003 with goodsNum 5 and no
     * price. %s takes the auctionName.
     */
    private static final String SHEET = """
            {"auctionName": "%s", "eqAuctionGoodsDomainList": [
              {"skuCode": "SKU001", "goodsNum": 10, "pricesetPrefprice": 4100}, {"skuCode": "SKU003", "goodsNum": 5}]}""";

    @Autowired
    private MockMvc mvc;

    /**
     * params are given as name/value pairs in turn. Every call must answer 200, whatever the
     * outcome in the body.
     */
    private DocumentContext call(String endpoint, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post("/web/eq/eqAuctionEnroll/" + endpoint + ".json");
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return JsonPath.parse(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    private String create(String auctionName) throws Exception {
        // The tests use the create envelope's dataObj as the new sheet's code.
        return call("createEqAuctionEnroll", "eqAuctionEnrollStr", SHEET.formatted(auctionName)).read("$.dataObj");
    }

    private DocumentContext read(String auctionEnrollCode) throws Exception {
        return call("readEqAuctionEnroll", "auctionEnrollCode", auctionEnrollCode);
    }

    @Test
    void createFillsGoodsFromTheirSkus() throws Exception {
        // A fresh sheet is expected to have parentCode "0", and each goods takes its spec and
        // supplier code from its SKU, in input order. JsonPath reads these numbers as Integer,
        // hence List.of(10, 5).
        DocumentContext sheet = read(create("create"));
        assertEquals("0", sheet.read("$.dataObj.parentCode"));
        assertEquals(List.of("Rebar HRB400 12mm", "Hot rolled coil Q235"), sheet.read("$.dataObj.eqAuctionGoodsDomainList[*].goodsSpec1"));
        assertEquals(List.of("S001", "S002"), sheet.read("$.dataObj.eqAuctionGoodsDomainList[*].memberCode"));
        assertEquals(List.of(10, 5), sheet.read("$.dataObj.eqAuctionGoodsDomainList[*].goodsNum"));
    }

    @Test
    void createRefusesBlankAndUnknownSkus() throws Exception {
        // A whitespace-only skuCode and an unknown one are refused with different messages.
        assertEquals("skuCode is empty", call("createEqAuctionEnroll", "eqAuctionEnrollStr", """
                {"eqAuctionGoodsDomainList": [{"skuCode": " "}]}""").read("$.msg"));
        assertEquals("sku of skuCode(NONE) is not exists", call("createEqAuctionEnroll", "eqAuctionEnrollStr", """
                {"eqAuctionGoodsDomainList": [{"skuCode": "NONE"}]}""").read("$.msg"));
    }

    @Test
    void createFromAnExistingSheetClosesIt() throws Exception {
        String inquiry = create("inquiry");
        // Creating from the code of an existing sheet is expected to yield exactly one sheet whose
        // auctionCode is that code. It also moves the original sheet to dataState 3.
        call("createEqAuctionEnroll", "eqAuctionEnrollStr", "{\"auctionEnrollCode\": \"" + inquiry + "\"}");
        assertEquals(1, (int) call("queryEqAuctionEnrollPage", "auctionCode", inquiry).read("$.total"));
        assertEquals(3, (int) read(inquiry).read("$.dataObj.dataState"));
    }

    @Test
    void readShowsGoodsWithTheirSuppliers() throws Exception {
        // Each goods of a read sheet is expected to show its supplier's userinfoQuality; an
        // unknown code gives the not-exist message.
        assertEquals(List.of("A", "B"), read(create("read")).read("$.dataObj.eqAuctionGoodsDomainList[*].userinfoQuality"));
        assertEquals("auctionEnrollCode not exist", read("NONE").read("$.msg"));
    }

    @Test
    void queryGoodsOfOneSheet() throws Exception {
        // The "other" sheet's goods must be left out by the auctionEnrollCode filter, leaving 2
        // goods in input order; an unknown code matches nothing.
        create("other");
        DocumentContext goods = call("queryEqAuctionGoodsPage", "auctionEnrollCode", create("goods"));
        assertEquals(2, (int) goods.read("$.total"));
        assertEquals(List.of("SKU001", "SKU003"), goods.read("$.list[*].skuCode"));
        assertEquals(List.of("A", "B"), goods.read("$.list[*].userinfoQuality"));
        assertEquals(0, (int) call("queryEqAuctionGoodsPage", "auctionEnrollCode", "NONE").read("$.total"));
    }

    @Test
    void queryEnrollsFiltersByDayAndPages() throws Exception {
        create("paged");
        // Two sheets are made today under one name. total counts both, while page 1 of size 1
        // holds only the later one, so the list runs newest first; tomorrow's date matches
        // neither.
        String newest = create("paged");
        DocumentContext page = call("queryEqAuctionEnrollPage", "auctionName", "paged", "gmtCreateDay", LocalDate.now().toString(), "page", "1", "rows", "1");
        assertEquals(2, (int) page.read("$.total"));
        assertEquals(List.of(newest), page.read("$.list[*].auctionEnrollCode"));
        assertEquals(0, (int) call("queryEqAuctionEnrollPage", "auctionName", "paged", "gmtCreateDay", LocalDate.now().plusDays(1).toString()).read("$.total"));
    }

    @Test
    void updateStateMovesOnlyFromTheCurrentState() throws Exception {
        String code = create("state");
        // A move is refused for an unknown code and for a wrong oldDataState, which leaves the
        // state at 0. From the right state 0 the sheet moves to 1 and gets a send date.
        assertEquals("auctionEnrollCode not exist", call("updateEqAuctionEnrollState", "auctionEnrollCode", "NONE", "oldDataState", "0", "newDataState", "1").read("$.msg"));
        assertFalse(call("updateEqAuctionEnrollState", "auctionEnrollCode", code, "oldDataState", "1", "newDataState", "2").read("$.success", Boolean.class));
        assertEquals(0, (int) read(code).read("$.dataObj.dataState"));
        assertEquals(true, call("updateEqAuctionEnrollState", "auctionEnrollCode", code, "oldDataState", "0", "newDataState", "1").read("$.success"));
        assertEquals(1, (int) read(code).read("$.dataObj.dataState"));
        assertNotNull(read(code).read("$.dataObj.auctionEnrollSendDate"));
    }

    @Test
    void updateChangesFieldsOfASheet() throws Exception {
        String code = create("update");
        // Only auctionName is sent, and the sheet keeps its two goods, since an omitted list
        // changes nothing.
        call("updateEqAuctionEnroll", "eqAuctionEnrollStr", "{\"auctionEnrollCode\": \"" + code + "\", \"auctionName\": \"updated\"}");
        DocumentContext sheet = read(code);
        assertEquals("updated", sheet.read("$.dataObj.auctionName"));
        assertEquals(2, (int) sheet.read("$.dataObj.eqAuctionGoodsDomainList.length()"));
    }

    @Test
    void querySkusAndBuyers() throws Exception {
        // SKUs are filtered by supplier memberCode S001, and buyers by userinfoCode B002.
        assertEquals(List.of("SKU001", "SKU002"), call("querySkuPage", "memberCode", "S001").read("$.list[*].skuCode"));
        assertEquals(List.of("U002", "U003"), call("queryBuyers", "userinfoCode", "B002").read("$.list[*].userCode"));
    }

    @Test
    void transferSplitsASheetBySupplierOnce() throws Exception {
        String code = create("transfer");
        String transfer = "{\"auctionEnrollCode\": \"" + code + "\", \"eqAuctionGoodsDomainList\": [{\"skuCode\": \"SKU001\", \"memberCode\": \"S001\"}, {\"skuCode\": \"SKU003\", \"memberCode\": \"S002\"}]}";
        // Transfer is refused until transferState is 1, which TransferState names
        // TO_BE_TRANSFERRED.
        assertEquals("auctionEnrollCode can not be transferred", call("transferAuctionEnroll", "eqAuctionEnrollStr", transfer).read("$.msg"));
        call("updateEqAuctionEnroll", "eqAuctionEnrollStr", "{\"auctionEnrollCode\": \"" + code + "\", \"transferState\": 1}");
        // A body without goods and goods without a memberCode are both refused with the same
        // message.
        for (String goods : List.of("", ", \"eqAuctionGoodsDomainList\": [{\"skuCode\": \"SKU001\"}]")) {
            assertEquals("param eqAuctionGoodsDomainList.memberCode is required but is empty",
                    call("transferAuctionEnroll", "eqAuctionEnrollStr", "{\"auctionEnrollCode\": \"" + code + "\"" + goods + "}").read("$.msg"));
        }
        // One split sheet per supplier: each has auctionEnrollType "1", the original as its parent
        // and only its own supplier's goods. A split sheet cannot be transferred again.
        List<String> split = call("transferAuctionEnroll", "eqAuctionEnrollStr", transfer).read("$.dataObj");
        assertEquals(2, split.size());
        for (String splitCode : split) {
            DocumentContext sheet = read(splitCode);
            assertEquals("1", sheet.read("$.dataObj.auctionEnrollType"));
            assertEquals(code, sheet.read("$.dataObj.parentCode"));
            assertEquals(List.of((String) sheet.read("$.dataObj.memberCode")), sheet.read("$.dataObj.eqAuctionGoodsDomainList[*].memberCode"));
        }
        assertEquals("auctionEnrollCode has been transferred",
                call("transferAuctionEnroll", "eqAuctionEnrollStr", "{\"auctionEnrollCode\": \"" + split.get(0) + "\"}").read("$.msg"));
    }

    @Test
    void addGoodsFromTheirSkusBesideTheOnesASheetHas() throws Exception {
        String code = create("add");
        String add = "{\"auctionEnrollCode\": \"" + code + "\", \"eqAuctionGoodsDomainList\": [{\"skuCode\": \"%s\", \"goodsNum\": 2}]}";
        // An unknown SKU is refused. A known one is appended after the sheet's goods and takes its
        // spec from the SKU.
        assertEquals("sku of skuCode(NONE) is not exists", call("addEqAuctionGoods", "eqAuctionEnrollStr", add.formatted("NONE")).read("$.msg"));
        assertEquals(true, call("addEqAuctionGoods", "eqAuctionEnrollStr", add.formatted("SKU002")).read("$.success"));
        assertEquals(List.of("SKU001", "SKU003", "SKU002"), read(code).read("$.dataObj.eqAuctionGoodsDomainList[*].skuCode"));
        assertEquals("Rebar HRB400 16mm", read(code).read("$.dataObj.eqAuctionGoodsDomainList[2].goodsSpec1"));
    }

    @Test
    void deleteGoodsByTheirCodes() throws Exception {
        String code = create("delete");
        List<String> goodsCodes = read(code).read("$.dataObj.eqAuctionGoodsDomainList[*].auctionGoodsCode");
        assertEquals("param auctionGoodsCodes is required but null", call("deleteEqAuctionGoods").read("$.msg"));
        // Codes arrive comma-separated; the unknown NONE is passed over, and only the first goods
        // is removed.
        call("deleteEqAuctionGoods", "auctionGoodsCodes", goodsCodes.get(0) + ",NONE");
        assertEquals(List.of(goodsCodes.get(1)), call("queryEqAuctionGoodsPage", "auctionEnrollCode", code).read("$.list[*].auctionGoodsCode"));
    }

    @Test
    void updateGoodsFoundByTheirCodes() throws Exception {
        String code = create("updateGoods");
        String goodsCode = read(code).read("$.dataObj.eqAuctionGoodsDomainList[0].auctionGoodsCode");
        String update = "{\"eqAuctionGoodsDomainList\": [{\"auctionGoodsCode\": \"%s\", \"goodsNum\": 7}]}";
        // An unknown goods code fails the call. A known one gets goodsNum 7, while the other line
        // keeps 5.
        assertFalse(call("updateEqAuctionGoods", "eqAuctionEnrollStr", update.formatted("NONE")).read("$.success", Boolean.class));
        assertEquals(true, call("updateEqAuctionGoods", "eqAuctionEnrollStr", update.formatted(goodsCode)).read("$.success"));
        assertEquals(List.of(7, 5), read(code).read("$.dataObj.eqAuctionGoodsDomainList[*].goodsNum"));
    }
}
