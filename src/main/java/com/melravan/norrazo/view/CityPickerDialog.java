package com.melravan.norrazo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.CityHelper;
import com.melravan.norrazo.utils.GlobalConfig;

import java.util.LinkedList;
import java.util.List;

/**
 * 城市选择
 */
public class CityPickerDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
	private final CityHelper cityHelper;
	private final WheelView provinceWheel;
	private final WheelView cityWheel;
	private final TextView cancelButton;
	private final TextView okButton;
	private final CityWheelAdapter provinceAdapter;
	private final CityWheelAdapter cityAdapter;
	private CitySelectListener selectListener;
	private View.OnClickListener cancelListener;
	private final Context context;
	private DialogInterface.OnCancelListener onCancelListener;
	private final Dialog dialog;
	private final List<String> provinces;
	private final List<String> cities;

	/**
	 * constructor
	 * 
	 * @param context
	 *            context
	 */
	public CityPickerDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_city_switch);

		cityHelper = new CityHelper();
		// Lists shared with the adapters; the CityHelper calls fill them, so the wheels see the
		// updates.
		provinces = new LinkedList<>();
		cities = new LinkedList<>();
		provinceAdapter = new CityWheelAdapter(provinces);
		cityAdapter = new CityWheelAdapter(cities);

		provinceWheel = (WheelView) dialog
				.findViewById(R.id.user_info_province_whell_view);
		cityWheel = (WheelView) dialog
				.findViewById(R.id.user_info_city_whell_view);

		cancelButton = (TextView) dialog.findViewById(R.id.button_cancel);
		okButton = (TextView) dialog.findViewById(R.id.button_ok);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// Changing the province reloads the city list.
		provinceWheel.addChangingListener(new ProvinceChangeListener());
		cityWheel.textSize = context.getResources().getDimensionPixelSize(
				R.dimen.text_size_16sp);
		provinceWheel.textSize = context.getResources().getDimensionPixelSize(
				R.dimen.text_size_16sp);
	}

	/**
	 * Sets cancel listener for cancel button
	 * 
	 * @param listener
	 *            the cancel listener to be set
	 */
	public void setCancelListener(View.OnClickListener listener) {
		this.cancelListener = listener;
	}

	/**
	 * Sets select listener for OK button
	 * 
	 * @param listener
	 *            the select listener to be set
	 */
	public void setSelectListener(CitySelectListener listener) {
		this.selectListener = listener;
	}

	/**
	 * Sets dismiss listener
	 * 
	 * @param dismissListener
	 */
	public void setDismissListener(DialogInterface.OnCancelListener dismissListener) {
		onCancelListener = dismissListener;
		dialog.setOnCancelListener(this);
	}

	/**
	 * Dismiss the dialog
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Show the dialog
	 */
	public void show() {
		// Provinces are loaded only the first time; cities are loaded again on every show.
		if (provinces.size() == 0) {
			cityHelper.loadProvinces(context.getResources(), provinces);
		}
		provinceWheel.setAdapter(provinceAdapter);
		String curCity = GlobalConfig.getLoginUserInfo().getCity();
		// The city is kept as "province-city" (UserNameChangeListener).
		String[] curNames = String.valueOf(curCity).split("-");
		int provinceIndex = cityHelper.findIndex(
				curNames[0], provinces);
		// Index 0 also comes back when the city is not found, so unless the first province matches,
		// the wheel starts in the middle of the list.
		if (provinceIndex == 0 && !curNames[0].equals(provinceAdapter.getItem(0))) {
			provinceIndex = provinces.size() / 2;
		}
		provinceWheel.setCurrentItem(provinceIndex);
		cityHelper.loadCities(context.getResources(),
				provinceIndex, cities);
		cityWheel.setAdapter(cityAdapter);

		// Set again after the city adapter is in place, so the province stays selected.
		provinceWheel.setCurrentItem(provinceIndex);
		cityWheel.setCurrentItem(cityHelper.findIndex(curNames[curNames.length - 1],
				cities));
		try {
			// Show errors such as a closed activity are ignored.
			dialog.show();
		} catch (Exception ignored) {
			// Ignored
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (onCancelListener != null) {
			onCancelListener.onCancel(dialog);
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the listener runs, on both buttons.
		if (v.equals(cancelButton)) {
			dismiss();
			if (cancelListener != null) {
				cancelListener.onClick(v);
			}
		} else if (v.equals(okButton)) {
			dismiss();
			if (selectListener != null) {
				// Current wheel positions are turned into names; an empty city list would throw
				// here.
				String city = cities.get(cityWheel.getCurrentItem());
				String province = provinces.get(provinceWheel
						.getCurrentItem());
				selectListener.onCitySelected(province, city);
			}
		}
	}

	/**
	 * Wheel scroll listener interface
	 */
	public static interface WheelScrollListener {
		/**
		 * Scrolling starts
		 * 
		 * @param wheel
		 *            the wheel view
		 */
		void onScrollStart(WheelView wheel);

		/**
		 * Scrolling ends
		 * 
		 * @param wheel
		 *            the wheel view
		 */
		void onScrollEnd(WheelView wheel);
	}

	/**
	 * City Wheel Adapter
	 */
	public class CityWheelAdapter implements WheelAdapter {
		private final List<String> items;

		/**
		 * Constructor
		 * 
		 * @param items
		 *            the adapter items
		 */
		public CityWheelAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public String getItem(int index) {
			// Out-of-range indexes give null instead of throwing.
			if (index >= 0 && index < getItemsCount()) {
				return items.get(index);
			}
			return null;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public int getMaxLength() {
			// The longest item in characters, 0 when the list is empty.
			int maxLength = 0;
			for (String s : items) {
				int length = s.length();
				if (length > maxLength) {
					maxLength = length;
				}
			}
			return maxLength;
		}
	}

	private class ProvinceChangeListener implements BirthDatePickerDialog.OnWheelChangedListener {
		@Override
		public void onChanged(WheelView wheel, int oldAtIndex,
				int newAtIndex) {
			// The new province's cities go into the shared list, and the city wheel goes back to
			// the top.
			cityHelper.loadCities(context.getResources(),
					newAtIndex, cities);
			cityWheel.setAdapter(cityAdapter);
			cityWheel.setCurrentItem(0);
		}
	}

	/**
	 * City Selection Listener
	 */
	public static interface CitySelectListener {
		/**
		 * Called when city is selected
		 * 
		 * @param province
		 *            province
		 * @param city
		 *            city
		 */
		void onCitySelected(String province, String city);
	}
}
