/*
 * Shipping form for a sold order: the user enters the courier company and waybill number and may
 * pick a photo. Commit sends these as a sendGoods request, with the order id taken from the
 * launching intent. The photo path arrives through chooseResult from the upload base class and is
 * kept in imageFile for the request. On success the server's message is shown,
 * ShopSellServiceOrderManager is marked for reload and the screen closes.
 */
package com.dalberel.yunmei.usercenter.shop.order.sellorder;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PictureUploadActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.order.ShopSellServiceOrderManager;

import java.io.File;

/**
 * 说明：发货
 */

public class ShopGiveProduct extends PictureUploadActivity {
 private EditText sendName,sendNo;
    private ImageView sendImage;

    private File imageFile;
    private Button commit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_product);
        initView();
    }

    private void  initView(){
        setTitle("发货");
        sendName = itisEditText(R.id.send_product_name);
        sendNo=itisEditText(R.id.send_product_no);
        sendImage=itisImageView(R.id.send_product_image);
        commit=itisButton(R.id.send_product_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled while the input is checked and the request is built and
                // sent, then enabled again once httpRequest returns.
                view.setClickable(false);
                if (check()) {
                    Communication communication = getCommunication("sendGoods");
                    communication.setWhat("正在发货...");
                    // file0 is whatever imageFile holds at commit time, so a later pick replaces
                    // an earlier photo.
                    communication.putFile("file0",imageFile);
                    communication.putValue("orderId",getIntent().getStringExtra("orderId"));
                    communication.putValue("expressName",sendName.getText().toString());
                    communication.putValue("waybillNo",sendNo.getText().toString());
                    communication.setCbl(new CommunicateBackDefault(ShopGiveProduct.this) {
                        @Override
                        public void succeedEnshrine(Communication communication) {
                            super.succeedEnshrine(communication);
                            Toast.makeText(con,communication.getResultData().optString("message"),Toast.LENGTH_SHORT).show();
                            ShopGiveProduct.this.needReload(ShopSellServiceOrderManager.class);
                            ShopGiveProduct.this.finish();
                        }
                    });
                    httpRequest(communication);
                }
                view.setClickable(true);
            }
        });
    }

    /**
     * Checks the company name first and then the waybill number, showing only the first failing
     * message; with both empty, only the company name toast appears.
     */
    private boolean check(){
        boolean can = false;
        if (Prophet.checkIsEmpty(sendName.getText().toString())) {
            Toast.makeText(getBaseContext(), "公司名不能为空", Toast.LENGTH_SHORT).show();
        } else if (Prophet.checkIsEmpty(sendNo.getText().toString())) {
            Toast.makeText(getBaseContext(), "运单号不能为空", Toast.LENGTH_SHORT).show();
        }  else {
            can = true;
        }
        return can;
    }


    @Override
    protected void load() {

    }

    @Override
    protected void chooseResult(String filePath) {
        // Each pick overwrites the previous choice and is previewed in sendImage.
        imageFile = new File(filePath);
        PictureLoader.loadImageFromLocal(this, imageFile, sendImage);
    }

    /**
     * Both the first-image area and the preview image open the same picker dialog.
     */
    public void function(View v){
        switch (v.getId()){
            case R.id.send_product_firstimage_layout:
                showDailog(this,4660,17185);
                break;
            case R.id.send_product_image:
                showDailog(this,4660,17185);
                break;
        }
    }
}
