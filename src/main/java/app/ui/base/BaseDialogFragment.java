/*
 * Base for dialog fragments that build their own Dialog from subclass hooks. onCreateDialog runs a
 * fixed order: setupDialog creates the dialog with layout, theme and cancel rules, bindViews binds
 * ButterKnife to it, setupWindow sets gravity, full width and wrapped height, then arguments,
 * views and events. bindViews needs the content view set first, and every later step reads the
 * shared dialog field. onDestroyView sets that field back to null.
 */
package app.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;

import com.trello.rxlifecycle3.components.support.RxDialogFragment;

import mo.gov.iam.friend.R;

public abstract class BaseDialogFragment extends RxDialogFragment {
	public String tagName = BaseDialogFragment.class.getSimpleName();
	public Dialog dialog;

	/**
	 * dialog 的 gravity
	 */
	public abstract int getGravity();

	/**
	 * dialog 的主题，<=0 时使用默认主题
	 */
	public abstract int getThemeResId();

	@LayoutRes
	public abstract int getLayoutId();

	public abstract void initArguments(Bundle arguments);

	public boolean isDialogCancelable() {
		return true;
	}

	public abstract void initViews();

	public void bindEvents() {

	}

	/**
	 * 创建dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// tagName becomes the runtime subclass name, replacing the base class name given at field
		// setup.
		tagName = getClass().getSimpleName();

		setupDialog();
		bindViews();
		setupWindow();
		handleArguments();
		initViews();
		bindEvents();
		// Keeps this fragment instance across configuration changes.
		setRetainInstance(true);
		return dialog;
	}

	public void bindViews() {
		ButterKnife.bind(this, dialog);
	}

	public void handleArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			initArguments(arguments);
		}
	}

	public void setupDialog() {
		int layoutRes = getLayoutId();
		if (layoutRes <= 0) {
			dismiss();
		}
		int theme = getThemeResId();
		// A theme id of 0 makes Dialog use its default theme.
		if (theme <= 0) {
			theme = 0;
		}
		dialog = new Dialog(getActivity(), theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.setContentView(layoutRes);
		dialog.setCancelable(isDialogCancelable());
		// The same flag controls both the back key and a touch outside the dialog.
		dialog.setCanceledOnTouchOutside(isDialogCancelable());
	}

	public void setupWindow() {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = getGravity();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

	}

	@Override
	public void onDestroyView() {
		dialog = null;
		super.onDestroyView();
	}
}
