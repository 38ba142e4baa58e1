/*
 * Shows the account screen: it looks up the avatar, nickname and VIP flag views, attaches a framed
 * focus border to the button row, and routes clicks from the login and recharge buttons to their
 * own screens. The activity itself is the click listener for both buttons.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.unit.weight.BorderView;
import com.peltario.comicsisland.tv.utils.DensityUtil;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Assigned in onCreate after setContentView, so these are null until onCreate has run.
     */
    private ImageView avatar ;
    private TextView nickname ;
    private ImageView vip ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        LinearLayout btLayout = (LinearLayout) findViewById(R.id.ll_btn);
        BorderView border = new BorderView(this);
        // The frame drawable, a 9 dp margin converted to pixels for this screen's density by
        // DensityUtil, and a scale of 1 are set before the border is attached to the button row.
        border.setBackgroundResource(R.drawable.blue_frame_2);
        border.getEffect().setMargin(DensityUtil.dip2px(this, 9));
        border.getEffect().setScale(1);
        border.attachTo(btLayout);

        avatar = (ImageView) findViewById(R.id.iv_avatar);
        nickname = (TextView)findViewById(R.id.tv_nickname);
        vip = (ImageView) findViewById(R.id.iv_vip_flag);
        Button btLogin = (Button) findViewById(R.id.bt_login);
        Button btRecharge = (Button) findViewById(R.id.bt_recharge);

        // Both buttons share one listener, and onClick tells them apart by view id.
        btLogin.setOnClickListener(this);
        btRecharge.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Any other id falls through with no action; each case starts a new activity without
        // finishing this one, so Back returns here.
        switch (v.getId()){
            case R.id.bt_login:
                Intent intent = new Intent(this , LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_recharge:
                Intent intent1 = new Intent(this , RechargeVipActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
