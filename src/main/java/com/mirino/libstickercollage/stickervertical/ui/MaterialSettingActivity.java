/*
 * Hosts the sticker settings fragment as the whole content of the screen.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.mirino.libstickercollage.stickervertical.fragment.StickerSettingFragment;

/**
 * Settings of the sticker library: the downloaded groups, to reorder or delete.
 */
public class MaterialSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new StickerSettingFragment())
                    .commit();
        }
    }
}
