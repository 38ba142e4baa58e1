/*
 * Shows monthly VIP price options in a grid. onCreate attaches a framed border to the root layout
 * and the grid, installs an empty VipDaysAdapter and posts a product-price query tagged with id 1.
 * When finishQuery receives id 1, the response is parsed. Only a code of "200" with a non-empty
 * info list fills the adapter, with the first product marked checked. Any failure only prints a
 * stack trace and leaves the adapter unchanged.
 */
package com.peltario.comicsisland.tv.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.VipDaysAdapter;
import com.peltario.comicsisland.tv.bean.ProductInfoBean;
import com.peltario.comicsisland.tv.unit.weight.BorderView;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeVipActivity extends BaseActivity{

    private GridView gridView ;
    private VipDaysAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_vip);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root);
        gridView = (GridView) findViewById(R.id.gridView);

        BorderView border = new BorderView(this);
        border.setBackgroundResource(R.drawable.blue_frame_2);
        border.getEffect().setMargin(DensityUtil.dip2px(this, 9));
        border.getEffect().setScale(1);
        border.attachTo(rootLayout);
        border.attachTo(gridView);


        // The adapter is set on the grid before the query is sent, so addList has a live adapter
        // to fill when the response arrives.
        adapter = new VipDaysAdapter();
        gridView.setAdapter(adapter);
        getProductInfo();

    }

    private void getProductInfo(){
        JSONObject jo = new JSONObject();
        try {
            // Asks for page 0 with up to 200 items and ismonthly 1; the trailing 1 is the request
            // id that finishQuery matches.
            jo.put("pageindex",0);
            jo.put("pagesize",200);
            jo.put("ismonthly",1);
            exePostQureyForEncrypt("http://pay.example/Product/GetProductPrices", jo.toString(), true, 1);
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void finishQuery(String responseMsg, int id) {
        // super handles every id first, and only id 1, the price query from getProductInfo, is
        // parsed here.
        super.finishQuery(responseMsg, id);
        if(id == 1){
            parserProductJson(responseMsg);
        }
    }

    private void parserProductJson(String responseMsg){
        try {
            String code = JsonUtils.getJsonStr(responseMsg, "code");
            // The constant is on the left, so a null code simply fails the match and skips
            // parsing.
            if ("200".equals(code)) {
                String info = JsonUtils.getJsonStr(responseMsg, "info");
                if (!TextUtils.isEmpty(info)) {
                    // The anonymous TypeToken subclass keeps the generic
                    // ArrayList<ProductInfoBean> type available to Gson at runtime.
                    Type type = new TypeToken<ArrayList<ProductInfoBean>>() {
                    }.getType();
                    List<ProductInfoBean> productInfoBeans = (List<ProductInfoBean>) JsonUtils.jsonStrToList(info, type);
                    // A null or empty list adds nothing, so the grid keeps whatever it already
                    // showed.
                    if (productInfoBeans != null && !productInfoBeans.isEmpty()) {
                        // the first product starts out selected
                        productInfoBeans.get(0).isCheak = true;
                        adapter.addList(productInfoBeans);
                    }
                }
            }
        }catch (Exception e){
            // Malformed JSON or a failed cast lands here and leaves the adapter untouched.
            e.printStackTrace();
        }
    }
}
