/*
 * Runs a screen where the user picks an ID type from a spinner, enters an ID number and an
 * 8-character phone number, requests a verification code and then submits all four values to bind
 * a card. ID types are read first from a local cache under the key "iamfriends_credentials" and
 * then refreshed from the server, which also rewrites or clears that cache. Text-change streams
 * decide when the two buttons are enabled, and a checkbox controls whether the phone and code
 * fields may take focus. A countdown locks the code button after a successful request, and
 * subscriptions are added as disposables or bound to the DESTROY event.
 */
package mo.gov.iam.iamfriends.activity;

import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.api.RequestData;
import mo.gov.iam.iamfriends.api.ResponseData;
import mo.gov.iam.iamfriends.api.ResponseEmptyData;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.model.Credential;

import app.api2.CardApi;
import app.api2.LanguageUtils2;
import app.rx.EventBus;
import app.event.data.EventMessage;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.cache.CacheManager;
import app.dialog.DialogUtils;
import app.util.ToastUtil;
import app.log.AppLogger;
import app.util.ValidationUtils;

public class BindCardActivity extends CustomActivity {

    @BindView(R.id.idTypeSpinner)
    public AppCompatSpinner idTypeSpinner;
    @BindView(R.id.edit_id)
    public AppCompatEditText idEditText;
    @BindView(R.id.edit_phone)
    public AppCompatEditText phoneEditText;
    @BindView(R.id.edit_code)
    public AppCompatEditText codeEditText;
    @BindView(R.id.btn_getcode)
    public FancyButton getcodeButton;
    @BindView(R.id.btn_submit)
    public FancyButton submitButton;
    @BindView(R.id.checkbox)
    public AppCompatCheckBox checkBox;
    @BindView(R.id.textview_teamsof)
    public AppCompatTextView teamsTextView;

    /**
     * Static, so every instance shares it; it is both the number of ticks startCountdown takes and
     * the value its labels count down from, so 60 gives labels 59 down to 0.
     */
    public static int countdownSeconds = 60;

