/*
 * Shows the online filter catalogue in a two-column grid, where the user downloads or picks a
 * filter. The catalogue comes from EffectDataWrapper's LiveData. Each change replaces the list,
 * redraws the grid and scrolls to any filter the caller handed in. select returns a filter whose
 * content folder holds files; for any other filter it starts one download per uniqid and tracks
 * its percent in downloading, so each bind can show progress. A finished download that left
 * content goes through select again and so is returned.
 */
package com.nordavia.libfuncview.effect.onlinestore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.effect.onlinestore.resource.EffectDataWrapper;
import com.nordavia.libfuncview.effect.onlinestore.resource.WBEMaterialRes;
import com.solrotec.melrenex.cutouteffect.util.net.multi.MultipleTaskUtil;
import com.solrotec.melrenex.cutouteffect.util.net.multi.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The online filter store: the filters of the catalogue (EffectDataWrapper) in a grid. Tapping one
 * that is not yet here downloads and unpacks it, its progress on the cell; a filter that is here
 * goes back to the caller with result 113 under "effect_home_select". A filter handed in under
 * "effect_home_select" is scrolled to.
 */
public class OLSEffectActivity extends AppCompatActivity {

    /**
     * Result code and extra key for a picked filter. The same key carries the filter that the
     * caller hands in to be scrolled to.
     */
    public static final int RESULT_SELECT = 113;
    public static final String KEY_SELECT = "effect_home_select";

    private final List<WBEMaterialRes> materials = new ArrayList<>();
    /** Percent done of the filters being downloaded, by uniqid. */
    private final Map<String, Integer> downloading = new HashMap<>();
    private RecyclerView listView;
    private MaterialAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ols_effect);
        findViewById(R.id.ols_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.ols_list);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new MaterialAdapter();
        listView.setAdapter(adapter);

        // Null when the caller handed in no filter; in that case no scroll is done.
        final WBEMaterialRes preselect = (WBEMaterialRes) getIntent().getSerializableExtra(KEY_SELECT);
        EffectDataWrapper data = EffectDataWrapper.getInstance(this);
        data.getMaterials().observe(this, new Observer<List<WBEMaterialRes>>() {
            @Override
            public void onChanged(List<WBEMaterialRes> list) {
                materials.clear();
                materials.addAll(list);
                adapter.notifyDataSetChanged();
                // Rows are matched by uniqid; if several rows match, the last scroll wins.
                for (int i = 0; preselect != null && i < materials.size(); i++) {
                    if (materials.get(i).getUniqid().equals(preselect.getUniqid())) {
                        listView.scrollToPosition(i);
                    }
                }
            }
        });
        // Called after observe, so a list set now from the cache, or set later from the network,
        // reaches the observer once the activity is started.
        data.getData(this);
    }

    private void select(final WBEMaterialRes material) {
        if (material.isContentExist()) {
            setResult(RESULT_SELECT, new Intent().putExtra(KEY_SELECT, material));
            finish();
            return;
        }
        // A tap on a filter that is already downloading does nothing, so it doesn't start a second
        // download of the same filter.
        if (downloading.containsKey(material.getUniqid())) {
            return;
        }
        // Recorded before the task starts, so the cell shows 0 percent at once and further taps
        // are ignored.
        downloading.put(material.getUniqid(), 0);
        adapter.notifyDataSetChanged();
        // The paths sit beside the content folder. Content ".../filter/abc_data" with name "abc"
        // gives ".../filter/abc.tmp", ".../filter/abc.zip" and the unpack folder
        // ".../filter/abc_data/".
        String base = new File(material.getContentDir()).getParent() + "/" + material.getName();
        MultipleTaskUtil.getInstance().startZipTask(true, this, material.getZipUrl(), base + ".tmp", base + ".zip",
                material.getContentDir() + "/", new TaskCallback() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void progress(long current, long total) {
                        // An unknown or zero total is skipped, which avoids a division by zero;
                        // 512 of 2048 gives 25.
                        if (total > 0) {
                            downloading.put(material.getUniqid(), (int) (current * 100 / total));
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void down() {
                        downloading.remove(material.getUniqid());
                        adapter.notifyDataSetChanged();
                        // The end of a download is checked against the folder itself. Content that
                        // is present returns the filter through select, and an empty folder is
                        // reported the same way as a failed download.
                        if (material.isContentExist()) {
                            select(material);
                        } else {
                            failed();
                        }
                    }

                    @Override
                    public void failed() {
                        downloading.remove(material.getUniqid());
                        adapter.notifyDataSetChanged();
                        Toast.makeText(OLSEffectActivity.this, R.string.ols_load_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private class MaterialAdapter extends RecyclerView.Adapter<MaterialHolder> {

        @Override
        public MaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MaterialHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ols_effect, parent, false));
        }

        @Override
        public void onBindViewHolder(MaterialHolder holder, int position) {
            final WBEMaterialRes material = materials.get(position);
            Glide.with(OLSEffectActivity.this).load(material.getImageUrl()).placeholder(R.drawable.effect_default_small).into(holder.image);
            holder.name.setText(material.getName());
            // A row that is in downloading shows its percent. Any other row offers to use or to
            // download, depending on whether its content folder holds files.
            Integer percent = downloading.get(material.getUniqid());
            if (percent != null) {
                holder.state.setText(getString(R.string.ols_percent, percent));
            } else {
                holder.state.setText(material.isContentExist() ? R.string.ols_use : R.string.ols_download);
            }
            // Set on every bind, so a click always refers to the material now shown in this
            // recycled holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(material);
                }
            });
        }

        @Override
        public int getItemCount() {
            return materials.size();
        }
    }

    private static class MaterialHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView name;
        final TextView state;

        MaterialHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ols_image);
            name = itemView.findViewById(R.id.ols_name);
            state = itemView.findViewById(R.id.ols_state);
        }
    }
}
