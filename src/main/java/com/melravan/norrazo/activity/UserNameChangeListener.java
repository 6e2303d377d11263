/*
 * When a city is picked, the user info screen shows the province and city joined by a hyphen, for
 * example "Hubei-Wuhan".
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.view.CityPickerDialog;

class UserNameChangeListener implements CityPickerDialog.CitySelectListener {
    UserInfoActivity activity;

    UserNameChangeListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCitySelected(String province, String city) {
        activity.cityText.setText(province + "-" + city);
    }
}
