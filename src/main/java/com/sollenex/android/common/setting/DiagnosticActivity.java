/*
 * Shows a network diagnosis screen. onCreate checks the active network and writes its type, then
 * subscribes to PingUtil.ping for the host and appends each emitted line to a single text view.
 * The ping runs on the io scheduler, and its results are delivered on the main thread, so the text
 * view is only touched there. Without a connected network it writes one message and starts no
 * ping. onDestroy cancels the subscription so no line arrives after the screen is gone.
 */
package com.sollenex.android.common.setting;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.network.PingUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.NetworkHelpActivity;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Network diagnosis: tells the connection type and traces the route to the API host, one line per
 * hop. Without a connection it points to the network help instead.
 */
public class DiagnosticActivity extends BaseActivity {

    private TextView resultView;
    /**
     * Null until a ping is started, and it stays null when there is no connection, which is why
     * onDestroy checks it.
     */
    private Subscription pingSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);
        setTitle("网络诊断");
        resultView = (TextView) findViewById(R.id.tv_diagnostic_result);
        findViewById(R.id.tv_network_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DiagnosticActivity.this, NetworkHelpActivity.class));
            }
        });

        // getActiveNetworkInfo can return null when no network is active, so null and not
        // connected lead to the same message.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            resultView.setText("未连接到互联网");
            return;
        }
        resultView.setText("网络类型: " + network.getTypeName() + "\n");
        // The host is the host part of the URL UrlBuilder builds for the root path "/".
        String host = Uri.parse(UrlBuilder.buildUrl("/")).getHost();
        // Text is appended rather than set from here on, so the type and host lines stay above the
        // ping output.
        resultView.append("路由跟踪 " + host + "\n");
        pingSubscription = PingUtil.ping(host, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        resultView.append("诊断完成\n");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getMessage may be null; String.valueOf then yields the text "null"
                        // instead of throwing.
                        resultView.append(String.valueOf(e.getMessage()) + "\n");
                    }

                    @Override
                    public void onNext(String line) {
                        resultView.append(line + "\n");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops further onNext calls into the text view of a destroyed activity.
        if (pingSubscription != null) {
            pingSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
