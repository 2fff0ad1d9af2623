/*
 * Keeps the local greenDAO card table in step with the card server and holds a few card-related
 * preference values. Local queries select rows by the Main flag, the Binded flag or the member
 * number. Network methods call CardApi through ApiClient, run on the io scheduler and deliver on
 * the main thread, writing the database in between. Main-card binding runs checkMainCardBinding,
 * then bindMainCard, then confirmBindMainCard when the server's card is already bound locally.
 * refreshCards merges the server list into local rows by member key through replaceCards, and
 * showClearCardDialog offers to open the card view.
 */
package app.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.account.AccountConsts;
import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.CardInfoDao;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.iamfriends.activity.IAMHomeActivity;
import mo.gov.iam.iamfriends.api.RequestData;
import mo.gov.iam.iamfriends.api.ResponseData;
import mo.gov.iam.iamfriends.api.ResponseEmptyData;
import mo.gov.iam.iamfriends.domain.CardInfo;

import account.auth.AccountHelper;
import app.account.session.UserManager;
import app.api2.CardApi;
import app.event.data.EventMessage;
import app.log.AppLogger;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.prefs.PrefStore;
import app.rx.EventBus;

public final class CardRepository {

    /**
     * volatile lets a thread that reads a non-null value in getInstance also see the fully
     * constructed object.
     */
    public static volatile CardRepository instance;

    /**
     * Rows whose Main flag is true; the result is empty when no card is marked main.
     */
    public List<CardInfo> loadMainCards() {
        return GreenDaoManager.getInstance().getSession().getCardInfoDao()
                .queryBuilder()
                .where(CardInfoDao.Properties.Main.eq(true))
                .list();
    }

    /**
     * Static, so bindMainCard and showClearCardDialog can call it without the singleton.
     */
    public static List<CardInfo> loadBoundCards(){
        return GreenDaoManager.getInstance().getSession().getCardInfoDao()
                .queryBuilder()
                .where(CardInfoDao.Properties.Binded.eq(true))
                .list();
    }

    /**
     * Rows with Binded false; unbindAllCards sends these to the server and then deletes them.
     */
    public List<CardInfo> loadUnboundCards(){
        return GreenDaoManager.getInstance().getSession().getCardInfoDao()
                .queryBuilder()
                .where(CardInfoDao.Properties.Binded.eq(false))
                .list();
    }

    /**
     * Deletes every row that shares the given card's member number, not just that object; null
     * input does nothing.
     */
    public static void deleteCard(CardInfo cardInfo) {
        if (cardInfo != null) {
            CardInfoDao cardInfoDao = GreenDaoManager.getInstance().getSession().getCardInfoDao();
            String memberNum = cardInfo.getMemberNumber();
            List<CardInfo> queryRawList = cardInfoDao.queryBuilder()
                    .where(CardInfoDao.Properties.MemberNumber.eq(memberNum))
                    .list();
            cardInfoDao.deleteInTx(queryRawList);
        }
    }

