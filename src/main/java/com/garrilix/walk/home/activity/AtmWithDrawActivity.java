/*
 * Loads the wallet on create and shows the balance and the bound accounts. Binding runs in three
 * steps: the bind button checks both fields and asks BindZfbModel for auth info; onAuthInfoLoaded
 * hands that info to OutsideServices.walletAuth; the returned code is cached in ZfbCache and sent
 * with the account and name to requestZfbBind. onBindSuccess reloads the wallet. Withdrawing uses
 * the same request handler, which redraws the wallet and toasts the amount.
 */
package com.garrilix.walk.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrilix.common.bean.walk.ZfbAuthBean;
import com.garrilix.walk.R;
import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.walk.home.model.BindZfbModel;
import com.garrilix.walk.home.model.ZfbCache;
import com.google.gson.JsonObject;

import standin.OutsideServices;
import unnamed.ApiClient;
import unnamed.BindZfbListener;
import unnamed.ServerConfig;
import unnamed.ToastUtil;

/**
 * The withdraw page: the balance kept from sign-ins and red packets, the bound accounts, the
 * payment-wallet binding (authorisation, then the account) and the withdrawal. Opened from the
 * withdraw guide or a sign-in payout with the boolean extra "from_guide", which shows the
 * new-user tip.
 */
public class AtmWithDrawActivity extends BaseFragmentActivity implements BindZfbListener {

    private TextView balanceTv;
    private TextView accountsTv;
    private EditText accountEt;
    private EditText nameEt;
    /**
     * Created at the end of onCreate but before any click can arrive, so the bind listener always
     * finds it set.
     */
    private BindZfbModel bindZfbModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atm_withdraw);
        balanceTv = findViewById(R.id.atmBalanceTv);
        accountsTv = findViewById(R.id.atmAccountsTv);
        accountEt = findViewById(R.id.atmAccountEt);
        nameEt = findViewById(R.id.atmNameEt);
        // The new-user tip shows only when the caller set "from_guide" to true; it is hidden by
        // default.
        findViewById(R.id.atmGuideTv).setVisibility(getIntent().getBooleanExtra("from_guide", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.atmBackTv).setOnClickListener(v -> finish());
        findViewById(R.id.atmBindTv).setOnClickListener(v -> {
            // Both fields are trimmed, so a field holding only spaces counts as empty and blocks
            // the auth request.
            if (accountEt.getText().toString().trim().isEmpty() || nameEt.getText().toString().trim().isEmpty()) {
                ToastUtil.show(getString(R.string.atm_fill_account));
                return;
            }
            bindZfbModel.requestZfbAuth();
        });
        findViewById(R.id.atmWithdrawTv).setOnClickListener(v -> withdraw());
        bindZfbModel = new BindZfbModel(this);
        // A null success text marks a plain load, so no toast follows.
        request("api/wallet/info", null);
    }

    private void withdraw() {
        request("api/wallet/withdraw", getString(R.string.atm_withdrawn));
    }

    /** Loads the wallet (or withdraws) and shows it; success text, if any, is toasted with the amount. */
    private void request(String path, String successText) {
        // Loading and withdrawing share this callback, so both responses must carry balance,
        // zfb_account and bind_wx. A withdraw response must also carry money.
        ApiClient.post(ServerConfig.getInstance().url(path), ApiClient.params(), JsonObject.class, new ApiClient.Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // The response can arrive after the user left; this skips updating views on a
                // finishing screen.
                if (isFinishing()) return;
                balanceTv.setText(getString(R.string.atm_balance, data.get("balance").getAsString()));
                // An empty account string is shown as the unbound text, not as a blank.
                String zfb = data.get("zfb_account").getAsString();
                accountsTv.setText(getString(R.string.atm_accounts,
                        getString(data.get("bind_wx").getAsBoolean() ? R.string.atm_bound : R.string.atm_unbound),
                        zfb.isEmpty() ? getString(R.string.atm_unbound) : zfb));
                // The amount is appended with no separator, so the resource text must end with its
                // own spacing or punctuation.
                if (successText != null) ToastUtil.show(successText + data.get("money").getAsString());
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    public void onAuthInfoLoaded(ZfbAuthBean authBean) {
        // The account and name are read when the auth code arrives, not when bind was tapped, so
        // edits made in between are what get sent.
        OutsideServices.walletAuth(authBean.getAuth_info(), code -> {
            // The token is cached in the shared static before the bind request goes out.
            ZfbCache.cachedToken = code;
            bindZfbModel.requestZfbBind(code, accountEt.getText().toString().trim(), nameEt.getText().toString().trim());
        });
    }

    @Override
    public void onBindSuccess() {
        ToastUtil.show(getString(R.string.atm_bind_success));
        // Reloads so the newly bound account replaces the unbound text.
        request("api/wallet/info", null);
    }

    @Override
    public void onRequestFailed(String msg) {
        ToastUtil.show(msg);
    }
}
