/*
 * Shows a merchant's remaining ad counts for four ad types, and lets each row open the purchase
 * screen for that type. load sends the getCommercialUserAdvAccount request, and its success
 * callback writes the four numbers into the TextViews bound in onCreate. Those fields therefore
 * have to be set before the response arrives. function maps the clicked row layout to an
 * AdvertisementType and passes that type's ordinal to BuyAdv as "buyType".
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.usercenter.shop.adv.AdvertisementManager.AdvertisementType;

import org.json.JSONObject;

public class AdvStatistics extends NetworkAccessActivity
{

    /**
     * 各个数字
     */
    private TextView norAdv, accAdv, ticAdv, notAdv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adv_statistics);

        // These are assigned here because the success callback in load writes to them.
        norAdv = (TextView) findViewById(R.id.adv_statistics_normal);
        accAdv = (TextView) findViewById(R.id.adv_statistics_accurate);
        ticAdv = (TextView) findViewById(R.id.adv_statistics_ticket);
        notAdv = (TextView) findViewById(R.id.adv_statistics_notice);
    }

    @Override
    protected void load()
    {
        setTitle("购买广告");
        Communication c = getCommunication("getCommercialUserAdvAccount");
        c.setWhat("");
        c.setCbl(new CommunicateBackDefault(this)
        {
            @Override
            public void succeedEnshrine(Communication ci)
            {
                super.succeedEnshrine(ci);

                JSONObject json = ci.getResultData().optJSONObject("data");

                // optInt gives 0 for a missing key, so an absent count shows as 0. The notice
                // count comes from the regardfulNum key.
                norAdv.setText(String.valueOf(json.optInt("ordinaryNum")));
                accAdv.setText(String.valueOf(json.optInt("accurateNum")));
                ticAdv.setText(String.valueOf(json.optInt("ticketNum")));
                notAdv.setText(String.valueOf(json.optInt("regardfulNum")));
            }
        });
        httpRequest(c);
    }

    public void function(View view)
    {
        switch (view.getId())
        {
            case R.id.adv_statistics_normal_layout:
                // Each row passes the enum ordinal, not its name, so BuyAdv receives an int:
                // NORMAL is 0, SPECIAL 1, ATTENTIVE 2 and TICKET 3. Reordering AdvertisementType
                // changes what BuyAdv receives.
                startActivity(new Intent(this, BuyAdv.class).putExtra(
                        "buyType", AdvertisementType.NORMAL.ordinal()));
                break;
            case R.id.adv_statistics_accurate_layout:
                startActivity(new Intent(this, BuyAdv.class).putExtra(
                        "buyType", AdvertisementType.SPECIAL.ordinal()));
                break;
            case R.id.adv_statistics_notice_layout:
                startActivity(new Intent(this, BuyAdv.class).putExtra(
                        "buyType", AdvertisementType.ATTENTIVE.ordinal()));
                break;
            case R.id.adv_statistics_ticket_layout:
                startActivity(new Intent(this, BuyAdv.class).putExtra(
                        "buyType", AdvertisementType.TICKET.ordinal()));
                break;
            // Clicks from any other view do nothing.
            default:
                break;
        }
    }
}