    /**
     * Double-checked lazy creation: the second null check inside the lock stops two threads that
     * both passed the first check from each creating an instance.
     */
    public static CardRepository getInstance() {
        if (instance == null) {
            synchronized (CardRepository.class) {
                if (instance == null) {
                    instance = new CardRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Reads false when the key has never been written.
     */
    public boolean isBindDisagree() {
        return PrefStore.getPrefs().getBoolean("CACHE_KEY_TO_BE_BIND_DISAGREE", false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns.
     */
    public void markBindDisagree() {
        PrefStore.getEditor().putBoolean("CACHE_KEY_TO_BE_BIND_DISAGREE", true).commit();
    }

    public void clearBindDisagree() {
        PrefStore.getEditor().putBoolean("CACHE_KEY_TO_BE_BIND_DISAGREE", false).commit();
    }

    /**
     * Runs only for an existing personal account with a cached auth token; in any other case
     * nothing is requested.
     */
    public void checkMainCardBinding(@NonNull BaseActivity activity) { // 查询政府主卡
        if (UserManager.getInstance().hasAccount() && UserManager.getInstance()
                .isPersonal()) {// 只有个人账户
            String bindToken = AccountHelper.getCachedAuthToken(activity, UserManager.getInstance()
                    .getAccount(),UserManager.getInstance().getToken());//获取accessToken
            // A null or empty token ends the check silently, without a log line.
            if (TextUtils.isEmpty(bindToken)){
                return;
            }
            // bindUntilEvent drops the subscription at activity DESTROY, so the callbacks never
            // run on a destroyed activity.
            CardRepository.getInstance().bindMainCard(bindToken)
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new ResponseCallback<Boolean>() {
                        @Override
                        public void onError(int code, ExceptionHandle.ApiException e) {
                            super.onError(code, e);
                            AppLogger.debug("bindIamMainCard", "檢查綁定主卡失敗：" + e.message);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            // True means either the server card was saved locally or the
                            // confirmation succeeded; false comes only from a failed confirmation.
                            if (result){
                                //发送消息，通知卡卡变更。
                                EventBus.getInstance().post(new EventMessage(EventCode.CHECK_BIND_CARD));
                            }
                            AppLogger.debug("bindIamMainCard", "檢查綁定主卡結果：" + result);
                        }
                    });

        }else {
            AppLogger.debug("bindIamMainCard", "檢查綁定主卡結果：" + "!!! NOT");
        }
    }

    /**
     * 绑定和卡主卡
     */
    public Observable<Boolean> bindMainCard(String bindToken) {
        // Calls bindMainCardV2 on the io scheduler and decides in flatMap whether confirmation is
        // needed. Example: local bound cards have member numbers A and B and the server returns B,
        // so row B is marked main, takes the server euid and is saved, and the chain then emits
        // confirmBindMainCard(B)'s result. If the server returns C, the card is saved as a new row
        // and true is emitted.
        return ApiClient.getInstance().createAuthService(CardApi.class)
                .bindMainCardV2(bindToken,CustomApplication.getAppDeviceId(),"ANDROID")//请求绑定和卡接口
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ResponseData<CardInfo>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(ResponseData<CardInfo> response) throws Exception {
                        boolean isMainCard = false;
                        // details may be null; matching is then skipped, saveCard ignores the null
                        // and true is still emitted.
                        CardInfo cardInfo = response.details;
                        AppLogger.debug("bindIamMainCard", "檢查綁定主卡結");
                        if (cardInfo != null) {
                            List<CardInfo> list = loadBoundCards();//本地已绑定的卡
                            if (list.size() > 0) {
                                // Only the first matching row is updated here; confirmBindMainCard
                                // later updates every row of that member.
                                for (CardInfo card : list) {
                                    if (TextUtils.equals(card.getMemberNumber(), cardInfo.getMemberNumber())) {
                                        card.setMain(true);   // 设置主卡
                                        card.setEuid(cardInfo.getEuid());
                                        CardRepository.saveCard(card);
                                        isMainCard = true;
                                        break;
                                    }
                                }
                            }
                        }
                        AppLogger.verbose("bindIamMainCard", " 本地有:" + isMainCard);
                        if (isMainCard){

                            // cardInfo cannot be null here, because isMainCard is set only inside
                            // the null check.
                            return confirmBindMainCard(cardInfo.getMemberNumber());
                        }
                        CardRepository.saveCard(cardInfo);//没有就把政府卡保存到本地
                        return Observable.just(true);
                    }
                }).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * insertOrReplaceInTx overwrites a row with the same primary key instead of adding a
     * duplicate; null is ignored.
     */
    public static void saveCard(CardInfo cardInfo) {
        if (cardInfo != null) {
            GreenDaoManager.getInstance().getSession().getCardInfoDao().insertOrReplaceInTx(cardInfo);
        }
    }


    /**
     * 二次確認綁定政府卡
     */
    public Observable<Boolean> confirmBindMainCard(String memberNumber) {
        // Calls bindMainCardV3. Because observeOn(main) comes before flatMap, the database update
        // below runs on the main thread. Network errors reach the subscriber's onError rather than
        // emitting false.
        return ApiClient.getInstance().createAuthService(CardApi.class)
                .bindMainCardV3(memberNumber,CustomApplication.getAppDeviceId(),"ANDROID")//请求二次绑定和卡接口
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<ResponseEmptyData, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(ResponseEmptyData response)
                            throws Exception {
                        boolean isSuccess = response.success;
                        // On success every row for the member becomes main and bound, written in
                        // one transaction; on failure the rows stay as they are.
                        if (isSuccess) {//二次绑定成功
                            List<CardInfo> list = loadCardsByMemberNumber(memberNumber);//把list更新为主卡
                            for (CardInfo card : list) {
                                card.setMain(true);
                                card.setBinded(true);
                            }
                            GreenDaoManager.getInstance().getSession().getCardInfoDao().insertOrReplaceInTx(list);
                            return Observable.just(true);
                        } else {
                            return Observable.just(false);
                        }

                    }
                });
    }

    public static List<CardInfo> loadCardsByMemberNumber(String memberNumber) {//查询会员card
        return GreenDaoManager.getInstance().getSession().getCardInfoDao()
                .queryBuilder()
                .where(CardInfoDao.Properties.MemberNumber.eq(memberNumber))
                .list();
    }

    /**
     * Clears Main on each main row and writes that locally before asking the server, so the local
     * change stays even if the request fails; errors are only logged.
     */
    public void cancelMainCard() {//取消主卡，设置所有卡为非主卡
        List<CardInfo> cardInfos = loadMainCards();//查询所有主卡
        if (cardInfos == null || cardInfos.size() == 0){
            return;
        }
        String mainCardNumber = "";
        // With several main rows, only the last row's member number survives the loop and is sent
        // to the server.
        for (CardInfo cardInfo : cardInfos){
            cardInfo.setMain(false);
            mainCardNumber = cardInfo.getMemberNumber();
        }
        // An empty member number returns before the write, so the cleared flags are not saved.
        if (TextUtils.isEmpty(mainCardNumber)){
            return;
        }
        GreenDaoManager.getInstance().getSession().getCardInfoDao().insertOrReplaceInTx(cardInfos);
        //请求服务器设置取消主卡
        ApiClient.getInstance().createAuthService(CardApi.class).cancelMainCard(mainCardNumber, CustomApplication.getAppDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<ResponseEmptyData>() {
                    @Override
                    public void onError(int code, ExceptionHandle.ApiException e) {
                        super.onError(code, e);
                        AppLogger.debug("cancelMainCard",e.message);
                    }

                    @Override
                    public void onResponse(ResponseEmptyData response) {
                        AppLogger.verbose("cancelMainCard","主卡取消成功");
                    }
                });
    }

    /**
     * Clears the disagree flag first, even when no cards follow.
     */
    public void unbindAllCards() {
        CardRepository.getInstance().clearBindDisagree();

        List<CardInfo> tobeUnbindAllCards = CardRepository.getInstance().loadUnboundCards();
        if (tobeUnbindAllCards == null || tobeUnbindAllCards.isEmpty()) {
            return;
        }

        // flatMap merges one unbind request per card, so requests can overlap and finish in any
        // order; responses are ignored.
        Observable.fromIterable(tobeUnbindAllCards)
                .flatMap(new Function<CardInfo, Observable<ResponseEmptyData>>() {
                    @Override
                    public Observable<ResponseEmptyData> apply(CardInfo cardInfo) throws Exception {
                        RequestData.UnbindCard unbindCard = new RequestData.UnbindCard(cardInfo.getMemberNumber());
                        return ApiClient.getInstance().createAuthService(CardApi.class).unbindCard(unbindCard);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<ResponseEmptyData>() {
                    @Override
                    public void onResponse(ResponseEmptyData response) {
                    }
                });

        // Runs right after subscribe, on the calling thread, without waiting for any server
        // response.
        GreenDaoManager.getInstance().getSession().getCardInfoDao().deleteInTx(tobeUnbindAllCards);

    }

    /**
     * Epoch milliseconds of the last successful refresh as text, or "0" if none has happened.
     */
    public String getImgSignature() {
        return String.valueOf(PrefStore.getPrefs().getLong("imgSignature", 0));
    }

    public void updateImgSignature() {
        PrefStore.getEditor().putLong("imgSignature", new Date().getTime()).commit();
    }

    /**
     * No scheduler is set here, so the caller picks the threads. Example: device id abc is sent as
     * the body "abc", quotes included.
     */
    public Single<Boolean> refreshCards() {
        Single<ResponseData<List<CardInfo>>> sourceObservable =
                ApiClient.getInstance().createAuthService(CardApi.class)
                        .fetchCardInfo( "\"" + CustomApplication.getAppDeviceId() +"\"");//取得服务器的卡说有数据

        return sourceObservable.flatMap(new Function<ResponseData<List<CardInfo>>, SingleSource<Boolean>>() {
            @Override
            public SingleSource<Boolean> apply(ResponseData<List<CardInfo>> listResponseData) throws Exception {
                // success false becomes an error carrying the server message. A null details list
                // leaves the table untouched, while an empty list wipes it in replaceCards.
                if (listResponseData.success) {
                    updateImgSignature();
                    List<CardInfo> remoteList = listResponseData.details;
                    if (remoteList != null) {
                        replaceCards(remoteList);
                    }
                    return Single.just(true);
                }
                return Single.error(new RuntimeException(listResponseData.message));
            }
        });
    }

    /**
     * Merges by member key. Example: local keys A and B, remote keys B and C; B takes the local
     * row id and euid, C is inserted, A is deleted. If two local rows share a key, only the later
     * one enters the map, so the other is neither matched nor deleted.
     */
    public final void replaceCards(@NonNull List<CardInfo> remoteList) {
        CardInfoDao cardInfoDao = GreenDaoManager.getInstance().getSession().getCardInfoDao();
        if (remoteList.isEmpty()) {
            cardInfoDao.deleteAll();
        } else {
            List<CardInfo> localList = cardInfoDao.loadAll();
            if (localList.isEmpty()) {
                // The table is empty, so a plain insert is enough.
                cardInfoDao.insertInTx(remoteList);
            } else {
                HashMap<String, CardInfo> localMap = new HashMap<>();
                for (CardInfo localCardItem : localList) {
                    localMap.put(localCardItem.getMemberKey(), localCardItem);
                }
                List<CardInfo> upsertList = new ArrayList<>();
                for (CardInfo itemCard : remoteList) {
                    CardInfo localCard = localMap.get(itemCard.getMemberKey());
                    if (localCard == null) {
                        upsertList.add(itemCard);
                    } else {
                        localMap.remove(itemCard.getMemberKey());
                        // Reusing the local id makes insertOrReplace overwrite the existing row
                        // instead of adding a new one.
                        itemCard.setLocalId(localCard.getLocalId());
                        // The euid is kept from the local row, not taken from the server copy.
                        itemCard.setEuid(localCard.getEuid());
                        upsertList.add(itemCard);
                    }
                }

                // Whatever remains in the map is a local card the server no longer lists.
                if (!localMap.isEmpty()) {
                    cardInfoDao.deleteInTx(localMap.values());
                }
                if (!upsertList.isEmpty()) {
                    cardInfoDao.insertOrReplaceInTx(upsertList);
                }
            }
        }
    }

    public static String getMainCardNumber() {
        // Returns an empty string when no main card number has been stored.
        return PrefStore.getPrefs().getString("MAIN_CARD_KEY", "");
    }

    public static void saveMainCardNumber(String mainCardNumber) {
        // Null or empty input is ignored, so this cannot clear the stored number.
        if (!TextUtils.isEmpty(mainCardNumber)){
            PrefStore.getPrefs().edit().putString("MAIN_CARD_KEY", mainCardNumber).commit();
        }
    }

    /**
     * Shows only for the GOV_PERSONAL_SERVICE token type and when at least one card is bound.
     */
    public void showClearCardDialog(Context context, String type) {
        if (!TextUtils.equals(type, AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType())){
            return;
        }
        List<CardInfo> boundCards = CardRepository.loadBoundCards();
        if (boundCards == null || boundCards.isEmpty()) {
            return;
        }

        final MaterialDialog materialDialog = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        DialogCustomViewExtKt.customView(materialDialog, Integer.valueOf(R.layout.dialog_clear_card_layout), null, false, true, false, true);
        // Buttons are looked up once the dialog is shown, after its custom view exists; No and
        // Later only dismiss, and Immediately also opens the home screen on the card view.
        materialDialog.setOnShowListener(dialog -> {
            View dialogCustomView = DialogCustomViewExtKt.getCustomView(materialDialog);

            FancyButton btnNo = dialogCustomView.findViewById(R.id.btn_no);
            FancyButton btnLater = dialogCustomView.findViewById(R.id.btn_later);
            FancyButton btnImmediately = dialogCustomView.findViewById(R.id.btn_immediately);

            btnNo.setOnClickListener(v -> dialog.dismiss());
            btnLater.setOnClickListener(v -> dialog.dismiss());
            btnImmediately.setOnClickListener(v -> {
                dialog.dismiss();
                IAMHomeActivity.startWithCardSwitch(context);
            });
        });

        materialDialog.show();
    }
}
