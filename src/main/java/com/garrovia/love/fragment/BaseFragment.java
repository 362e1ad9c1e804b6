/*
 * Gives fragments one hook, onInitView, for building their view. It also keeps a single progress
 * dialog per fragment, made on first use, that can be shown again with a new message and then
 * hidden.
 */
package com.garrovia.love.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrovia.love.R;

/**
 * 所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hands straight to onInitView; the saved state bundle is not passed on.
        return onInitView(inflater, container);
    }

    public abstract View onInitView(LayoutInflater inflater, ViewGroup container);

    /** 刷新数据 **/
    public void refresh() {
    }

    public void showProgressDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    public void showProgressDialog(String msg) {
        // With no attached activity there is no context for the dialog, so the call does nothing.
        if (getActivity() == null) {
            return;
        }
        // The dialog is built once and reused; later calls change only its message and show it if
        // it is hidden.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
