/*
 * City picker that finishes its activity with RESULT_OK and the extras "city" and "area_id". The
 * list is read from assets/city.json with Gson as groups keyed by initial letter. These groups are
 * merged in letter order into one list, which is shown with sticky letter headers. Ten shortcut
 * buttons return fixed names and ids instead. The title shows the current city from the intent.
 */
package com.selvabex.app.dinner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.adapter.CityAdapter;
import com.selvabex.app.dinner.model.CityBean;
import com.selvabex.app.dinner.model.CityListBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityFragment extends Fragment implements View.OnClickListener {

    /**
     * Set as the action only on result intents from the shortcut buttons. The list path returns a
     * plain Intent.
     */
    public static final String action = "tjkx.cityfragment.action";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the "curr_city" extra is absent, string concatenation appends the text "null".
        getActivity().setTitle("当前城市-" + getActivity().getIntent().getStringExtra("curr_city"));
    }

    private RecyclerView recyclerView;

    /**
     * These 22 initials match, in order, the group getters merged in onCreateView. I, O, U and V
     * have no group.
     */
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G",
            "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z",};
    /**
     * Flattened list of cities. The list click handler uses adapter positions as indexes into it.
     */
    private List<CityListBean> cityTotal = new ArrayList<>();
    private @Nullable
    CityBean cityData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_city, container, false);
        init(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_city);
        cityData = parserAssets();
        assert cityData != null;
        // The order of these calls fixes the positions. For example, if group A holds 3 cities and
        // group B holds 2, then position 3 is the first B city. Each getter must return a non-null
        // list, because addAll(null) throws.
        cityTotal.addAll(cityData.getA());
        cityTotal.addAll(cityData.getB());
        cityTotal.addAll(cityData.getC());
        cityTotal.addAll(cityData.getD());
        cityTotal.addAll(cityData.getE());
        cityTotal.addAll(cityData.getF());
        cityTotal.addAll(cityData.getG());
        cityTotal.addAll(cityData.getH());
        cityTotal.addAll(cityData.getJ());
        cityTotal.addAll(cityData.getK());
        cityTotal.addAll(cityData.getL());
        cityTotal.addAll(cityData.getM());
        cityTotal.addAll(cityData.getN());
        cityTotal.addAll(cityData.getP());
        cityTotal.addAll(cityData.getQ());
        cityTotal.addAll(cityData.getR());
        cityTotal.addAll(cityData.getS());
        cityTotal.addAll(cityData.getT());
        cityTotal.addAll(cityData.getW());
        cityTotal.addAll(cityData.getX());
        cityTotal.addAll(cityData.getY());
        cityTotal.addAll(cityData.getZ());

        final CityAdapter adapter = new CityAdapter(this, cityTotal);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The decoration takes its headers from the same adapter, so the letter headers follow the
        // flattened order.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        adapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Returns the tapped city's name and its id, read from the same flattened list.
                Intent intent = new Intent();
                intent.putExtra("city", cityTotal.get(position).getName());
                intent.putExtra("area_id", cityTotal.get(position).getId());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

        });
        return view;
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses it
     * with Gson. Returns null if an IOException occurs. The stream is closed by
     * try-with-resources.
     */
    private CityBean parserAssets() {
        CityBean cityData = null;
        AssetManager assetManager = getContext().getAssets();
        try (InputStream is = assetManager.open("city.json")) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String json = new String(buffer, "utf-8");
            Gson gson = new Gson();
            cityData = gson.fromJson(json, new TypeToken<CityBean>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cityData;
    }


    private Button bt_1;
    private Button bt_2;
    private Button bt_3;
    private Button bt_4;
    private Button bt_5;
    private Button bt_6;
    private Button bt_7;
    private Button bt_8;
    private Button bt_9;
    private Button bt_10;

    /**
     * Looks up the ten shortcut buttons and makes this fragment the click listener for each one.
     * onClick tells them apart by view id.
     */
    private void init(View v) {
        bt_1 = (Button) v.findViewById(R.id.bt_1);
        bt_1.setOnClickListener(this);

        bt_2 = (Button) v.findViewById(R.id.bt_2);
        bt_2.setOnClickListener(this);

        bt_3 = (Button) v.findViewById(R.id.bt_3);
        bt_3.setOnClickListener(this);

        bt_4 = (Button) v.findViewById(R.id.bt_4);
        bt_4.setOnClickListener(this);

        bt_5 = (Button) v.findViewById(R.id.bt_5);
        bt_5.setOnClickListener(this);

        bt_6 = (Button) v.findViewById(R.id.bt_6);
        bt_6.setOnClickListener(this);

        bt_7 = (Button) v.findViewById(R.id.bt_7);
        bt_7.setOnClickListener(this);

        bt_8 = (Button) v.findViewById(R.id.bt_8);
        bt_8.setOnClickListener(this);

        bt_9 = (Button) v.findViewById(R.id.bt_9);
        bt_9.setOnClickListener(this);

        bt_10 = (Button) v.findViewById(R.id.bt_10);
        bt_10.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The default empty name and -1 id remain only if a view with some other id reaches this
        // method.
        String city = "";
        int code = -1;
        switch (v.getId()) {
            case R.id.bt_1:
                city = "全国";
                code = 0;
                break;
            case R.id.bt_2:
                city = "北京";
                code = 11;
                break;
            case R.id.bt_3:
                city = "上海";
                code = 31;
                break;
            case R.id.bt_4:
                city = "成都";
                code = 510100;
                break;
            case R.id.bt_5:
                city = "杭州";
                code = 330100;
                break;
            case R.id.bt_6:
                city = "郑州";
                code = 410100;
                break;
            case R.id.bt_7:
                city = "武汉";
                code = 420100;
                break;
            case R.id.bt_8:
                city = "天津";
                code = 12;
                break;
            case R.id.bt_9:
                city = "重庆";
                code = 50;
                break;
            case R.id.bt_10:
                city = "西安";
                code = 610100;
                break;
        }
        // Here area_id is stored as an int extra, so the receiver must read it with the getter
        // that matches the type each path stores.
        Intent intent = new Intent(action);
        intent.putExtra("city", city);
        intent.putExtra("area_id", code);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
