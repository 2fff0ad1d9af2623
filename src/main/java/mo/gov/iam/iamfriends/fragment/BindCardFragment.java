/*
 * Drives a bind-card form. The spinner is filled from a local cache and then from the server, text
 * watchers enable the code and bind buttons, and throttled clicks start the code request or the
 * bind. Both network actions run checkInput first, which may fill selectedCredential with the
 * first listed type, and then send a RequestData body. A successful code request locks the phone
 * field and code button for a countdown. A successful bind stores the first returned card as the
 * main card, refreshes the cards and returns to the card list through the event bus. The progress
 * dialog shown before a request is hidden in that request's callbacks, or, for a successful bind,
 * only after the card refresh.
 */
package mo.gov.iam.iamfriends.fragment;

import android.content.Context;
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
import androidx.appcompat.widget.AppCompatButton;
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
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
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

import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.api.RequestData;
import mo.gov.iam.iamfriends.api.ResponseData;
import mo.gov.iam.iamfriends.api.ResponseEmptyData;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.event.HeaderEvent;
import mo.gov.iam.iamfriends.model.AppPrivacy;
import mo.gov.iam.iamfriends.model.Credential;

import app.api2.CardApi;
import app.api2.LanguageUtils2;
import app.cache.CacheManager;
import app.card.CardRepository;
import app.event.data.EventMessage;
import app.log.AppLogger;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.rx.EventBus;
import app.ui.fragment.BaseFragment;
import app.util.ToastUtil;
import app.util.ValidationUtils;

/**
 * The bind-card form shown in the card header of IAMHomeActivity in place of the card list: the
 * user picks a credential type, enters the ID number and the 8-digit phone, requests an SMS code
 * (60 s countdown) and binds. Binding or cancelling posts HeaderEvent SHOW_CARD_LIST, on which
 * HomeHeaderFragment shows the card list again.
 */
public class BindCardFragment extends BaseFragment {

    @BindView(R.id.tv_title)
    public AppCompatTextView titleTextView;
    @BindView(R.id.idTypeSpinner)
    public AppCompatSpinner idTypeSpinner;
    @BindView(R.id.edit_id)
    public AppCompatEditText idEditText;
    @BindView(R.id.checkbox)
    public AppCompatCheckBox checkBox;
    @BindView(R.id.textview_teamsof)
    public AppCompatTextView teamTextView;
    @BindView(R.id.edit_phone)
    public AppCompatEditText phoneEditText;
    @BindView(R.id.btn_getcode)
    public FancyButton getCodeButton;
    @BindView(R.id.edit_code)
    public AppCompatEditText codeEditText;
    @BindView(R.id.btn_bind)
    public AppCompatButton bindButton;
    @BindView(R.id.btn_cancel)
    public AppCompatButton cancelButton;

    /**
     * Length of the resend countdown in seconds.
     */
    public static int countdownSeconds = 60;

    /**
     * Replaced on every init, so a reused fragment shows no types until the cache or the server
     * fills it.
     */
    public CredentialAdapter credentialAdapter;
    /**
     * The credential type sent in both requests; set by the spinner listener or defaulted in
     * checkInput, and null until one of those runs.
     */
    public Credential selectedCredential;

    public BindCardFragment() {
        // Hands the form's layout id to the base class.
        super(R.layout.fragment_iamfriends_bindcard);
    }

    @Override
    public void init() {
        titleTextView.setText(R.string.iamfriends_bindcard);
        setLinkifiedText(teamTextView, getString(R.string.iamfriends_terms_of));

        // A reused fragment starts over with an empty form.
        selectedCredential = null;
        credentialAdapter = new CredentialAdapter();
        idTypeSpinner.setAdapter(credentialAdapter);
        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null past the end of the list, so a stale position leaves the
                // previous selection in place.
                Credential credential = credentialAdapter.getItem(position);
                if ( credential != null ) {
                    selectedCredential = credential;
                }
            }

            // Keeps the previous selectedCredential; checkInput falls back to the first entry
            // while it is still null.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loading starts only after the adapter is attached, so the cached or fetched types land
        // in the spinner.
        loadCachedCredentials();
    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        // Both buttons start disabled until the watchers below see a usable phone, and for binding
        // a code.
        getCodeButton.setEnabled(false);
        bindButton.setEnabled(false);

