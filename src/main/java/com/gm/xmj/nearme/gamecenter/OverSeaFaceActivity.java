/*
 * Login screen. It registers a GM listener, asks for storage and phone-state permissions, and once
 * they are granted initializes GM and starts a login two seconds later. A result with code 200
 * carries the game URL, which it passes to OverSeaGameActivity as the gameUrl extra before closing
 * itself; code 500 only closes it. Tapping the image retries the login after checking permissions
 * again. When permissions are missing at start, login waits for onRequestPermissionsResult.
 */
package com.gm.xmj.nearme.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gm.xmj.nearme.gamecenter.permission.PermissionUtils;
import com.gm.xmj.nearme.gamecenter.permission.request.IRequestPermissions;
import com.gm.xmj.nearme.gamecenter.permission.request.RequestPermissions;
import com.gm.xmj.nearme.gamecenter.permission.requestresult.IRequestPermissionsResult;
import com.gm.xmj.nearme.gamecenter.permission.requestresult.RequestPermissionsResultSetApp;
import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;

public class OverSeaFaceActivity extends BaseActivity {

    ImageView imageView;
    IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before startLogin calls GM.init, so results from init and login reach this
        // listener.
        GM.setListener(new GmListener() {

            @Override
            public void onCallBack(Message msg) {
                switch (msg.what) {
                    case 200:
                        // Posted with runOnUiThread so the switch of activities runs on the UI
                        // thread, whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // msg.obj is cast to String; it becomes the gameUrl extra that
                                // OverSeaGameActivity.onCreate reads.
                                String gameUrl = (String) msg.obj;
                                Intent intent = new Intent(OverSeaFaceActivity.this, OverSeaGameActivity.class);
                                intent.putExtra("gameUrl", gameUrl);
                                startActivity(intent);
                                finish();
                            }
                        });

                        break;
                    case 500:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // Publishes this instance through the static field in BaseActivity.
        setFaceActivity(this);
        setContentView(R.layout.demo_activity);
        imageView = findViewById(R.id.img_main);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the helper reports false, the tap stops here and login is left to the
                // permission result.
                if (!requestPermissions()) {
                    return;
                }
                GM.login();
            }
        });

        // Without the permissions, onCreate ends here and startLogin is reached from
        // onRequestPermissionsResult instead.
        if (!requestPermissions()) {
            return;
        }

        startLogin();
    }

    private void startLogin() {
        // Reached from onCreate when permissions are already in place, or from the permission
        // result once they are granted. The login is posted 2000 ms after init on a Handler.
        GM.init(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GM.login();
            }
        }, 2000);
    }

    private boolean requestPermissions() {
        String[] mPermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE"};
        // The same three permissions are checked on every call, with PermissionUtils.ResultCode1
        // as the request code.
        return requestPermissions.requestPermissions(this, mPermissions, PermissionUtils.ResultCode1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result helper decides whether the grant succeeded. On failure a long toast asks for
        // access, and login waits until the image is tapped.
        if (requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults)) {
            startLogin();
        } else {
            Toast.makeText(this, "请给APP授权，否则功能无法正常使用！", Toast.LENGTH_LONG).show();
        }

    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
