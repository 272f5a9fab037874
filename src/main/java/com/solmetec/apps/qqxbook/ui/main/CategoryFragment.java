/*
 * Shows a grid of categories for one type and opens the album list of a tapped category. onStart
 * calls loadCategories once per instance. loadCategories sends a cached-then-network request for
 * that type, and onCategoriesLoaded parses the "list" array into Category items that replace the
 * adapter contents. A failed request clears loading and shows a toast.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.AlbumParser;
import com.solmetec.apps.qqxbook.model.Category;
import com.solmetec.apps.qqxbook.network.QqxHttpRequest;
import com.solmetec.apps.qqxbook.network.URL_TYPE;
import com.solmetec.apps.qqxbook.network.UrlBuilder;
import com.solmetec.apps.qqxbook.ui.detail.AlbumListActivity;
import com.solmetec.apps.qqxbook.utils.CacheCallback;
import com.solmetec.apps.qqxbook.utils.ErrorCallback;
import com.solmetec.apps.qqxbook.utils.ErrorListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener  {
    /**
     * Read from the "type" argument in onCreate and passed as the number when the category URL is
     * built.
     */
    private int categoryType;
    private GridView gridView;
    private CategoryAdapter adapter;

    private boolean loading = false;
    private boolean started = false;

    /**
     * categoryType goes in the arguments Bundle, so a fragment rebuilt by the framework keeps it.
     */
    public static CategoryFragment newInstance(int n_type) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("type", n_type);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made by newInstance, which is what puts "type" into the
        // arguments.
        categoryType = getArguments().getInt("type");
        // The adapter outlives the view, so a rebuilt grid shows the categories already loaded.
        adapter = new CategoryAdapter(getActivity());
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        setupGrid(v);
        return  v;
    }

    private void setupGrid(View v) {
        gridView = (GridView) v.findViewById(R.id.id_grid_category);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
                return false;
            }
        });
        gridView.setAdapter(adapter);
    }

    private void loadCategories()
    {
        if (loading) {
            return;
        }
        loading = true;

        // Only page 0 is ever requested; this screen has no paging.
        String str_url = UrlBuilder.build(URL_TYPE.E_CATEGORY, categoryType, 0);
        QqxHttpRequest request = new QqxHttpRequest();
        // A fresh cached copy ends the request. A stale one is shown and then replaced by the
        // network copy, because both pass through onCategoriesLoaded and setList.
        request.send(str_url, new CacheCallback<JSONObject>() {
            @Override
            public void onCached(JSONObject result)
            {
                onCategoriesLoaded(result);
            }
        }, true, new ErrorListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result)
            {
                onCategoriesLoaded(result);
            }
        }, new ErrorCallback() {
            @Override
            public void onError()
            {
                loading = false;
                Toast.makeText(App.getAppContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void onCategoriesLoaded(JSONObject data)
    {
        try {
            JSONArray list_category  = data.getJSONArray("list");
            List<Category> list_data = new ArrayList<Category>();
            for (int n_index = 0; n_index < list_category.length(); n_index++) {
                JSONObject jsonBook = list_category.getJSONObject(n_index);
                if (jsonBook != null) {
                    list_data.add(AlbumParser.parseCategory(jsonBook));
                }
            }
            // An empty list leaves the grid as it is, so an empty network reply does not wipe out
            // categories already shown from the cache.
            if (list_data.size() == 0) {
            } else {
                adapter.setList(list_data);
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the adapter are ignored.
        if (position >= 0  && position < adapter.getCount()) {
            Category cate = adapter.getItem(position);
            System.out.println(cate.strName + " is click!");
            Intent intent = new Intent(getContext(), AlbumListActivity.class);
            // The tapped Category is handed to AlbumListActivity under "category".
            intent.putExtra("category", cate);
            startActivity(intent);
        }
    }

    // 当窗体被附加到Context时调用.Context是您的Activity的引用
    @Override
    public void onAttach( Context  context )
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // load the categories only once
        if (!started) {
            // started is set before the load and kept for the life of this instance, so a later
            // onStart does not ask again.
            started = true;
            loadCategories();
        }
    }
}