    public CredentialAdapter credentialAdapter;
    /**
     * Stays null until the spinner reports a non-null item; requestVerificationCode and bindCard
     * fall back to the adapter's first entry while it is still null.
     */
    public Credential selectedCredential;

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.activity_iamfriends_bindcard, getString(R.string.iamfriends_bindcard));
    }

    @Override
    public void bindViews() {
        super.bindViews();

        // The terms string is parsed as HTML so its links can be turned into in-app dialogs
        // instead of real links.
        setLinkifiedText(teamsTextView, getString(R.string.iamfriends_terms_of));

        credentialAdapter = new CredentialAdapter();
        idTypeSpinner.setAdapter(credentialAdapter);

        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Credential credential = credentialAdapter.getItem(position);
                // A null item leaves the previous selection in place rather than clearing it.
                if ( credential != null ) {
                    selectedCredential = credential;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // Both buttons start disabled; the text streams below enable them once the inputs qualify.
        getcodeButton.setEnabled(false);
        submitButton.setEnabled(false);

        // ID numbers always start with "M"
        addDisposable(RxTextView.textChanges(idEditText).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                String id = charSequence.toString();
                // Writing the prefixed text fires this stream again, but the new text passes the
                // check, so it settles after one rewrite; typing "1" into an empty field becomes
                // "M1".
                if ( ! id.startsWith("M") ) {
                    idEditText.setText("M" + id);
                }
            }
        }));

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking the terms box drops focus from both gated fields, so further typing
                // does not land in them.
                if ( ! isChecked ) {
                    phoneEditText.clearFocus();
                    codeEditText.clearFocus();
                }
            }
        });

        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The phone field keeps focus only while the terms box is ticked; otherwise the
                // tip toast is shown and focus is released at once.
                if ( hasFocus ) {
                    if ( ! checkBox.isChecked() ) {
                        ToastUtil.show(getString(R.string.iamfriends_terms_tip));
                        phoneEditText.clearFocus();
                    }
                }
            }
        });

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same gate as the phone field, applied to the code field.
                if ( hasFocus ) {
                    if ( ! checkBox.isChecked() ) {
                        ToastUtil.show(getString(R.string.iamfriends_terms_tip));
                        codeEditText.clearFocus();
                    }
                }
            }
        });

        addDisposable(RxTextView.textChanges(phoneEditText).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                String phone = charSequence.toString().trim();
                // Enabled only when the trimmed phone text is exactly 8 characters, so 7 leaves it
                // off and 8 turns it on; startCountdown also toggles this button, so both write
                // the same state.
                getcodeButton.setEnabled(! TextUtils.isEmpty(phone) && phone.length() == 8);
            }
        }));

        // combineLatest re-evaluates whenever either field changes, pairing it with the latest
        // value of the other; RxBinding's textChanges emits the current text on subscription, so a
        // result arrives at once.
        addDisposable(io.reactivex.Observable.combineLatest(RxTextView.textChanges(phoneEditText), RxTextView.textChanges(codeEditText), new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence phoneCharSequence, CharSequence codeCharSequence) throws Exception {
                String phone = phoneCharSequence.toString().trim();
                // Same 8-character rule as the code button; the code only has to be non-empty
                // here, and its format is not checked.
                if ( TextUtils.isEmpty(phone) || phone.length() != 8 ) {
                    return false;
                }

                String code = codeCharSequence.toString().trim();
                return ! TextUtils.isEmpty(code);
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enabled) throws Exception {
                submitButton.setEnabled(enabled);
            }
        }));

        // throttleFirst passes the first tap and drops further taps for 2 seconds, so a double tap
        // sends one request.
        addDisposable(RxView.clicks(getcodeButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                requestVerificationCode();
            }
        }));

        addDisposable(RxView.clicks(submitButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                bindCard();
            }
        }));
    }

    @Override
    public void loadData() {
        // Cached ID types are shown first, then the server is asked for a fresh list.
        loadCachedCredentials();
    }

    public final void setLinkifiedText(AppCompatTextView textView, String ori) {
        // Html.fromHtml turns anchor tags in the resource into URLSpan objects, whose URL text is
        // later matched against "terms" and "privacy".
        Spanned spanned = Html.fromHtml(ori);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] oldSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
        // Each URLSpan is swapped for a ClickableSpan, so a tap opens an in-app dialog instead of
        // acting on the href.
        for (URLSpan span : oldSpans) {
            makeSpanClickable(spannableStringBuilder, span);
        }

        textView.setText(spannableStringBuilder);
        // LinkMovementMethod routes taps on the text to the ClickableSpan handlers; without it the
        // spans only change the look.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void makeSpanClickable(SpannableStringBuilder builder, URLSpan span) {
        // The replacement span reuses the old span's start, end and flags, so it covers exactly
        // the text the link covered.
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // 处理超链接的点击逻辑
                if ( view instanceof TextView ) {
                    TextView tv = (TextView) view;
                    // A transparent highlight hides the tint that LinkMovementMethod draws over a
                    // tapped link.
                    tv.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
                }

                // Only the URLs "terms" and "privacy" are handled; a tap on any other link does
                // nothing.
                if ( TextUtils.equals(span.getURL(), "terms") ) {
                    showTermsOfUse();
                } else if ( TextUtils.equals(span.getURL(), "privacy") ) {
                    showPrivacyPolicy();
                }
            }

            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(context, R.color.colorPrimary)); // 设置超链接的颜色
                ds.setUnderlineText(false); // 去除超链接的下划线
                ds.clearShadowLayer();
            }
        };
        // The new span is set before the old one is removed, and both use positions read before
        // either change.
        builder.setSpan(clickable, start, end, flags);
        builder.removeSpan(span);
    }

    public final void showTermsOfUse() {
        DialogUtils.show(this, "查看使用條款");
    }

    public final void showPrivacyPolicy() {
        DialogUtils.show(this, "查看隱私政策");
    }

    public class CredentialAdapter extends BaseAdapter implements SpinnerAdapter {

        /**
         * Owned by the adapter; setCredentials copies entries into it rather than keeping the
         * caller's list.
         */
        public List<Credential> credentials = new ArrayList<>();

        public void setCredentials(List<Credential> credentials) {
            // Clearing before addAll replaces the contents, so an empty input empties the spinner,
            // which showIdTypeRequiredDialog then treats as having no ID types.
            this.credentials.clear();
            this.credentials.addAll(credentials);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return credentials.size();
        }

        @Override
        public Credential getItem(int position) {
            return position > getCount() ? null : credentials.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View idTypeView = inflater.inflate(R.layout.iamfriends_idtype_item, parent, false);
            TextView labelTextView = idTypeView.findViewById(R.id.textview);
            labelTextView.setText(credentials.get(position).getLocalizedName());
            return labelTextView;
        }
    }

    public final void requestVerificationCode() {
        String idNumber = idEditText.getText().toString().trim();
        String phoneNumber = phoneEditText.getText().toString().trim();

        // Because the ID field is always prefixed with "M", a length under 2 means nothing was
        // typed after the prefix.
        if ( idNumber.length() < 2 ) {
            ToastUtil.show(this, getString(R.string.iamfriends_register_id_error));
            idEditText.requestFocus();
            return;
        }

        // An empty phone and an invalid phone get different messages, and both return focus to the
        // phone field.
        if ( TextUtils.isEmpty(phoneNumber) ) {
            ToastUtil.show(this, getString(R.string.iamfriends_register_phone_required));
            phoneEditText.requestFocus();
            return;
        }

        if ( ! ValidationUtils.isValidMemberNumber(phoneNumber) ) {
            ToastUtil.show(this, getString(R.string.iamfriends_register_phone_error));
            phoneEditText.requestFocus();
            return;
        }

        // 默认选中第一个
        if ( selectedCredential == null && credentialAdapter.getCount() > 0 ) {
            selectedCredential = credentialAdapter.getItem(0);
        }

        // With no ID types loaded at all, the dialog offers a reload or closes the screen, and the
        // toast explains why nothing was sent.
        if ( selectedCredential == null ) {
            showIdTypeRequiredDialog();
            ToastUtil.show(this, getString(R.string.iamfriends_register_idtype_required));
            return;
        }

        showLoading("");
        RequestData.ValidateCard card = new RequestData.ValidateCard(selectedCredential, idNumber, phoneNumber);
        // The request carries the credential, ID and phone plus the current language code; it runs
        // on the IO scheduler, reports on the main thread and is dropped when the activity is
        // destroyed.
        ApiClient.getInstance().createAuthService(CardApi.class).validateCard(card, LanguageUtils2.getLanguageCode())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResponseCallback<ResponseEmptyData>() {
                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException exception) {
                        AppLogger.error(tag, "validate" , exception);

                        String msg = exception.message;
                        // The server's message is preferred; the generic failure text is used only
                        // when that message is null or empty.
                        ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.iamfriends_register_getcode_fail) : msg);
                    }

                    @Override
                    public void onFinish() {
                        // The loading overlay is hidden in the finish hook rather than in each
                        // branch.
                        hideLoading();
                    }

                    @Override
                    public void onResponse(ResponseEmptyData responseData) {
                        if (responseData.success) {
                            // The countdown starts only when the success flag is set; a response
                            // without it just shows its message.
                            startCountdown();
                            ToastUtil.show(getString(R.string.iamfriends_register_getcode_success));
                        } else {
                            String msg = responseData.message;
                            ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.iamfriends_register_getcode_fail) : msg);
                        }
                    }
                });
    }

    public final void loadCachedCredentials() {
        // This overlay is hidden as soon as a usable cached list arrives, or else in
        // fetchCredentials' finish hook.
        showLoading("");
        CacheManager.readData("iamfriends_credentials").compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if ( ! TextUtils.isEmpty(s) ) {
                            List<Credential> credentials = null;
                            try {
                                credentials = new Gson().fromJson(s, new TypeToken<List<Credential>>(){}.getType());
                            } catch (JsonParseException e) {
                                // An unreadable entry falls through to the server fetch below.
                            }
                            // A cached list is used only when the text parses into a non-empty
                            // list; blank text, a parse failure or an empty list leave the spinner
                            // as it was.
                            if ( credentials != null && ! credentials.isEmpty() ) {
                                credentialAdapter.setCredentials(credentials);
                                hideLoading();
                            }
                        }

                        // 尝试从服务器下载
                        fetchCredentials();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed cache read also falls back to the server.
                        fetchCredentials();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public final void fetchCredentials() {
        ApiClient.getInstance().createAuthService(CardApi.class).fetchCredentials()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(BindCardActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResponseCallback<ResponseData<List<Credential>>>() {
                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException exception) {
                        AppLogger.error(tag, "getCredentials" , exception);
                    }

                    @Override
                    public void onFinish() {
                        // showIdTypeRequiredDialog returns at once when the adapter has entries,
                        // so the dialog appears only if neither the cache nor the server filled
                        // the spinner.
                        showIdTypeRequiredDialog();
                        hideLoading();
                    }

                    @Override
                    public void onResponse(ResponseData<List<Credential>> responseData) {
                        // A successful response with a list replaces both the spinner contents and
                        // the cache; a failed flag or null details keep whatever the cache
                        // supplied.
                        if (responseData.success) {
                            if ( responseData.details != null ) {
                                credentialAdapter.setCredentials(responseData.details);
                                saveCredentialsToCache(responseData.details);
                            }
                        }
                    }
                });
    }

    public final void saveCredentialsToCache(List<Credential> credentials) {
        // An empty server list removes the cache entry; a non-empty one is stored as its JSON
        // array under the same key that loadCachedCredentials reads.
        if ( credentials.isEmpty() ) {
            CacheManager.removeData("iamfriends_credentials").compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CacheManager.EmptyObserver());
        } else {
            CacheManager.writeData("iamfriends_credentials", new Gson().toJson(credentials)).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CacheManager.EmptyObserver());
        }
    }

    public final void showIdTypeRequiredDialog() {

        // Returns early whenever ID types are present, so callers can invoke it without checking
        // first.
        if ( credentialAdapter.getCount() > 0 ) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled, so the user must choose: confirm reloads the cache and
        // server through loadCachedCredentials, while cancel closes the screen.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.iamfriends_idtype_message);
        alertDialog.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loadCachedCredentials();
                    }

                });
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.show();
    }

    public final void bindCard() {

        String idNumber = idEditText.getText().toString().trim();
        String phoneNumber = phoneEditText.getText().toString().trim();
        String verificationCode = codeEditText.getText().toString().trim();

        // Same checks as requestVerificationCode, plus a non-empty code; each failure shows a
        // toast, focuses the field and returns before any request is made.
        if ( idNumber.length() < 2 ) {
            ToastUtil.show(this, getString(R.string.iamfriends_register_id_error));
            idEditText.requestFocus();
            return;
        }

        if ( TextUtils.isEmpty(phoneNumber) ) {
            ToastUtil.show(this, getString(R.string.iamfriends_register_phone_required));
            phoneEditText.requestFocus();
            return;
        }

        if ( ! ValidationUtils.isValidMemberNumber(phoneNumber) ) {
            ToastUtil.show(this, getString(R.string.iamfriends_register_phone_error));
            phoneEditText.requestFocus();
            return;
        }

        if ( TextUtils.isEmpty(verificationCode) ) {
            ToastUtil.show(this, getString(R.string.iamfriends_register_code_required));
            codeEditText.requestFocus();
            return;
        }

        // 默认选中第一个
        if ( selectedCredential == null && credentialAdapter.getCount() > 0 ) {
            selectedCredential = credentialAdapter.getItem(0);
        }

        if ( selectedCredential == null ) {
            showIdTypeRequiredDialog();
            ToastUtil.show(this, getString(R.string.iamfriends_register_idtype_required));
            return;
        }

        showLoading("");
        // The bind request adds the typed verification code to the three values used for the code
        // request.
        RequestData.BindCard card = new RequestData.BindCard(selectedCredential, idNumber, phoneNumber, verificationCode);
        AppLogger.info(tag, card.toString());
        ApiClient.getInstance().createAuthService(CardApi.class).bindCard(card)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(BindCardActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResponseCallback<ResponseData<List<CardInfo>>>() {
                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException exception) {
                        AppLogger.error(tag, "bindCard" , exception);

                        String msg = exception.message;
                        ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.iamfriends_register_bind_fail) : msg);
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(ResponseData<List<CardInfo>> responseData) {
                        if (responseData.success) {
                            ToastUtil.show(getString(R.string.iamfriends_register_bind_success));
                            // Listeners on the event bus learn that the card list changed before
                            // this screen closes.
                            EventBus.getInstance().post(new EventMessage(EventCode.IAMFRIENDS_CARD_UPDATED));

                            // The screen closes 500 ms after success, with the success toast
                            // already shown.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        } else {
                            String msg = responseData.message;
                            // The server's message is shown when present, otherwise the generic
                            // bind failure text.
                            if ( TextUtils.isEmpty(msg) ) {
                                ToastUtil.show(getString(R.string.iamfriends_register_bind_fail));
                            } else {
                                ToastUtil.show(msg);
                            }
                        }
                    }
                });
    }

    public final void startCountdown() {
        // interval emits 0, 1, 2 and so on one second apart; take stops after countdownSeconds
        // ticks, and the map turns tick n into countdownSeconds-(n+1), so with 60 the labels run
        // 59, 58 down to 0, the first after one second.
        io.reactivex.Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .take(countdownSeconds)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return countdownSeconds - (aLong + 1);
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Zero is the final tick: the code button and phone field are unlocked and
                        // the label is restored.
                        if ( aLong == 0 ) {
                            getcodeButton.setEnabled(true);
                            getcodeButton.setText(context.getString(R.string.iamfriends_getcode));
                            phoneEditText.setEnabled(true);
                        } else {
                            // The lock is applied on the first tick, while the button is still
                            // enabled; later ticks only update the remaining seconds, and the
                            // disabled phone field keeps the number fixed during the countdown.
                            if ( getcodeButton.isEnabled() ) {
                                getcodeButton.setEnabled(false);
                                phoneEditText.setEnabled(false);
                            }
                            getcodeButton.setText(String.format(context.getString(R.string.iamfriends_getcode_remain), aLong.toString()));
                        }
                    }
                });
    }
}
