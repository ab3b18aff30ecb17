/*
 * Builds a new fragment for one of the string tags defined here, so callers such as the bottom tab
 * bar can switch screens by tag alone.
 */
package com.solreza.sunshinelife.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {
    public static final String TAG_HOME ="tag_home";
    public static final String TAG_BOTTOM ="tag_bottom";
    public static final String TAG_SERVICE ="tag_service";
    public static final String TAG_MY="tag_my";
    public static final String TAG_NEAR="tag_near";

    /**
     * Compares by calling equals on each constant, so a null or unknown toTag matches nothing and
     * returns null. Every call builds a fresh instance.
     */
    public static Fragment getFragmentByTag(String toTag){
        Fragment f=null;

        if(TAG_HOME.equals(toTag)){
            f=new HomeFragment();

        }
        else if(TAG_BOTTOM.equals(toTag)){
            f=new MainBottomFragment();
        }
        else if(TAG_SERVICE.equals(toTag)){
            f=new ServiceFragment();
        }
        else  if(TAG_MY.equals(toTag)){
        	f=new MyFragment();
        }else  if(TAG_NEAR.equals(toTag)){
        	f=new NearFragment();
        }
        return f;
    }
}
