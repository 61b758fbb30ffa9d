/*
 * Shows the user's stored stickers in a vertical list where rows can be reordered by dragging and
 * deleted after a confirmation dialog. Stickers come from StickerStore through a callback and are
 * put in the saved order by StickerSortUtil.sort2 before they reach the adapter. The adapter's
 * list is both what is displayed and the source of the saved order: each swap or delete rewrites
 * the whole name array as a background task, and a delete also removes the entry from
 * StickerStore. The shared empty view is shown on load error, on an empty result and after the
 * last row is deleted.
 */
package com.mirino.libstickercollage.stickervertical.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirino.libstickercollage.R;
import com.mirino.libstickercollage.stickervertical.sticker.StickerSortUtil;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStoreEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.nordavia.lib.onlineImage.DMImageViewOnline;

public class StickerSettingFragment extends Fragment {
    /**
     * Created in setupMainView and used by startDrag, so a drag handle can only be touched after
     * the helper exists and is attached.
     */
    ItemTouchHelper touchHelper;
    private StickerStore stickerStore;
    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field so the delete handler can reach the empty view long after onCreateView
        // has returned.
        view=View.inflate(getContext(), R.layout.fragment_sticker_setting, null);
        RecyclerView rv=view.findViewById(R.id.rv_data);
        setupMainView(rv,view);
        return view;
    }


    private void setupMainView(final RecyclerView recycler, final View rootView) {
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        final StickerMaterialAdapter adapter = new StickerMaterialAdapter();
        recycler.setAdapter(adapter);

        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Swipe directions are 0, so rows cannot be swiped away and onSwiped never has
                // work to do.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning true tells ItemTouchHelper the move was accepted; the list swap below
                // also persists the new name order on every step of a drag.
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                adapter.exchangeDataItemPosition(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });
        touchHelper.attachToRecyclerView(recycler);


        // StickerStore answers through exactly one of error() or down(), and both show the empty
        // view when there is nothing to list.
        stickerStore = StickerStore.getInstance(getContext());
        stickerStore.getStickerData(new StickerStore.DataCallback() {
            @Override
            public void error() {
                rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }

            @Override
            public void down(List<StickerStoreEntity> entities) {
                if (entities == null || entities.size() == 0) {
                    rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                } else {
                    //排序
                    StickerSortUtil.getInstance().sort2(getContext(),entities);

                    // Sorting first means the first display already follows the saved order, with
                    // no reshuffle afterwards.
                    adapter.addItems(entities);
                }
            }
        });
    }

    private void startDrag(StickerMaterialAdapter.SHolder sHolder) {
        touchHelper.startDrag(sHolder);
    }


    private class StickerMaterialAdapter extends RecyclerView.Adapter {
        /**
         * Index order here is the on-screen order and the order of the name array written by
         * updateStoreJson.
         */
        private List<StickerStoreEntity> stickers = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SHolder(View.inflate(getContext(), R.layout.item_material_setting, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SHolder sHolder = (SHolder) holder;
            sHolder.materialName.setText(stickers.get(position).getName());
            // The entity's image string is loaded as a remote URL by the online image view.
            sHolder.materialIcon.setImageBitmapFromUrl(stickers.get(position).getImage());
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public void addItems(List<StickerStoreEntity> list) {
            stickers.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Out-of-range positions, such as -1 for RecyclerView.NO_POSITION, make this a no-op, so
         * nothing is swapped or saved.
         */
        public void exchangeDataItemPosition(int firstPosition, int secondPosition) {
            if (firstPosition < 0 || secondPosition < 0 || firstPosition >= stickers.size() || secondPosition >= stickers.size()) {
                return;
            }
            Collections.swap(stickers, firstPosition, secondPosition);
            updateStoreJson();
        }

        /**
         * Rewrites the whole saved order from the current list; for example, after swapping A and
         * B in [A, B, C] the stored value becomes ["B","A","C"].
         */
        private void updateStoreJson() {
            try {
                // save sp for json
                List<String> list = new ArrayList<>();
                for (StickerStoreEntity entity : stickers) {
                    list.add(entity.getName());
                }
                // newJson is never reassigned, which lets the anonymous Runnable below capture it.
                JSONArray newJson = new JSONArray(list);
                // The task may run after the fragment has left its screen, so it gets the app's
                // context now.
                final Context context = getContext().getApplicationContext();
                // The preference write runs as a task on StickerStore.SERIAL_EXECUTOR rather than
                // inline on the UI thread.
                StickerStore.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        StickerSortUtil.getInstance().saveSp(context, newJson.toString());
                    }
                });
            } catch (Exception e) {
                // Any failure while building the array or submitting the task is only logged; the
                // on-screen order stays changed while the saved order keeps its old value.
                e.printStackTrace();
                Log.e("tag", "c3");
                //TODO:更新失败如何处理？
            }
        }

        private class SHolder extends RecyclerView.ViewHolder {
            private TextView materialName;
            private DMImageViewOnline materialIcon;
            private ImageView dragIcon, deleteIcon;
            public SHolder(@NonNull View itemView) {
                super(itemView);
                materialName = itemView.findViewById(R.id.material_name);
                materialIcon = itemView.findViewById(R.id.setting_item_icon);
                dragIcon = itemView.findViewById(R.id.drag_icon);
                deleteIcon = itemView.findViewById(R.id.setting_item_delete);
                // Any touch on the handle starts the drag at once, with no long press, and
                // returning true consumes the event.
                dragIcon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        startDrag(SHolder.this);
                        return true;
                    }
                });
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSticker();
                    }

                    private void deleteSticker() {
                        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                        View dialogView = View.inflate(getContext(), R.layout.dialog_material_delete, null);
                        dialogView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Order of steps: remove from the list, update the view, save the
                                // shortened name array, then delete from the store by name, so the
                                // name is the key shared by the saved order and the store.
                                StickerStoreEntity storeEntity = stickers.remove(getAdapterPosition());
                                notifyItemRemoved(getAdapterPosition());
                                notifyItemChanged(0, stickers.size() - 2);
                                //更新json
                                updateStoreJson();
                                //本地存储更新
                                stickerStore.delete(storeEntity.getName());
                                // Deleting the last row leaves the list empty, so the
                                // fragment-level empty view is shown again.
                                if (stickers.size() == 0) {
                                    view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // The custom layout is set after show() because AlertDialog builds its own
                        // content when first shown, which would replace a view set earlier.
                        dialog.getWindow().setContentView(dialogView);
                    }
                });
            }
        }


    }
}
