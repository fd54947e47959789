/*
 * Shows the third intro page in LoginHomeActivity's ViewPager by inflating
 * fragment_login_home_page3 with no parent and keeping the view in mainView.
 */
package com.melsafen.payswift.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsafen.payswift.R;

public class LoginHomePage3 extends Fragment {
    View mainView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_login_home_page3, null);
        return mainView;
    }
}
