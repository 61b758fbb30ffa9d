/*
 * Base activity whose onCreate builds its views through initViews and then runs LoadAD, which
 * stops early when getADLinearLayout returns null.
 */
package org.nordavia.lib.operation.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import org.nordavia.lib.activity.DMFragmentActivityTemplate;

public abstract class DMActivityTemplate extends DMFragmentActivityTemplate {

    protected abstract void initViews();

    protected abstract LinearLayout getADLinearLayout();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first so that getADLinearLayout can return a view it created.
        initViews();

        LoadAD();

    }


    protected void LoadAD(){
        if(getADLinearLayout() == null){
            return;
        }
    }



}
