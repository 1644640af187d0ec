/*
 * Lists currencies fetched off the main thread. onCreate picks the layout by theme position, gives
 * the RecyclerView a linear layout manager and starts loadData. A worker thread calls the rate
 * service. A result titled "0" has its adapter posted to the main thread through handler; any
 * other title sends message 111, which shows the net_check toast.
 */
package com.taltedex.calculation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.taltedex.calculation.R;

import com.taltedex.calculation.g.AppSettings;

import java.util.Objects;

import app.model.SearchResult;

import adapter.CurrencyAdapter;
import api.RateService;
import api.ServiceFactory;

/**
 * Currency list. Leaving by the title button or by back always returns result code 60.
 */
public class TaxChoose extends Activity implements View.OnClickListener{

    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppSettings settings = new AppSettings(this);
        // 根据配置加载布局
        if(settings.getThemePos()==0){
            setContentView(R.layout.activity_tax_choose_one);
        }else{
            setContentView(R.layout.activity_tax_choose_two);
        }

        findViewById(R.id.individual_tax).setOnClickListener(this);

        recyclerView = this.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadData();

    }

    /**
     * Each call starts a new raw thread with no cancellation, so it can finish after the activity
     * has closed.
     */
    private void loadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                RateService service = Objects.requireNonNull(ServiceFactory.create(RateService.class));
                final SearchResult result = ServiceFactory.fetch(service.getCurrencies());
                // The literal is compared first, so a null title counts as failure instead of
                // throwing.
                if (!"0".equals(result.getTitle())) {
                    handler.sendEmptyMessage(111);
                    return;
                }
                // Posting through handler runs setAdapter on the main thread, where views must be
                // touched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(new CurrencyAdapter(TaxChoose.this, result.getItems()));
                    }
                });
            }
        }).start();

    }

    /**
     * Created during field initialisation on the main thread, so it uses the main Looper.
     * Returning true marks every message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 111) {
                Toast.makeText(TaxChoose.this, TaxChoose.this.getString(R.string.net_check), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.individual_tax:
                // Same result code as the back path, so the caller sees one outcome either way.
                setResult(60);
                finish();
                overridePendingTransition(R.anim.enter_activity,R.anim.return_activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(60);
        finish();
        overridePendingTransition(R.anim.enter_activity,R.anim.return_activity);
    }

}
