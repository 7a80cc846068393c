/*
 * Full-screen customer-service activity. startServicer checks the network and packs user and game
 * details into intent extras. onCreate reads them back and builds a JSON payload, then Base64- and
 * URL-encodes it into a token. It appends the token to the configured service URL and shows the
 * result in a SlyxServiceView. Activity results are forwarded to that view.
 */
package com.peldevik.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.peldevik.sdk.plug.service.SlyxServiceView;
import com.peldevik.sdk.plug.util.ConfigUtil;
import com.peldevik.sdk.plug.util.NetworkUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class SlyxServicerActivity extends Activity {

    private String userId;
    private String accountName;
    private String roleName;
    private String parentId;
    private String gameName;
    private String channelName;
    private SlyxServiceView serviceView = null;
    private String serviceUrl = "";

    public static void showToast(Context context,String msg){
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * When no network is available it only shows a toast and never starts the activity.
     */
    public static void startServicer(Context context, String userId, String accountName, String roleName, String parentId, String gameName, String channelName) {
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            showToast(context,"网络连接失败！");
            return;
        }
        Intent intent = new Intent(context, SlyxServicerActivity.class);
        // NEW_TASK lets this start from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra keys, including the ACOUNT_NAME spelling, must match the ones read in
        // onCreate.
        intent.putExtra("USER_ID", userId);
        intent.putExtra("ACOUNT_NAME", accountName);
        intent.putExtra("ROLE_NAME", roleName);
        intent.putExtra("PARENTID", parentId);
        intent.putExtra("GAME_NAME", gameName);
        intent.putExtra("CHANNEL_NAME", channelName);
        context.startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        serviceView.onActivityResult(requestCode, resultCode, data);
        return;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        accountName = intent.getStringExtra("ACOUNT_NAME");
        roleName = intent.getStringExtra("ROLE_NAME");
        parentId = intent.getStringExtra("PARENTID");
        gameName = intent.getStringExtra("GAME_NAME");
        channelName = intent.getStringExtra("CHANNEL_NAME");
        userId = intent.getStringExtra("USER_ID");
        // A null or blank user id is sent as "0".
        if(userId == null || userId.trim().length() <= 0){
            userId = "0";
        }
        // String values go through JSONObject.quote, but parentId is inserted unquoted, so it must
        // already be a JSON literal; with parentId "12" the game block reads {"id":12,...}.
        String json = "{\"userInfo\":{\"userId\":" + JSONObject.quote(userId) + ",\"username\":" + JSONObject.quote(accountName) + ",\"nick_name\":" + JSONObject.quote(roleName) + "},\"gameInfo\":{\"id\":" + parentId + ",\"game_name\":" + JSONObject.quote(gameName)
                + "},\"visitChannel\":\"7\",\"channelName\":" + JSONObject.quote(channelName) + "}";
        // falls back to the raw JSON if encoding fails
        String token = json;

        try {
            // Base64 output can contain +, / and =, so the token is URL-encoded before it is
            // appended to the URL.
            token = URLEncoder.encode(new String(Base64.encodeBase64(json.getBytes("UTF-8")), "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        // The token is concatenated straight onto this value, so the configured URL must end
        // exactly where the token belongs, for example with a parameter name and an equals sign.
        serviceUrl = ConfigUtil.getServiceUrl(this.getBaseContext());
        // Without a configured URL the activity shows a toast and closes itself.
        if (serviceUrl != null && serviceUrl.length() > 0) {
            serviceView = new SlyxServiceView(this, serviceUrl + token);
            setContentView(serviceView);
        }else{
            showToast(this,"请初始化客服！");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