        // ID numbers always start with "M"
        addDisposable(RxTextView.textChanges(idEditText).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                String id = charSequence.toString();
                if ( ! id.startsWith("M") ) {
                    idEditText.setText("M" + id);
                    // setText resets the cursor, so it is moved back to the end of the text.
                    idEditText.setSelection(idEditText.length());
                }
            }
        }));

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the terms takes focus away from both gated fields, so an edit in
                // progress stops.
                if ( ! isChecked ) {
                    phoneEditText.clearFocus();
                    codeEditText.clearFocus();
                }
            }
        });

        // Shared by the phone and code fields; the toast and clearFocus run each time either gains
        // focus while the box is unchecked.
        View.OnFocusChangeListener termsFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Neither field can be edited until the terms are accepted.
                if ( hasFocus && ! checkBox.isChecked() ) {
                    ToastUtil.show(getString(R.string.iamfriends_terms_tip));
                    v.clearFocus();
                }
            }
        };
        phoneEditText.setOnFocusChangeListener(termsFocusListener);
        codeEditText.setOnFocusChangeListener(termsFocusListener);

        addDisposable(RxTextView.textChanges(phoneEditText).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                String phone = charSequence.toString().trim();
                // Exactly 8 characters after trimming enables the button: "1234567" leaves it off
                // and "12345678" turns it on. The number format is checked later, in checkInput.
                getCodeButton.setEnabled(! TextUtils.isEmpty(phone) && phone.length() == 8);
            }
        }));

        // combineLatest waits for one value from each field, which textChanges gives on subscribe,
        // then re-evaluates on every edit of either. Binding needs an 8-character phone and a
        // non-blank code.
        addDisposable(Observable.combineLatest(RxTextView.textChanges(phoneEditText), RxTextView.textChanges(codeEditText), new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence phoneCharSequence, CharSequence codeCharSequence) throws Exception {
                String phone = phoneCharSequence.toString().trim();
                if ( TextUtils.isEmpty(phone) || phone.length() != 8 ) {
                    return false;
                }

                String code = codeCharSequence.toString().trim();
                return ! TextUtils.isEmpty(code);
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enabled) throws Exception {
                bindButton.setEnabled(enabled);
            }
        }));

        // throttleFirst passes the first tap and drops further taps for 2 seconds, so a double tap
        // sends one request.
        addDisposable(RxView.clicks(getCodeButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                requestVerificationCode();
            }
        }));

        addDisposable(RxView.clicks(bindButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                bindCard();
            }
        }));

        // Cancel returns to the card list without sending anything typed in the form.
        addDisposable(RxView.clicks(cancelButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.SHOW_CARD_LIST));
            }
        }));
    }

    /**
     * Swaps every link of the HTML text for an in-app span: "terms" and "privacy" open the
     * portal's terms of use and privacy policy.
     */
    public final void setLinkifiedText(AppCompatTextView textView, String ori) {
        // Html.fromHtml turns each anchor into a URLSpan whose getURL is the href value.
        Spanned spanned = Html.fromHtml(ori);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        // The array is taken before any change, so spans can be swapped in the builder while
        // looping over it.
        URLSpan[] oldSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : oldSpans) {
            makeSpanClickable(spannableStringBuilder, span);
        }

        textView.setText(spannableStringBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void makeSpanClickable(SpannableStringBuilder builder, URLSpan span) {
        // Start, end and flags are read before the URLSpan is removed, since getSpanStart returns
        // -1 once a span is gone. The new span must cover the same range with the same flags.
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // Clears the tap highlight that LinkMovementMethod draws behind the link.
                if ( view instanceof TextView ) {
                    ((TextView) view).setHighlightColor(ContextCompat.getColor(view.getContext(), android.R.color.transparent));
                }

                // Only the targets "terms" and "privacy" do anything. Any other link does nothing
                // on tap, since the URLSpan that would open it is removed.
                if ( TextUtils.equals(span.getURL(), "terms") ) {
                    showPortalText(ApiClient.getInstance().createAuthService(CardApi.class).fetchAppTerms(LanguageUtils2.getLanguageCode()));
                } else if ( TextUtils.equals(span.getURL(), "privacy") ) {
                    showPortalText(ApiClient.getInstance().createAuthService(CardApi.class).fetchPrivacyPolicy(LanguageUtils2.getLanguageCode()));
                }
            }

            // Draws the link in the primary colour with no underline or shadow, in place of the
            // default link look.
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        builder.setSpan(clickable, start, end, flags);
        builder.removeSpan(span);
    }

    /**
     * Shows the content of the portal's XML answer (AppPrivacy) as HTML in a dialog.
     */
    public final void showPortalText(Observable<String> source) {
        // The progress dialog stays up until onFinish.
        showProgressDialog("");
        // Because of subscribeOn, the XML parsing in map runs on the io thread, and only the
        // parsed AppPrivacy reaches the main thread.
        source.map(new Function<String, AppPrivacy>() {
                    @Override
                    public AppPrivacy apply(String xml) throws Exception {
                        return AppPrivacy.parseXml(xml);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ResponseCallback<AppPrivacy>() {
                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException exception) {
                        AppLogger.error(LOG_TAG, "portal", exception);
                        ToastUtil.show(exception.message);
                    }

                    @Override
                    public void onFinish() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(AppPrivacy appPrivacy) {
                        // An answer with no content shows a generic error toast instead of an
                        // empty dialog.
                        if ( TextUtils.isEmpty(appPrivacy.getContent()) ) {
                            ToastUtil.show(getString(R.string.error_Unknown));
                            return;
                        }
                        new AlertDialog.Builder(mActivity)
                                .setMessage(Html.fromHtml(appPrivacy.getContent()))
                                .setPositiveButton(R.string.confirm, null)
                                .show();
                    }
                });
    }

    /**
     * Spinner adapter over the credential list; setCredentials replaces the contents.
     */
    public class CredentialAdapter extends BaseAdapter implements SpinnerAdapter {

        /**
         * The adapter keeps its own list, and setCredentials copies the entries in, so later
         * changes to the caller's list leave the spinner as it is.
         */
        public List<Credential> credentials = new ArrayList<>();

        public void setCredentials(List<Credential> credentials) {
            // Clearing first means an empty argument empties the spinner; a null argument would
            // throw from addAll, so both callers check for null first.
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
            // Returns null at or past the end instead of throwing; the selection listener and
            // checkInput rely on this.
            return position >= getCount() ? null : credentials.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View idTypeView = inflater.inflate(R.layout.iamfriends_idtype_item, parent, false);
            TextView labelTextView = idTypeView.findViewById(R.id.textview);
            // Each row shows the credential's localized name.
            labelTextView.setText(credentials.get(position).getLocalizedName());
            return labelTextView;
        }
    }

    /**
     * Validates the ID, the phone and the credential type, then asks the server to send the SMS
     * code; on success the countdown starts.
     */
    public final void requestVerificationCode() {
        String idNumber = idEditText.getText().toString().trim();
        String phoneNumber = phoneEditText.getText().toString().trim();

        // checkInput shows its own toast and sets focus, so this caller just returns.
        if ( ! checkInput(idNumber, phoneNumber) ) {
            return;
        }

        showProgressDialog("");
        // Each value ends up in a one-element list inside ValidateCard.
        RequestData.ValidateCard card = new RequestData.ValidateCard(selectedCredential, idNumber, phoneNumber);
        // Results are delivered on the main thread and dropped after DESTROY_VIEW.
        ApiClient.getInstance().createAuthService(CardApi.class).validateCard(card, LanguageUtils2.getLanguageCode())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ResponseCallback<ResponseEmptyData>() {
                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException exception) {
                        AppLogger.error(LOG_TAG, "validate" , exception);

                        String msg = exception.message;
                        // A blank server message falls back to the local code-failure text.
                        ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.iamfriends_register_getcode_fail) : msg);
                    }

                    @Override
                    public void onFinish() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(ResponseEmptyData responseData) {
                        // Only a success flag starts the countdown; a failure leaves the button
                        // enabled for another try.
                        if (responseData.success) {
                            startCountdown();
                            ToastUtil.show(getString(R.string.iamfriends_register_getcode_success));
                        } else {
                            String msg = responseData.message;
                            ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.iamfriends_register_getcode_fail) : msg);
                        }
                    }
                });
    }

    /**
     * The checks shared by the code request and the bind; the first credential is taken when none
     * was picked.
     */
    public final boolean checkInput(String idNumber, String phoneNumber) {
        // The watcher forces the "M" prefix, so a length under 2 means nothing was typed after it:
        // "M" fails this check and "M1" passes.
        if ( idNumber.length() < 2 ) {
            ToastUtil.show(getString(R.string.iamfriends_register_id_error));
            idEditText.requestFocus();
            return false;
        }

        // Checks run in order and stop at the first failure, which gets one toast and focus on the
        // field at fault.
        if ( TextUtils.isEmpty(phoneNumber) ) {
            ToastUtil.show(getString(R.string.iamfriends_register_phone_required));
            phoneEditText.requestFocus();
            return false;
        }

        // An 8-character phone that isValidMemberNumber rejects still stops here, even though the
        // watchers enabled the buttons.
        if ( ! ValidationUtils.isValidMemberNumber(phoneNumber) ) {
            ToastUtil.show(getString(R.string.iamfriends_register_phone_error));
            phoneEditText.requestFocus();
            return false;
        }

        // 默认选中第一个
        if ( selectedCredential == null && credentialAdapter.getCount() > 0 ) {
            selectedCredential = credentialAdapter.getItem(0);
        }

        // Reached only when the adapter is empty too, so both the retry dialog and a toast appear.
        if ( selectedCredential == null ) {
            showIdTypeRequiredDialog();
            ToastUtil.show(getString(R.string.iamfriends_register_idtype_required));
            return false;
        }
        return true;
    }

    /**
     * Shows cached credential types at once, then always refreshes them from the server.
     */
    public final void loadCachedCredentials() {
        // The dialog is hidden by a usable cache entry or by fetchCredentials' onFinish, whichever
        // comes first.
        showProgressDialog("");
        CacheManager.readData("iamfriends_credentials").compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // A blank entry, unparsable JSON or an empty list leaves the adapter and
                        // the dialog as they are.
                        if ( ! TextUtils.isEmpty(s) ) {
                            List<Credential> credentials = null;
                            try {
                                credentials = new Gson().fromJson(s, new TypeToken<List<Credential>>(){}.getType());
                            } catch (JsonParseException e) {
                                // An unreadable entry falls through to the server fetch below.
                            }
                            if ( credentials != null && ! credentials.isEmpty() ) {
                                credentialAdapter.setCredentials(credentials);
                                hideProgressDialog();
                            }
                        }

                        // Even after a cache hit the server list is requested, and on success it
                        // replaces the cached entries.
                        fetchCredentials();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed cache read goes straight to the server.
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
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ResponseCallback<ResponseData<List<Credential>>>() {
                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException exception) {
                        // A failed fetch only logs; any cached list stays in the spinner.
                        AppLogger.error(LOG_TAG, "getCredentials" , exception);
                    }

                    @Override
                    public void onFinish() {
                        // The empty check runs before the dialog is hidden, so with no cached and
                        // no fetched types the user gets the retry dialog.
                        showIdTypeRequiredDialog();
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(ResponseData<List<Credential>> responseData) {
                        // An empty details list is still applied, which clears the spinner, and
                        // saveCredentialsToCache then removes the cache entry.
                        if (responseData.success && responseData.details != null) {
                            credentialAdapter.setCredentials(responseData.details);
                            saveCredentialsToCache(responseData.details);
                        }
                    }
                });
    }

    public final void saveCredentialsToCache(List<Credential> credentials) {
        // An empty list removes the key instead of writing "[]", so no empty list is stored.
        if ( credentials.isEmpty() ) {
            CacheManager.removeData("iamfriends_credentials")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CacheManager.EmptyObserver());
        } else {
            // These cache writes are not bound to the view's lifetime; EmptyObserver receives
            // their result.
            CacheManager.writeData("iamfriends_credentials", new Gson().toJson(credentials))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CacheManager.EmptyObserver());
        }
    }

    /**
     * Shown when no credential types are available: retry the load, or go back to the card list.
     */
    public final void showIdTypeRequiredDialog() {
        // Skips when types are available or the fragment has no activity to build the dialog with.
        if ( credentialAdapter.getCount() > 0 || mActivity == null ) {
            return;
        }

        // Not cancelable, so the user must choose between retrying and leaving the form.
        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(R.string.iamfriends_idtype_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retrying starts again from the cache and shows the progress dialog
                        // again.
                        loadCachedCredentials();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.SHOW_CARD_LIST));
                    }
                })
                .show();
    }

    /**
     * Binds the card; on success the cards are fetched again, the bound card becomes the main
     * card, and the card list comes back.
     */
    public final void bindCard() {
        String idNumber = idEditText.getText().toString().trim();
        String phoneNumber = phoneEditText.getText().toString().trim();
        String verificationCode = codeEditText.getText().toString().trim();

        if ( ! checkInput(idNumber, phoneNumber) ) {
            return;
        }

        // The code is checked after the shared checks, so an ID or phone error is reported first.
        if ( TextUtils.isEmpty(verificationCode) ) {
            ToastUtil.show(getString(R.string.iamfriends_register_code_required));
            codeEditText.requestFocus();
            return;
        }

        showProgressDialog("");
        // BindCard sends the SMS code in its captcha field, along with the device id read at
        // construction.
        RequestData.BindCard card = new RequestData.BindCard(selectedCredential, idNumber, phoneNumber, verificationCode);
        ApiClient.getInstance().createAuthService(CardApi.class).bindCard(card)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ResponseCallback<ResponseData<List<CardInfo>>>() {
                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException exception) {
                        AppLogger.error(LOG_TAG, "bindCard" , exception);
                        // There is no onFinish here: the dialog is hidden on each failure path
                        // and, on success, only after showCardList's card refresh.
                        hideProgressDialog();

                        String msg = exception.message;
                        ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.iamfriends_register_bind_fail) : msg);
                    }

                    @Override
                    public void onResponse(ResponseData<List<CardInfo>> responseData) {
                        if (responseData.success) {
                            ToastUtil.show(getString(R.string.iamfriends_register_bind_success));
                            if ( responseData.details != null && ! responseData.details.isEmpty() ) {
                                // The first returned card's member number becomes the main card
                                // number; a null or empty list leaves the stored main card
                                // unchanged.
                                CardRepository.saveMainCardNumber(responseData.details.get(0).getMemberNumber());
                            }
                            // Other listeners learn that the cards changed before the form hands
                            // back to the card list.
                            EventBus.getInstance().post(new EventMessage(EventCode.IAMFRIENDS_CARD_UPDATED));
                            showCardList();
                        } else {
                            hideProgressDialog();
                            String msg = responseData.message;
                            ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.iamfriends_register_bind_fail) : msg);
                        }
                    }
                });
    }

    /**
     * Stores the server's card list, then asks HomeHeaderFragment for the card list, which reads
     * the stored cards; a failed refresh still goes back.
     */
    public final void showCardList() {
        // Unlike the other requests in this class, this refresh is not bound to DESTROY_VIEW.
        CardRepository.getInstance().refreshCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Success and failure both hide the dialog and post SHOW_CARD_LIST; the
                    // Boolean result is not used.
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        hideProgressDialog();
                        EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.SHOW_CARD_LIST));
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.error(LOG_TAG, "refreshCards", e);
                        hideProgressDialog();
                        EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.SHOW_CARD_LIST));
                    }
                });
    }

    /**
     * Once a second for countdownSeconds; the button and the phone field stay locked until it ends.
     */
    public final void startCountdown() {
        // Both are locked before the first tick, which arrives after one second.
        getCodeButton.setEnabled(false);
        phoneEditText.setEnabled(false);
        // interval emits 0, 1, 2, … on the io scheduler, and take stops after countdownSeconds
        // ticks.
        Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .take(countdownSeconds)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        // Turns the tick index into seconds left: with 60, index 0 gives 59 and
                        // index 59 gives 0, the last value.
                        return countdownSeconds - (aLong + 1);
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Only the final value 0 restores the label and unlocks both; every
                        // earlier value shows the seconds left.
                        if ( aLong == 0 ) {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(getString(R.string.iamfriends_getcode));
                            phoneEditText.setEnabled(true);
                        } else {
                            // The remaining count is passed as a String into the format resource.
                            getCodeButton.setText(String.format(getString(R.string.iamfriends_getcode_remain), aLong.toString()));
                        }
                    }
                });
    }
}
