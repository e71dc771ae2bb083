package com.qualarel.smh.client.function.supplier.api;

import c.b.e;
import c.b.o;
import c.b_2;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

public interface SupplierApi {
    @e
    @o(a = "https://www.company.example/Gold/purchase/supplierList")
    b_2<ResultBean> fetchSupplierList(@c.b.d_2 Map<String, String> params);

    @e
    @o(a = "https://www.company.example/gold/purchase/storeList")
    b_2<ResultBean> fetchStoreList(@c.b.d_2 Map<String, String> params);

    @e
    @o(a = "https://www.company.example/Gold/Pur/companyInformation")
    b_2<ResultBean> fetchCompanyInformation(@c.b.d_2 Map<String, String> params);

}
